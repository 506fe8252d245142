/*
 * Shows one ranking group as a list, plus a row with the logged-in user's avatar, name, location,
 * rank and score. newInstance puts the game id, group and own item both in the arguments and in
 * fields, and onCreate reads them back from the arguments, or from saved state when there are
 * none. onCreateView puts the own-rank row into the list as a header or into a separate frame,
 * depending on the intent's orientation extra, fills the list through GameRankListAdapter, and
 * fills the own-rank row. RankClickListener opens the user's info dialog from the avatar, and the
 * empty view's button finishes the activity.
 */
package cn.elreza.ko.mobile.battle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.adapter.GameRankListAdapter;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.RankBoard;
import cn.elreza.ko.mobile.vo.RankData;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.dialogs.UserInfoDialog;
import cn.elreza.widgets.AvatarFrameImageView;

/**
 * 赛事详情：排行榜
 */
public class RankFragment extends AbstractGameFragment {

    private static final Logger logger = Logger.getLogger(RankFragment.class);
    private int gameId;

    private AvatarFrameImageView myAvatarView;
    private TextView myRankNumText;
    private TextView myNameText;
    private TextView myLocationText;
    private TextView myFieldNameText;
    private TextView myFieldValueText;

    private ListView listView;

    private RankBoard.RankGroup rankInfo;
    private GameRankListAdapter rankAdapter;

    private RankData.RankItem myRankInfo;

    private RankClickListener clickListener = new RankClickListener();

    /**
     * The key "myRankInfo" is written only when the item is non-null. When it is absent,
     * getSerializable returns null in onCreate, which matches passing null here.
     */
    public static RankFragment newInstance(int gameId, RankBoard.RankGroup rankInfo, RankData.RankItem myRuankInfo) {
        RankFragment fragment = new RankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", gameId);
        bundle.putSerializable("rankInfo", rankInfo);
        if (myRuankInfo != null) {
            bundle.putSerializable("myRankInfo", myRuankInfo);
        }
        fragment.setArguments(bundle);
        fragment.rankInfo = rankInfo;
        fragment.myRankInfo = myRuankInfo;
        fragment.gameId = gameId;
        return fragment;
    }

