/*
 * Holds a rank board, an event and a status. It reads them from its arguments in onCreate and
 * redraws when update brings new values and the view exists. refreshViews sets the title from the
 * event, rebuilds one inflated row per rank-list entry through bindRank or shows the empty text,
 * then calls bindMyRank. Rows and my rank share one award rule in getAwardName. status is only
 * logged.
 */
package cn.elreza.ko.mobile.battle;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.EventInfo;
import cn.elreza.ko.mobile.vo.RankBoardInfo;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.dispatch.NumberFormatter;
import cn.elreza.widgets.AvatarFrameImageView;
import cn.elreza.widgets.QualifyingUserMsgView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 排行信息面板（TV 模式）
 * Side panel of BattleDetailActivity in TV mode: the event name, the rank list and my rank.
 * Created with "rankInfoEntryList", "battleDetailEntry" and "status"; later data comes through
 * update.
 */
public class RankInfoFragment extends AbstractGameFragment {
    private static final Logger logger = Logger.getLogger(RankInfoFragment.class);

    /**
     * Replaced only by non-null values passed to update, so the last board received stays on
     * screen.
     */
    private RankBoardInfo rankInfo;
    private EventInfo battleDetail;
    private int status;

    private View rootView;
    private TextView titleText;
    private LinearLayout rankListLayout;
    private TextView emptyText;
    private QualifyingUserMsgView myRankView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            rankInfo = (RankBoardInfo) bundle.getSerializable("rankInfoEntryList");
            battleDetail = (EventInfo) bundle.getSerializable("battleDetailEntry");
            // Bundle.getInt gives 0 when "status" is absent.
            status = bundle.getInt("status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rank_info_fragment, container, false);
        titleText = (TextView) rootView.findViewById(R.id.rank_info_tv_title);
        rankListLayout = (LinearLayout) rootView.findViewById(R.id.rank_info_lyt_list);
        emptyText = (TextView) rootView.findViewById(R.id.rank_info_tv_empty);
        myRankView = (QualifyingUserMsgView) rootView.findViewById(R.id.rank_info_my_rank);
        // The logged-in user's avatar is set once when the view is created; refreshes do not touch
        // it.
        myRankView.setCircularImageView(UserAccountManager.getInstance().getLoginUserHeardUrl());
        // Starts in the no-data state until a board with my rank arrives.
        myRankView.setQualifyingMyRankNoData2();
        // Must run after the lookups above because it writes to those views.
        refreshViews();
        return rootView;
    }

    /**
     * A null board keeps the one shown, as the host passes null when only the status changed.
     */
    public final void update(RankBoardInfo rankInfo, EventInfo battleDetail, int status) {
        // A null event is kept the same way; status is always replaced.
        if (rankInfo != null) {
            this.rankInfo = rankInfo;
        }
        if (battleDetail != null) {
            this.battleDetail = battleDetail;
        }
        this.status = status;
        // Before onCreateView only the fields change; the refreshViews call there shows them
        // later.
        if (rootView != null) {
            refreshViews();
        }
    }

