/*
 * Binds one leaderboard row. The row shows the name, location, score with the adapter's label,
 * avatar and frame, and the rank as a medal icon or a number, and it is highlighted when it
 * belongs to the logged-in user. The adapter's kind and count are copied at construction; together
 * with the row position stored in onFillData they form the statistics tag sent when the row is
 * clicked. onInit wires the views and makes the whole row the click target, and onResetData
 * returns the views to blank defaults.
 */
package cn.elreza.ko.mobile.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.mobile.activity.GameRanksActivity;
import cn.elreza.ko.mobile.adapter.GameRankListAdapter;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.RankBoard;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.dialogs.UserInfoDialog;
import cn.elreza.ko.widget.list.KOBaseViewHolder;
import cn.elreza.widgets.AvatarFrameImageView;
import cn.elreza.ko.bnet.user.UserAccountManager;

public class GameRankListViewHolder extends KOBaseViewHolder<RankBoard.RankUser> {
    private View mRootView;
    private TextView mNameView;
    private TextView mLocationView;
    private int mPosition;
    private TextView mRankItemValueView;
    private TextView mRankItemLabelView;
    private ImageView mRankNumIconView;
    private TextView mRankNumView;
    private AvatarFrameImageView mAvatarView;
    private int mGameId;
    private int mRankListId;
    private ImageView mMyRankItemView;

    public GameRankListViewHolder(GameRankListAdapter adapter) {
        super(adapter);
        // kind and count are read once, so the holder keeps the values the adapter had when the
        // holder was created.
        mGameId = adapter.kind;
        mRankListId = adapter.count;
    }

    /**
     * Ranks 1 to 3 map to medal drawables; any other rank yields 0.
     */
    private int getNumDrawableID(int rank) {
        int id = 0;
        switch (rank) {
            case 1:
                id = R.drawable.ko_rank_icon_num1;
                break;
            case 2:
                id = R.drawable.ko_rank_icon_num2;
                break;
            case 3:
                id = R.drawable.ko_rank_icon_num3;
                break;
            default:
                break;
        }
        return id;
    }

    @Override
    public void onClick(View view) {
        // The user dialog opens only when there is a hosting activity, and it uses that activity's
        // gameId rather than mGameId.
        GameRanksActivity gameRanksActivity = (GameRanksActivity) getActivity();
        if (gameRanksActivity!=null) {
            UserInfoDialog.newInstance(gameRanksActivity.gameId, mItemData.userId.getValue(), mItemData.userName, mItemData.userIcon, mItemData.location).show(getActivity().getFragmentManager(), "UserInfo");
        }
        int id = UserAccountManager.getAccountDirectory().getLoginUserId();
        String user = "";
        // Tag example: rank list 2, row 5 and another user give
        // game_rank_user_icon_type_other_2_5; the user's own row omits other_.
        if (id!=mItemData.userId.getValue()) {
            user = "other_";
        }
        String gameId = String.valueOf(mGameId);
        String buttonTag = "game_rank_user_icon_type_"+ user + mRankListId + "_" + mPosition;
        StatsReporter.getInstance().reportClick(gameId, buttonTag);
    }

    @Override
    protected void onFillData(int position, RankBoard.RankUser rankUser) {
        // Stored for the click statistics tag.
        mPosition = position;
        mNameView.setText(rankUser.userName);
        // An empty location keeps the view's previous text, such as the unknown-location default
        // set in onResetData.
        if (!TextUtils.isEmpty(rankUser.location)) {
            mLocationView.setText(rankUser.location);
        }
        mRankItemValueView.setText(String.valueOf(KOInteger.valueOf(rankUser.value)));
        GameRankListAdapter gameRankListAdapter = (GameRankListAdapter) this.mAdapter;
        mRankItemLabelView.setText(gameRankListAdapter.label);
        mAvatarView.showAvatarImage(rankUser.userIcon);
        RankBoard.getLogger();
        String frameName = "";
        // The frame name is used only when firstIn is 0; otherwise an empty name is passed along
        // with the sort order.
        if (rankUser.firstIn.getValue()==0) {
            RankBoard.getLogger();
            frameName = rankUser.displayName;
        }
        mAvatarView.showAvatarFrame(frameName, rankUser.sortOrder);
        // Ranks of 3 or less take the icon branch; a rank outside 1 to 3 in that branch gets
        // resource 0 from getNumDrawableID.
        if (KOInteger.valueOf(rankUser.rank)<=3) {
            mRankNumIconView.setImageResource(getNumDrawableID(KOInteger.valueOf(rankUser.rank)));
            mRankNumIconView.setVisibility(View.VISIBLE);
            mRankNumView.setVisibility(View.INVISIBLE);
        } else {
            mRankNumView.setText(String.valueOf(KOInteger.valueOf(rankUser.rank)));
            mRankNumView.setVisibility(View.VISIBLE);
            mRankNumIconView.setVisibility(View.INVISIBLE);
        }
        KOInteger longV = rankUser.userId;
        int selfId = UserAccountManager.getAccountDirectory().getLoginUserId();
        // The logged-in user's row gets the marker line and its own background selector. Other
        // rows have both reset, so a row bound earlier to the user does not keep the highlight.
        if (KOInteger.valueOf(longV)==selfId) {
            mMyRankItemView.setVisibility(View.VISIBLE);
            mRootView.setBackgroundResource(R.drawable.ko_my_item_bg_selector);
        } else {
            mMyRankItemView.setVisibility(View.GONE);
            mRootView.setBackgroundResource(R.drawable.ko_item_bg_selector);
        }
    }

    @Override
    protected void onInit(View view) {
        mRootView = view.findViewById(R.id.active_rank_list_item_root_lyt);
        mAvatarView = (AvatarFrameImageView) view.findViewById(R.id.game_rank_list_item_avatar_iv);
        mNameView = (TextView) view.findViewById(R.id.game_rank_list_item_name_tv);
        mLocationView = (TextView) view.findViewById(R.id.game_rank_list_item_location_tv);
        mRankNumIconView = (ImageView) view.findViewById(R.id.game_rank_list_item_rankNum_iv);
        mMyRankItemView = (ImageView) view.findViewById(R.id.game_rank_list_my_item_top_line_iv);
        mRankNumView = (TextView) view.findViewById(R.id.game_rank_list_item_rankNum_tv);
        mRankItemLabelView = (TextView) view.findViewById(R.id.game_rank_list_item_label_tv);
        mRankItemValueView = (TextView) view.findViewById(R.id.game_rank_list_item_value_tv);
        // The holder itself handles clicks on the whole row.
        view.setOnClickListener(this);
    }

    @Override
    protected void onResetData() {
        // Clears the texts, hides the medal icon and shows the placeholder avatar with no frame;
        // the numeric rank view and the own-row marker keep their current state.
        mNameView.setText("");
        mLocationView.setText(R.string.ko_location_unknown_mars);
        mRankItemValueView.setText("");
        mRankItemLabelView.setText("");
        mRankNumIconView.setVisibility(View.INVISIBLE);
        mAvatarView.showAvatarImage(R.drawable.home_my_one);
        mAvatarView.showAvatarFrame("", 0);
    }
}
