/*
 * Shows the points-race leaderboard for one game and match. start() packs the Game and match id
 * into an Intent, and onCreate reads them back, sets the layout and wires the views through
 * initActionBar. requestRank sends a request when the network returns with no rows loaded, or when
 * the network view's retry runnable fires. RankRequestCallback turns the returned RankBoardInfo
 * into RankList.RankEntry rows held in rankList, and RankAdapter reads those rows directly. The
 * same response fills the "my rank" header and, in landscape only, the user-info panel. showType
 * is set from the board status and picks which label texts and row style appear.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.ActivityUtils;
import cn.elreza.ko.mobile.helper.GradeLookup;
import cn.elreza.ko.mobile.mail.PointsManager;
import cn.elreza.ko.mobile.vo.RankBoardInfo;
import cn.elreza.ko.mobile.vo.RankList;
import cn.elreza.ko.mobile.widgets.ActiveRankItemView;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.UserInfoDialog;
import cn.elreza.ko.tv.dispatch.NumberFormatter;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.widgets.AvatarFrameImageView;
import cn.elreza.widgets.NetworkAbnormalView;
import cn.elreza.widgets.XXTipView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class PointRaceRankActivity extends KoCoreBaseActivity {

    private static final Logger logger = Logger.getLogger(PointRaceRankActivity.class);

    private Game game;

    private int matchId;

    private ListView playerList;

    private TextView labelText;

    private LinearLayout titleLayout;

    private FrameLayout myRankContainer;

    private View emptyView;

    private NetworkAbnormalView networkView;

    private RankAdapter rankAdapter;

    /**
     * One callback instance is created with the activity and reused by every requestRank call, so
     * its handlers always act on this activity's views.
     */
    private RankRequestCallback requestCallback = new RankRequestCallback();

    /**
     * Stays null until the first successful response that has board rows. The reconnect check and
     * RankAdapter.getCount both treat null the same as an empty list.
     */
    private List<RankList.RankEntry> rankList = null;

    /**
     * The timePeriod argument is stored under "pMatchId" and read back in onCreate as matchId,
     * which defaults to 0 when the extra is missing.
     */
    public static void start(Context context, Game game, int timePeriod) {
        Intent intent = new Intent(context, PointRaceRankActivity.class);
        intent.putExtra("pGame", game);
        intent.putExtra("pMatchId", timePeriod);
        context.startActivity(intent);
    }

    /**
     * emptyView is null until showEmptyView first inflates its ViewStub, hence the null check.
     * INVISIBLE keeps the view's layout space while hiding it.
     */
    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    private void showNetworkError() {
        networkView.setVisibility(View.VISIBLE);
    }

    private void hideNetworkError() {
        networkView.setVisibility(View.GONE);
    }

    /**
     * The loading indicator goes up before the request is sent. RankRequestCallback takes it down
     * in afterResponseEnd and again in each outcome handler.
     */
    private void requestRank() {
        showShankLoading(false, "");
        PointsManager.getInstance().requestPoints(this, game.getID(), matchId, requestCallback);
    }

    /**
     * On reconnect it refetches only when no rows are loaded, so a board already on screen is not
     * reloaded. On disconnect it swaps the empty view for the network view and stops the loading
     * indicator.
     */
    @Override
    protected final void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        if (isConnected) {
            if (rankList == null || rankList.size() == 0) {
                requestRank();
            }
            hideNetworkError();
        } else {
            hideEmptyView();
            showNetworkError();
            super.hideShankLoading();
        }
    }

    private ActionBarView actionBar;

    private AvatarFrameImageView myAvatarView;
    private TextView myRankText;
    private TextView myScoreText;
    private TextView myRewardText;
    private TextView notTakeRaceText, myRewardLabel;

    /**
     * Must run after setContentView, which onCreate does, or every findViewById here returns null.
     * It also binds the landscape user-info panel views that showUserInfo fills later.
     */
    @Override
    protected final void initActionBar() {
        super.initActionBar();
        networkView = (NetworkAbnormalView) findViewById(R.id.game_rank_list_v_network_view);
        networkView.addRefreshRunnable(new RetryTask());
        playerList = (ListView) findViewById(R.id.point_race_player_list);
        titleLayout = (LinearLayout) findViewById(R.id.game_rank_lyt_title);
        myRankContainer = (FrameLayout) findViewById(R.id.my_rank_item);
        userAvatar = (AvatarFrameImageView) findViewById(R.id.game_rank_iv_user_icon);
        userNameText = (TextView) findViewById(R.id.game_rank_tv_user_name);
        myRankValueText = (TextView) findViewById(R.id.game_rank_tv_my_rank_value);
        myPointText = (TextView) findViewById(R.id.game_rank_tv_my_point_value);
        rewardValueText = (TextView) findViewById(R.id.game_rank_tv_reward_value);
        rewardText = (TextView) findViewById(R.id.game_rank_tv_reward);

        actionBar = (ActionBarView) findViewById(R.id.ko_actionbar);
        actionBar.setActionBarTitle("");
        labelText = (TextView) findViewById(R.id.game_rank_tv_label);
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.setBackButtonListener(true, this);

        // The view is inflated with attachToRoot false and then added to the container by hand, so
        // the container's layout params apply and the view is attached only once.
        View myRankView = LayoutInflater.from(this).inflate(R.layout.point_race_rank_my_rank, myRankContainer, false);
        myAvatarView = (AvatarFrameImageView) myRankView.findViewById(R.id.game_rank_my_rank_iv_avatar);
        myRankText = (TextView) myRankView.findViewById(R.id.ko_point_rank_my_rank_value);
        myScoreText = (TextView) myRankView.findViewById(R.id.ko_point_rank_my_score_value);
        myRewardText = (TextView) myRankView.findViewById(R.id.ko_point_rank_my_reward_value);
        notTakeRaceText = (TextView) myRankView.findViewById(R.id.my_rank_not_take_race);
        myRewardLabel = (TextView)myRankView.findViewById(R.id.ko_point_rank_my_reward);
        myRankContainer.addView(myRankView);
        myAvatarView.setOnClickListener(new RankClickListener());

        // The adapter is built only once, so a repeated call keeps the existing adapter and the
        // rows it is showing.
        if (rankAdapter == null) {
            rankAdapter = new RankAdapter();
            playerList.setAdapter(rankAdapter);
        }
        playerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check also skips the footer view added after loading. With 10 rows, the
                // footer sits at position 10, and 10 > 10 is false, so no dialog opens.
                if (rankList != null && rankList.size() > position) {
                    RankList.RankEntry entry = rankList.get(position);
                    if (entry != null) {
                        UserInfoDialog dialog = UserInfoDialog.newInstance(
                                game.getID(), entry.userId.getValue(),
                                entry.nickname,
                                entry.avatar,
                                entry.text1
                        );
                        dialog.show(getFragmentManager(), "UserInfo");
                        StatsReporter.init();
                        StatsReporter.reportEvent(String.valueOf(game.getID()), "user_info_card_to_user_home");
                    }
                }
            }
        });
    }

    /**
     * 显示背景空界面的View.
     */
    public final void showEmptyView() {
        // The first call inflates the ViewStub, which replaces the stub in the hierarchy; later
        // calls only make the inflated view visible again. The start-battle button's listener is
        // set again on every call and only closes this screen.
        if (emptyView == null) {
            emptyView = ((ViewStub) findViewById(R.id.point_race_rank_empty_view)).inflate();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.game_rank_empty_btn_start_battle_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointRaceRankActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get game detail object from normal intent.
        Intent intent = getIntent();
        if (intent != null) {
            // The game arrives as a Serializable extra, the same object start() put in under
            // "pGame".
            game = (Game) intent.getSerializableExtra("pGame");
            matchId = intent.getIntExtra("pMatchId", 0);
            if (game == null) {
                onBackPressed();
            }
        }

        ActivityUtils.toggleOrientation(this);
        // userInfoEnabled is true only in landscape, and it alone decides whether showUserInfo
        // runs after each successful response.
        userInfoEnabled = ActivityUtils.isLandscape(this);

        setContentView(R.layout.activity_point_race);

        // Initialize all views and add listener.
        initActionBar();
    }

    private boolean userInfoEnabled;
    View noJoinText;
    View infoLayout; AvatarFrameImageView userAvatar; TextView userNameText, myRankValueText, myPointText, rewardValueText, rewardText;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every path through this callback removes the loading indicator. Request errors lead to the
     * empty view, and response failures lead to the network error view.
     */
    private final class RankRequestCallback extends SimpleRequestCallback<RankBoardInfo> {

        @Override
        public void afterResponseEnd() {
            super.afterResponseEnd();
            PointRaceRankActivity.this.hideShankLoading();
        }

        @Override
        public void onRequestError(int errorType, String errorMsg) {
            super.onRequestError(errorType, errorMsg);
            PointRaceRankActivity.this.hideShankLoading();
            showEmptyView();
        }

        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            PointRaceRankActivity.this.hideShankLoading();
            PointRaceRankActivity.this.showNetworkError();
        }

        @Override
        public void onResponseSucceed(Response response) {
            // A null response shows the empty view instead of the board.
            if (response != null) {
                RankBoardInfo data = (RankBoardInfo) response.data;
                String at = "at_present";
                // Any status other than 1 or 2 picks showType 4, the final-list label and the
                // "at_final" tracking value. For example, status 3 gives type 4, while status 1
                // gives type 5 and "at_present".
                if (data.status != 1 && data.status != 2) {
                    showType = 4;
                    labelText.setText(R.string.ko_point_race_rank_list_finally);
                    at = "at_final";
                } else {
                    labelText.setText(R.string.ko_point_race_rank_list);
                    showType = 5;
                }

                RankBoardInfo.BoardEntry me;
                if (data.rankList != null && data.rankList.size() > 0) {
                    ArrayList<RankBoardInfo.BoardEntry> boards = data.rankList;
                    if (boards != null && boards.size() > 0) {
                        hideEmptyView();
                        hideNetworkError();
                        titleLayout.setVisibility(View.VISIBLE);
                        // A new list replaces the old one on each response, so rows from an
                        // earlier load never mix with fresh ones.
                        rankList = new ArrayList<RankList.RankEntry>();
                        for (int i = 0, c = boards.size(); i < c; i++) {
                            RankList.RankEntry entry = new RankList.RankEntry();
                            RankBoardInfo.BoardEntry other = boards.get(i);
                            entry.rank = other.rank;
                            entry.avatar = other.avatar;
                            entry.text1 = other.position;
                            // mmr and firstIn are copied only when present; otherwise the entry
                            // keeps its own defaults.
                            if (other.mmr != null) {
                                entry.mmr = other.mmr;
                            }
                            if (other.firstIn != null) {
                                entry.firstIn = other.firstIn;
                            }

                            String nickname = "";
                            try {
                                // Nicknames arrive URL-encoded and are decoded as UTF-8; if the
                                // charset is refused or the text is malformed, the nickname stays "".
                                nickname = URLDecoder.decode(other.getNicknameText(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            entry.nickname = nickname;

                            entry.userId = other.userId;
                            // lastLoginLocation holds the formatted score value, and tag and flag
                            // are derived from mmr, which keeps its default 0 when absent; a null
                            // value fails here.
                            entry.lastLoginLocation = NumberFormatter.formatNumber(other.value.getValue());
                            entry.tag = GradeLookup.getAvatarFrame(entry.mmr.getValue());
                            entry.flag = GradeLookup.getGrade(entry.mmr.getValue());
                            // Only the first reward is used. A type-2 reward with count 1 gives
                            // coupon 0 and just the name; any other reward puts its count in
                            // coupon, so a count of 5 gives coupon 5.
                            if (other.reward != null && other.reward.size() > 0) {
                                RankBoardInfo.BoardReward reward = other.reward.get(0);
                                if (reward.type == 2 && reward.count == 1) {
                                    entry.coupon = new KOInteger(0);
                                    entry.text2 = reward.elementName;
                                } else {
                                    entry.coupon = new KOInteger(reward.count);
                                    entry.text2 = reward.elementName;
                                }
                            }
                            rankList.add(entry);
                        }
                        // The adapter is notified only after rankList is fully rebuilt, because
                        // getView reads rankList directly.
                        rankAdapter.notifyDataSetChanged();
                        // The footer count check keeps repeated responses from stacking more "no
                        // more" footers. The footer height comes from a dimension resource.
                        if (playerList.getFooterViewsCount() == 0) {
                            // 设置列表【底部】提示消息
                            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                    (int)getResources().getDimension(R.dimen.ko_dimen_250px));
                            XXTipView mFooterView = new XXTipView(PointRaceRankActivity.this);
                            mFooterView.setLayoutParams(layoutParams);
                            playerList.addFooterView(mFooterView);

                            mFooterView.setXXTipTitleText(getString(R.string.bdp_amazing_loading_no_more_page));
                            mFooterView.setOnClickListener(null);
                        }
                    } else {
                        myRankContainer.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }

                } else {
                    showEmptyView();
                }
                me = data.myRank;
                // The header is filled only for an entry with a positive userId. Otherwise it
                // shows the "not taken part" text and leaves the old values in place.
                if (me != null && me.userId.getValue() > 0) {
                    StringBuilder builder = new StringBuilder();
                    notTakeRaceText.setVisibility(View.GONE);
                    // An empty avatar string falls back to the logged-in account's avatar URL.
                    if ("".equals(me.avatar)) {
                        myAvatarView.showAvatarImage(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
                    } else {
                        myAvatarView.showAvatarImage(me.avatar);
                    }
                    myAvatarView.showAvatarFrame(me.getStatusText(), me.rankCount);
                    // The reward label follows showType: type 4 uses the won-reward text, and any
                    // other value uses the expected-reward text.
                    if (showType == 4) {
                        myRewardLabel.setText(R.string.ko_point_rank_my_reward);
                    } else {
                        myRewardLabel.setText(R.string.ko_active_rank_forbes_again);
                    }
                    myRankText.setText(String.valueOf(me.rank.getValue()));
                    myScoreText.setText(String.valueOf(me.value.getValue()));
                    // For example, count 3 with name "Gold" shows "3Gold", and a type-2 reward
                    // with count 1 shows the name alone. A missing reward or an empty name shows
                    // the fixed placeholder literal.
                    if (me.reward != null && me.reward.size() > 0) {
                        RankBoardInfo.BoardReward reward = me.reward.get(0);
                        if (!TextUtils.isEmpty(reward.elementName)) {
                            if (reward.type == 2 && reward.count == 1) {
                                builder.append(reward.elementName);
                            } else {
                                builder.append(reward.count).append(reward.elementName);
                            }
                            myRewardText.setText(builder.toString());
                        } else {
                            myRewardText.setText("无");
                        }
                    } else {
                        myRewardText.setText("无");
                    }
                } else {
                    //未参加
                    notTakeRaceText.setVisibility(View.VISIBLE);
                }

                if(userInfoEnabled) {
                    // me may be null here; showUserInfo checks for that before filling anything.
                    showUserInfo(me);
                }

                actionBar.setActionBarTitle(data.name);

                // Logs
                if (!hasTrackedPage) {
                    hasTrackedPage = true;
                    EventBuilder event = new EventBuilder();
                    event.setEventId("race_rank_at_which");
                    event.put("which", at);
                    StatsReporter.init();
                    StatsReporter.report(event);
                }
            } else {
                showEmptyView();
            }
            PointRaceRankActivity.this.hideShankLoading();
        }

    }

    /**
     * Makes the info container visible on every call, even when me is null or has no positive
     * userId; in that case the panel's other views keep their previous content. A positive rank
     * shows the info layout, and otherwise it shows the no-join text.
     */
    private void showUserInfo(RankBoardInfo.BoardEntry me) {
        noJoinText = findViewById(R.id.game_rank_no_join_tv);
        findViewById(R.id.game_rank_iv_user_info_rly).setVisibility(View.VISIBLE);
        infoLayout = findViewById(R.id.game_rank_info_rly);

        if (me != null && me.userId.getValue() > 0) {
            userAvatar.showAvatarImage(me.avatar);
            userNameText.setText(me.getNicknameText());

            if (me.rank.getValue() > 0) {
                noJoinText.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                myRankValueText.setText(String.valueOf(me.rank.getValue()));
                myPointText.setText(String.valueOf(me.value.getValue()));
                if (showType == 4) {
                    rewardText.setText("赢得奖励:");
                } else {
                    rewardText.setText("预计可得:");
                }

                ArrayList<RankBoardInfo.BoardReward> rewards = me.reward;
                if (rewards == null || rewards.size() == 0) {
                    rewardValueText.setText("无");
                } else {
                    // The first reward resets the text with setText, and later ones are appended
                    // with a space. For example, [5 Gold, type-2 count-1 Ticket] gives "5Gold
                    // Ticket".
                    for (int i = 0; i < rewards.size(); i++) {
                        RankBoardInfo.BoardReward reward = rewards.get(i);
                        String value;
                        if (reward.type == 2 && reward.count == 1) {
                            value = reward.elementName;
                        } else {
                            value = reward.count + reward.elementName;
                        }

                        if (i > 0) {
                            rewardValueText.append(" " + value);
                        } else {
                            rewardValueText.setText(value);
                        }
                    }
                }
            } else {
                noJoinText.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Defaults to 5 until a response sets it. RankAdapter applies it only when it creates a new
     * row view, so recycled rows keep the type they were built with.
     */
    int showType = 5;

    /**
     * The only view given this listener is myAvatarView. Clicking it opens the user dialog with
     * the logged-in account's id, nickname, avatar URL and location.
     */
    private final class RankClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (emptyView == v) {
                PointRaceRankActivity.this.finish();
            } else if (myAvatarView == v) {
                int userId = UserAccountManager.getAccountDirectory().getLoginUserId();
                String name = UserAccountManager
                        .getAccountDirectory().getLoginUserNickName();
                String url = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();
                String location =  UserAccountManager.getAccountDirectory().getLoginUserLocation();

                UserInfoDialog dialog = UserInfoDialog.newInstance(
                        game.getID(), userId,
                        name,
                        url,
                        location
                );
                dialog.show(getFragmentManager(), "UserInfo");
            }
        }
    }

    /**
     * Backed by the activity's rankList rather than its own copy, and each row's id is simply its
     * position.
     */
    private final class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rankList == null ? 0 : rankList.size();
        }

        @Override
        public Object getItem(int position) {
            return rankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActiveRankItemView itemView;
            if (convertView == null) {
                itemView = new ActiveRankItemView(PointRaceRankActivity.this);
                itemView.setShowType(showType);
                convertView = itemView;
            } else {
                itemView = (ActiveRankItemView) convertView;
            }
            itemView.setActiveRankEntry(rankList.get(position), false);
            return convertView;
        }
    }

    /**
     * Given to the network view in initActionBar, so its refresh action sends the same request as
     * a reconnect does.
     */
    private final class RetryTask implements Runnable {

        @Override
        public void run() {
            requestRank();
        }
    }

    private boolean hasTrackedPage = false;
}