    @Override
    public final String getTagName() {
        return "RankFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            rankInfo = (RankBoard.RankGroup) bundle.getSerializable("rankInfo");
            myRankInfo = (RankData.RankItem) bundle.getSerializable("myRankInfo");
            // Falls back to the field's current value when the key is absent.
            gameId = bundle.getInt("gameId", gameId);
        } else if (savedInstanceState != null) {
            rankInfo = (RankBoard.RankGroup) savedInstanceState.getSerializable("rankInfo");
            myRankInfo = (RankData.RankItem) savedInstanceState.getSerializable("myRankInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game_rank_fragment, null);
        listView = (ListView) rootView.findViewById(R.id.game_rank_lv_player_list);

        FrameLayout rank_my_rank_item = (FrameLayout) rootView.findViewById(R.id.ko_active_my_rank_item);
        View myRankView = LayoutInflater.from(getActivity()).inflate(R.layout.game_rank_my_rank, null);
        int orientation = getActivity().getIntent().getIntExtra("orientation", 0);
        // With orientation 0, or no extra, the own-rank row becomes a list header and scrolls with
        // the list. Any other value places it in the fixed frame instead.
        if (orientation == 0) {
            rank_my_rank_item.setVisibility(View.GONE);
            listView.addHeaderView(myRankView);
        } else {
            rank_my_rank_item.addView(myRankView);
        }
        // A blank spacer whose height comes from the ko_dimen_30px dimension.
        View footerView = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelOffset(R.dimen.ko_dimen_30px));
        footerView.setLayoutParams(lp);
        listView.addFooterView(footerView);

        View emptyView = rootView.findViewById(R.id.game_rank_empty_view);
        emptyView.findViewById(R.id.game_rank_empty_btn_start_battle_now).setOnClickListener(clickListener);
        // When rankInfo is null no adapter is ever set, so the list shows this empty view and its
        // button.
        listView.setEmptyView(emptyView);

        listView.addFooterView(LayoutInflater.from(getHostActivity()).inflate(R.layout.ko_listview_footer_view, listView, false));

        myAvatarView = (AvatarFrameImageView) myRankView.findViewById(R.id.game_rank_my_rank_iv_avatar);
        myNameText = (TextView) myRankView.findViewById(R.id.game_rank_my_rank_tv_name);
        myLocationText = (TextView) myRankView.findViewById(R.id.game_rank_my_rank_tv_location);
        myFieldNameText = (TextView) myRankView.findViewById(R.id.game_rank_my_rank_tv_sort_field_name);
        myFieldValueText = (TextView) myRankView.findViewById(R.id.game_rank_my_rank_tv_sort_field_value);
        myRankNumText = (TextView) myRankView.findViewById(R.id.game_rank_my_rank_tv_rankNum);

        myAvatarView.setOnClickListener(clickListener);

        if (rankInfo != null) {
            // The adapter gets the group's sort-field name, the game id and the group id for its
            // rows.
            rankAdapter = new GameRankListAdapter(getActivity(), rankInfo.sortByName, gameId, rankInfo.id.getValue());
            rankAdapter.setData(rankInfo.rankList);
            listView.setAdapter(rankAdapter);
        }

        myAvatarView.showAvatarImage(UserAccountManager.getInstance().getLoginUserHeardUrl());
        myNameText.setText(UserAccountManager.getInstance().getLoginUserNickName());
        myLocationText.setText(UserAccountManager.getInstance().getLoginUserLocation());

        if (myRankInfo != null) {
            AvatarFrameImageView avatarView = myAvatarView;
            RankData.RankItem rankItem = myRankInfo;
            RankData.getLogger();
            String frameText = "";
            // The frame text is the item's name only when firstIn is 0. Otherwise it stays empty.
            if (rankItem.firstIn.getValue() == 0) {
                RankData.getLogger();
                frameText = rankItem.name;
            }
            avatarView.showAvatarFrame(frameText,myRankInfo.sortOrder);
            if (rankInfo != null) myFieldNameText.setText(rankInfo.sortByName);
            final int rank = KOInteger.valueOf(myRankInfo.rank);
            int max = KOInteger.valueOf(myRankInfo.rankMaxLimit);
            // The rank is shown as-is when it is within the limit and not -1. Otherwise "limit+"
            // is shown, or "100+" when the limit is 0 or less. For example, rank 150 with limit
            // 100 gives "100+", and rank -1 with limit 50 gives "50+".
            if (rank <= max && rank != -1) {
                myRankNumText.setText(String.valueOf(rank));
            } else if (max <= 0) {
                myRankNumText.setText(String.format("%s+", 100));
            } else {
                myRankNumText.setText(String.format("%s+", KOInteger.valueOf(myRankInfo.rankMaxLimit)));
            }
            myFieldValueText.setText(String.valueOf(KOInteger.valueOf(myRankInfo.value)));
        } else {
            // Without an own item, the default rank string and "--" are shown.
            myRankNumText.setText(R.string.ko_race_record_rank_default);
            myFieldValueText.setText("--");
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // myRankInfo is saved only together with rankInfo, so when rankInfo is null neither is
        // kept.
        if (rankInfo != null) {
            outState.putSerializable("rankInfo", rankInfo);
            if (myRankInfo != null) {
                outState.putSerializable("myRankInfo", myRankInfo);
            }
        }
    }

    private final class RankClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // Always shows the currently logged-in user's info, and logs a stats event keyed by
            // the game id.
            if (v.getId() == R.id.game_rank_my_rank_iv_avatar) {
                int userId = UserAccountManager.getInstance().getLoginUserId();
                String nickname = UserAccountManager.getInstance().getLoginUserNickName();
                String avatar = UserAccountManager.getInstance().getLoginUserHeardUrl();
                String location = UserAccountManager.getInstance().getLoginUserLocation();
                UserInfoDialog dialog = UserInfoDialog.newInstance(gameId, userId, nickname, avatar, location);
                dialog.show(getActivity().getFragmentManager(), "UserInfo");
                StatsReporter.getInstance().onEventWithValue(String.valueOf(gameId), "game_rank_user_icon_type_");
            } else if (v.getId() == R.id.game_rank_empty_btn_start_battle_now) {
                // The empty state's start-battle button simply finishes the hosting activity.
                getActivity().finish();
            }
        }

    }
}