    private void refreshViews() {
        logger.d("refreshViews status:" + status);
        if (battleDetail != null) {
            titleText.setText(battleDetail.name);
        }
        // Clearing first makes each refresh rebuild the list instead of adding to it.
        rankListLayout.removeAllViews();
        Activity activity = getActivity();
        // Without an activity there is no inflater, so the empty text shows even when entries
        // exist.
        if (rankInfo == null || rankInfo.rankList == null || rankInfo.rankList.size() == 0 || activity == null) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (int i = 0, size = rankInfo.rankList.size(); i < size; i++) {
                // Inflating with the parent but without attaching gives the row the parent's
                // layout params; addView attaches it afterwards.
                View itemView = inflater.inflate(R.layout.item_qualifying_user_rank, rankListLayout, false);
                bindRank(itemView, i, rankInfo.rankList.get(i));
                rankListLayout.addView(itemView);
            }
        }
        bindMyRank();
    }

    /**
     * Binds one row; rank is zero-based. 0 to 2 get the medal icons, later rows show rank + 1.
     */
    private void bindRank(View itemView, int rank, RankBoardInfo.BoardEntry entryItem) {
        View rightLightView = itemView.findViewById(R.id.qualifying_rank_item_right_light);
        TextView rankText = (TextView) itemView.findViewById(R.id.qualifying_rank_ranking_tv);
        ImageView rankIcon = (ImageView) itemView.findViewById(R.id.qualifying_rank_ranking_iv);
        View topLightView = itemView.findViewById(R.id.qualifying_rank_top_light);
        AvatarFrameImageView avatarView = (AvatarFrameImageView) itemView.findViewById(R.id.qualifying_rank_user_icon);
        TextView nameText = (TextView) itemView.findViewById(R.id.qualifying_rank_user_name);
        TextView moneyText = (TextView) itemView.findViewById(R.id.qualifying_rank_user_money);
        TextView awardText = (TextView) itemView.findViewById(R.id.qualifying_rank_award_name);
        // Indexes 0 to 2 get medal images; index 4, for example, shows the text "5".
        if (rank < 3) {
            rightLightView.setBackgroundResource(R.drawable.qualifying_item_one_to_three);
            rankText.setVisibility(View.GONE);
            rankIcon.setVisibility(View.VISIBLE);
            topLightView.setVisibility(View.VISIBLE);
            if (rank == 0) {
                rankIcon.setImageResource(R.drawable.ko_rank_icon_num1);
            } else if (rank == 1) {
                rankIcon.setImageResource(R.drawable.ko_rank_icon_num2);
            } else {
                rankIcon.setImageResource(R.drawable.ko_rank_icon_num3);
            }
        } else {
            rightLightView.setBackgroundResource(R.drawable.qualifying_item_four_to_ten);
            rankIcon.setVisibility(View.GONE);
            topLightView.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(String.format("%s", (rank + 1)));
        }
        // A null entry keeps its rank marker but hides the name and points, and the avatar and
        // award text are left unset.
        if (entryItem == null) {
            nameText.setVisibility(View.GONE);
            moneyText.setVisibility(View.GONE);
            return;
        }
        // The name stays empty if decoding fails, for example on a malformed % escape, which
        // raises IllegalArgumentException.
        String decodeName = "";
        try {
            // Nicknames arrive URL-encoded.
            decodeName = URLDecoder.decode(entryItem.getNicknameText(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // A missing value counts as 0 points.
        int integralNum = entryItem.value == null ? 0 : entryItem.value.getValue();
        avatarView.showAvatarImage(R.drawable.home_my_one);
        avatarView.showAvatarImage(entryItem.avatar);
        avatarView.showAvatarFrame(entryItem.getStatusText(), entryItem.rankCount);
        nameText.setText(decodeName);
        nameText.setVisibility(View.VISIBLE);
        // Points go through NumberFormatter here, while bindMyRank shows them as a plain number.
        moneyText.setText(NumberFormatter.formatNumber(String.format("%s", integralNum)));
        moneyText.setVisibility(View.VISIBLE);
        awardText.setText(getAwardName(entryItem));
    }

    /**
     * A positive rank shows the rank, the points and the first reward; rank 0 or below shows the
     * no-data state.
     */
    private void bindMyRank() {
        // A missing board, missing myRank or null rank wrapper all show the no-data state.
        if (rankInfo == null || rankInfo.myRank == null || rankInfo.myRank.rank == null) {
            myRankView.setQualifyingMyRankNoData2();
            return;
        }
        RankBoardInfo.BoardEntry myRank = rankInfo.myRank;
        // The avatar frame is set before the rank is checked, so it appears even in the no-data
        // state.
        myRankView.setAvatarFrame(myRank.getStatusText(), myRank.rankCount);
        if (myRank.rank.getValue() > 0) {
            myRankView.setQualifyingMyRankHasData();
            myRankView.setQualifyingRankMyRankingNum(myRank.rank.getValue());
            myRankView.setQualifyingMyIntegralNum(String.valueOf(myRank.value == null ? 0 : myRank.value.getValue()));
            myRankView.setQualifyingMyRankAwardName(getAwardName(myRank));
        } else {
            myRankView.setQualifyingMyRankNoData2();
        }
    }

    /**
     * The entry's first reward: a type 2 reward with count 1 shows the bare name, any other puts
     * the count in front. No reward gives "无".
     */
    private static String getAwardName(RankBoardInfo.BoardEntry entry) {
        // Only the first reward is used; a null list, an empty list or a null first element leaves
        // this default.
        String award = "\u65e0";
        if (entry.reward != null && entry.reward.size() > 0) {
            RankBoardInfo.BoardReward boardReward = entry.reward.get(0);
            if (boardReward != null) {
                // A type 2 reward with count 1 and element "金币" gives "金币"; count 3 of any type
                // gives "3金币".
                if (boardReward.type == 2 && boardReward.count == 1) {
                    award = boardReward.elementName;
                } else {
                    award = boardReward.count + boardReward.elementName;
                }
            }
        }
        return award;
    }
}
