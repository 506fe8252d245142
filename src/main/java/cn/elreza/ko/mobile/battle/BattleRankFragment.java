/*
 * Shows the top three entries and the logged-in user's own standing for a match that has not
 * finished, refreshing from the points service every minute while the fragment is resumed.
 * onCreate reads the game, match id and event details from the arguments, and onCreateView sets up
 * three RankItemHolder rows in their empty state, with reward names taken from the event's first
 * three rewards. onResume starts a Timer whose task requests points through a RankResponseCallback
 * that holds the fragment weakly, and onPause cancels it. Each response is passed to the hosting
 * BattleDetailActivity, which may switch to its content page, or else is bound into the rows and
 * the user's own rank view.
 */
package cn.elreza.ko.mobile.battle;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.BattleDetailActivity;
import cn.elreza.ko.mobile.activity.PointRaceRankActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.ActivityUtils;
import cn.elreza.ko.mobile.mail.PointsManager;
import cn.elreza.ko.mobile.vo.EventInfo;
import cn.elreza.ko.mobile.vo.RankBoardInfo;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.AbstractGameFragment;
import cn.elreza.ko.tv.dialogs.UserInfoDialog;
import cn.elreza.ko.tv.dispatch.NumberFormatter;
import cn.elreza.widgets.AvatarFrameImageView;
import cn.elreza.widgets.QualifyingUserMsgView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 未开赛个人排行榜
 */
public class BattleRankFragment extends AbstractGameFragment implements View.OnClickListener {
    private static final Logger logger = Logger.getLogger(BattleRankFragment.class);

    /**
     * Both come from the arguments. game must be non-null before onCreateView and onResume run,
     * because both call game.getID() without a check.
     */
    int matchId;
    Game game;
    // 赛事详情
    private EventInfo battleDetail;

    private TextView rankListButton;
    private QualifyingUserMsgView myRankView;
    private RankItemHolder firstRankItem;
    private RankItemHolder secondRankItem;
    private RankItemHolder thirdRankItem;
    private View rootView;
    /**
     * Set in onResume from ActivityUtils.isLandscape. When it is true, the callback leaves the
     * rank-list button's visibility as the layout defines it.
     */
    private boolean isTablet;
    private int mode = 1;

    /**
     * A new Timer is created on each onResume and cancelled in onPause. A cancelled
     * java.util.Timer cannot accept new tasks, so it cannot be reused.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;

    @Override
    public void onClick(View view) {
        // Opens the full point-race ranking for this game and match, and records a stats event
        // keyed by the match id.
        if (view == rankListButton) {
            if (getActivity() != null) {
                PointRaceRankActivity.start(getActivity(), game, matchId);
                StatsReporter.getInstance().onEventWithValue(String.valueOf(matchId), "check_out_race_rank_when_unfinished");
            }
        } else if (view == myRankView) {
            // Opens the info dialog for the logged-in user, built from UserAccountManager's
            // current account data rather than from the board response.
            if (getActivity() != null) {
                int gameId = game.getID();
                UserInfoDialog dialog = UserInfoDialog.newInstance(gameId, UserAccountManager.getInstance().getLoginUserId(), UserAccountManager.getInstance().getLoginUserNickName(),
                        UserAccountManager.getInstance().getLoginUserHeardUrl(), UserAccountManager.getInstance().getLoginUserLocation());
                dialog.show(getActivity().getFragmentManager(), "BattleDetail");
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys are "game_info", "match_id" and "battle_detail". Without arguments, game and
        // battleDetail stay null and matchId stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            game = (Game) bundle.getSerializable("game_info");
            matchId = bundle.getInt("match_id");
            battleDetail = (EventInfo) bundle.getSerializable("battle_detail");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.battle_rank_fragment, container, false);
        rankListButton = (TextView) rootView.findViewById(R.id.battle_detail_to_ranklist_tv);
        rankListButton.setOnClickListener(this);
        myRankView = (QualifyingUserMsgView) rootView.findViewById(R.id.battle_detail_lyt_my_rank);
        myRankView.setOnClickListener(this);
        myRankView.setCircularImageView(UserAccountManager.getInstance().getLoginUserHeardUrl());//照片
        // The own-rank view stays in its no-data state until the first response updates it.
        myRankView.setQualifyingMyRankNoData2();
        if (getActivity() != null) {
            // The holders are built only while attached to an activity. Each keeps the activity
            // weakly so its click dialog can be shown later.
            firstRankItem = new RankItemHolder(getActivity(), rootView.findViewById(R.id.battle_detail_rank_first));
            secondRankItem = new RankItemHolder(getActivity(), rootView.findViewById(R.id.battle_detail_rank_second));
            thirdRankItem = new RankItemHolder(getActivity(), rootView.findViewById(R.id.battle_detail_rank_third));
            // Binding a null entry shows the medal icon and the tip text, and hides the name and
            // score.
            firstRankItem.bindRank(0, game.getID(), null);
            secondRankItem.bindRank(1, game.getID(), null);
            thirdRankItem.bindRank(2, game.getID(), null);

            // Reward names are matched to the rows by position in the event's rewards array. With
            // no event details, or fewer than three rewards, all three rows show the same fixed
            // placeholder text.
            if (battleDetail == null || battleDetail.rewards == null || battleDetail.rewards.length < 3) {
                firstRankItem.setAwardName("\u65e0");
                secondRankItem.setAwardName("\u65e0");
                thirdRankItem.setAwardName("\u65e0");
            } else {
                // 设置奖励信息
                // 第一名的奖励信息
                EventInfo.EventReward reward = battleDetail.rewards[0];
                // Type 2 with count 1 shows the bare element name. Any other pair puts the count
                // in front; for example, count 50 with name "Gold" gives "50Gold", because the int
                // is concatenated with the String.
                if (reward.type == 2 && reward.count == 1) {
                    firstRankItem.setAwardName(reward.elementName);
                } else {
                    firstRankItem.setAwardName(reward.count + reward.elementName);
                }
                // 第二名的奖励信息
                reward = battleDetail.rewards[1];
                if (reward.type == 2 && reward.count == 1) {
                    secondRankItem.setAwardName(reward.elementName);
                } else {
                    secondRankItem.setAwardName(reward.count + reward.elementName);
                }
                // 第三名的奖励信息
                reward = battleDetail.rewards[2];
                if (reward.type == 2 && reward.count == 1) {
                    thirdRankItem.setAwardName(reward.elementName);
                } else {
                    thirdRankItem.setAwardName(reward.count + reward.elementName);
                }

            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止请求
        if (refreshTimer != null) {
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTimer.cancel();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        isTablet = ActivityUtils.isLandscape(getActivity());
        // One callback per resume, shared by every tick of this timer.
        final RankResponseCallback callback = new RankResponseCallback(this);
        refreshTask = new TimerTask() {
            @Override
            public final void run() {
                // run executes on the Timer's own background thread, not on the main thread.
                PointsManager.getInstance().requestPoints(getActivity(), game.getID(), matchId, callback);
            }
        };
        refreshTimer = new Timer();
        // A zero delay and a 60000 ms period, so the first request runs at once on resume and then
        // once a minute.
        refreshTimer.schedule(refreshTask, 0, 60000);
    }

    /**
     * Static, so it holds no implicit reference to the fragment. The fragment is reached only
     * through the WeakReference, which is cleared if the fragment has been collected.
     */
    static final class RankResponseCallback extends SimpleRequestCallback {
        private WeakReference<BattleRankFragment> fragmentRef;

        public RankResponseCallback(BattleRankFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void onResponseSucceed(Object result) {
            Response rsp = (Response) result;
            logger.d("onResponseSucceed " + rsp.dataJson);
            if (fragmentRef != null && rsp != null && rsp.data != null) {
                BattleRankFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    if (fragment.getActivity() != null) {
                        // The host activity is expected to be BattleDetailActivity. Any other host
                        // type makes this cast throw ClassCastException.
                        BattleDetailActivity battleDetailActivity = (BattleDetailActivity) fragment.getActivity();
                        if (battleDetailActivity instanceof BattleDetailActivity) {

                            // Every successful response with data is first passed to the activity
                            // together with its current status.
                            battleDetailActivity.showRankFragment((RankBoardInfo) rsp.data, battleDetailActivity.status);
                            RankBoardInfo.BoardEntry myRank = ((RankBoardInfo) rsp.data).myRank;
                            // 未上榜时切换到赛事内容页
                            if (myRank != null && myRank.rank != null && myRank.rank.getValue() == 0) {
                                // When the rank is zero, the activity is switched to status 1 and
                                // its content page is shown. The method then returns without
                                // touching this fragment's views.
                                RankBoardInfo rankBoardInfo = (RankBoardInfo) rsp.data;
                                // The content page is shown only once both the event details and
                                // the game are loaded. Otherwise each missing piece is requested,
                                // and nothing is switched on this response.
                                if (battleDetailActivity.battleDetail != null && battleDetailActivity.game != null) {
                                    battleDetailActivity.showRankFragment(null, 1);
                                    // The first time, the content fragment is created with this
                                    // board stored under "RankList" in its arguments. Later
                                    // responses reuse the same instance.
                                    if (battleDetailActivity.contentFragment == null) {
                                        battleDetailActivity.buildFragmentArgs().putSerializable("RankList", rankBoardInfo);
                                        battleDetailActivity.contentFragment = (BattleContentFragment) ActivityUtils.replaceFragmentWithArgs(battleDetailActivity, BattleContentFragment.class, R.id.battle_detail_lyt_content, battleDetailActivity.buildFragmentArgs());
                                    } else {
                                        ActivityUtils.replaceFragment(battleDetailActivity, battleDetailActivity.contentFragment, R.id.battle_detail_lyt_content);
                                    }
                                } else {
                                    if (battleDetailActivity.game == null) {
                                        battleDetailActivity.requestGameInfo();
                                    }
                                    if (battleDetailActivity.battleDetail == null) {
                                        battleDetailActivity.requestRaceDetail();
                                    }
                                }
                                return;
                            }
                        }
                    }

                    // Reached when the fragment has no activity, or when the user's rank is
                    // missing or non-zero.
                    RankBoardInfo rankBoardInfo = (RankBoardInfo) rsp.data;
                    fragment.rootView.setVisibility(View.VISIBLE);
                    if (rankBoardInfo.rankList != null) {
                        if (!fragment.isTablet) {
                            // Outside landscape, the full-list button appears only when there are
                            // at least three entries. For example, with 2 entries it becomes
                            // INVISIBLE, which keeps its layout space.
                            if (rankBoardInfo.rankList.size() >= 3) {
                                fragment.rankListButton.setVisibility(View.VISIBLE);
                            } else {
                                fragment.rankListButton.setVisibility(View.INVISIBLE);
                            }
                        }
                        if (rankBoardInfo.rankList.size() > 0) {
                            // Only indices 0 to 2 are bound, and later entries are ignored. A row
                            // with no entry in this response keeps whatever it was last bound to;
                            // if the list shrinks from three entries to one, the second and third
                            // rows keep their older data.
                            for (int num = 0, size = rankBoardInfo.rankList.size(); num < size; num++) {
                                if (num <= 2) {
                                    switch (num) {
                                        case 0:
                                            fragment.firstRankItem.bindRank(0, fragment.game.getID(), rankBoardInfo.rankList.get(0));
                                            break;
                                        case 1:
                                            fragment.secondRankItem.bindRank(1, fragment.game.getID(), rankBoardInfo.rankList.get(1));
                                            break;
                                        default:
                                            fragment.thirdRankItem.bindRank(2, fragment.game.getID(), rankBoardInfo.rankList.get(2));
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    if (rankBoardInfo.myRank != null && rankBoardInfo.myRank.rank != null) {
                        // The own-rank avatar frame gets the status text and rank count whenever a
                        // rank is present, even when the rank value is zero or less.
                        fragment.myRankView.setAvatarFrame(rankBoardInfo.myRank.getStatusText(),rankBoardInfo.myRank.rankCount);

                        if (rankBoardInfo.myRank.rank.getValue() > 0) {
                            // 进入排行榜中,我的排名
                            fragment.myRankView.setQualifyingMyRankHasData();
                            // Shows the rank as given. The score falls back to 0 when the value is
                            // missing.
                            fragment.myRankView.setQualifyingRankMyRankingNum(rankBoardInfo.myRank.rank.getValue());
                            // 积分
                            fragment.myRankView.setQualifyingMyIntegralNum(String.valueOf(rankBoardInfo.myRank.value == null ? 0 : rankBoardInfo.myRank.value.getValue()));
                            // 奖励信息
                            String aword = "\u65e0";
                            // Only the first reward is shown, formatted the same way as the
                            // top-three rewards. Without a reward, the placeholder text stays.
                            if (rankBoardInfo.myRank.reward != null && rankBoardInfo.myRank.reward.size() > 0) {
                                RankBoardInfo.BoardReward boardReward = rankBoardInfo.myRank.reward.get(0);
                                if (boardReward != null) {
                                    if (boardReward.type == 2 && boardReward.count == 1) {
                                        aword = boardReward.elementName;
                                    } else {
                                        aword = boardReward.count + boardReward.elementName;
                                    }
                                }
                            }
                            fragment.myRankView.setQualifyingMyRankAwardName(aword);
                        } else {
                            // 未进入排行榜中,我的排名
                            fragment.myRankView.setQualifyingMyRankNoData2();
                        }
                    }
                }
            }
        }

    }

    /**
     * Wraps one top-three row and caches its child views. The activity is held weakly, so the
     * click dialog is skipped if the activity is gone.
     */
    private static final class RankItemHolder {
        WeakReference<Activity> activityRef;
        private View itemView;
        private View rightLightView;
        private TextView rankText;
        private ImageView rankIcon;
        private AvatarFrameImageView avatarView;
        private TextView nameText;
        private TextView moneyText;
        private TextView awardText;
        private TextView tipsText;
        private View topLightView;
        /**
         * The user id of the entry last bound. The click listener reads this field at click time,
         * so a later rebind changes which user opens; 0 disables the dialog.
         */
        int userId;

        public RankItemHolder(Activity activity, View itemView) {
            this.activityRef = new WeakReference<>(activity);
            this.itemView = itemView;
            rightLightView = itemView.findViewById(R.id.qualifying_rank_item_right_light);
            rankText = (TextView) itemView.findViewById(R.id.qualifying_rank_ranking_tv);
            rankIcon = (ImageView) itemView.findViewById(R.id.qualifying_rank_ranking_iv);
            avatarView = (AvatarFrameImageView) itemView.findViewById(R.id.qualifying_rank_user_icon);
            nameText = (TextView) itemView.findViewById(R.id.qualifying_rank_user_name);
            // Name and score start hidden and the tip text shown, matching the unbound state.
            nameText.setVisibility(View.GONE);//隐藏
            moneyText = (TextView) itemView.findViewById(R.id.qualifying_rank_user_money);
            moneyText.setVisibility(View.GONE);//隐藏
            awardText = (TextView) itemView.findViewById(R.id.qualifying_rank_award_name);
            topLightView = itemView.findViewById(R.id.qualifying_rank_top_light);
            tipsText = (TextView) itemView.findViewById(R.id.qualifying_user_rank_tv_tips);
            tipsText.setVisibility(View.VISIBLE);//显示
        }

        /**
         * @param rank       排名
         * @param entryItem  排行条目，为空时显示提示
         */
        public final void bindRank(int rank, int gameId, final RankBoardInfo.BoardEntry entryItem) {
            // rank is zero-based: 0, 1 and 2 choose the medal icons. Rank 3 or more shows rank + 1
            // as text, so 3 displays "4".
            if (rank < 3) {
                rightLightView.setBackgroundResource(R.drawable.qualifying_item_one_to_three);
                rankText.setVisibility(View.GONE);
                rankIcon.setVisibility(View.VISIBLE);
                topLightView.setVisibility(View.VISIBLE);
                if (rank == 0) {
                    rankIcon.setImageResource(R.drawable.ko_rank_icon_num1);
                } else if (rank == 1) {
                    rankIcon.setImageResource(R.drawable.ko_rank_icon_num2);
                } else if (rank == 2) {
                    rankIcon.setImageResource(R.drawable.ko_rank_icon_num3);
                }
            } else {
                rightLightView.setBackgroundResource(R.drawable.qualifying_item_four_to_ten);
                rankIcon.setVisibility(View.GONE);
                rankText.setVisibility(View.VISIBLE);
                rankText.setText(String.format("%s", (rank + 1)));
            }
            if (entryItem != null) {
                //跳转到用户详情界面
                userId = 0;
                // A missing userId leaves 0, which makes the row's click do nothing.
                if (entryItem.userId != null) {
                    userId = entryItem.userId.getValue();
                }
                String decodeName = "";
                try {
                    // Nicknames arrive URL-encoded. "+" is turned into a space. A name that does
                    // not decode, such as one with a "%" not followed by two hex digits, is left
                    // empty.
                    decodeName = URLDecoder.decode(entryItem.getNicknameText(), "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                }
                // With no reward this row shows an empty award text, not the placeholder used by
                // onCreateView.
                String awardName = "";
                if (entryItem.reward != null && entryItem.reward.size() > 0) {
                    RankBoardInfo.BoardReward boardReward = entryItem.reward.get(0);
                    if (boardReward != null) {
                        if (boardReward.type == 2 && boardReward.count == 1) {
                            awardName = boardReward.elementName;
                        } else {
                            awardName = boardReward.count + boardReward.elementName;
                        }
                    }
                }
                final String nickname = decodeName;
                final String avatar = entryItem.avatar;
                final String location = entryItem.position;
                int integralNum = entryItem.value == null ? 0 : entryItem.value.getValue();
                avatarView.showAvatarImage(R.drawable.home_my_one);
                avatarView.showAvatarImage(avatar);
                nameText.setText(nickname);//名字
                nameText.setVisibility(View.VISIBLE);//显示
                // The integer score is turned into a decimal string before NumberFormatter formats
                // it.
                moneyText.setText(NumberFormatter.formatNumber(String.format("%s", integralNum)));//积分
                moneyText.setVisibility(View.VISIBLE);//显示
                awardText.setText(awardName);
                tipsText.setVisibility(View.GONE);//隐藏
                avatarView.showAvatarFrame(entryItem.getStatusText(),entryItem.rankCount);
                // Each bind replaces the row's listener. Nickname, avatar and location are
                // captured from this entry, while userId is read from the field.
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (userId != 0 && activityRef != null) {
                            Activity activity = activityRef.get();
                            if (activity != null) {
                                UserInfoDialog dialog = UserInfoDialog.newInstance(gameId, userId, nickname, avatar, location);
                                dialog.show(activity.getFragmentManager(), "BattleDetail");
                                StatsReporter.getInstance().onEvent("race_result_top3_info");
                            }
                        }
                    }
                });
            } else {
                // A null entry hides name and score but keeps the avatar, award text and click
                // listener from any earlier binding.
                nameText.setVisibility(View.GONE);//隐藏
                moneyText.setVisibility(View.GONE);//隐藏
                tipsText.setVisibility(View.VISIBLE);//显示
            }
        }

        /**
         * onCreateView uses this to show the event's reward. A later bindRank with an entry
         * overwrites it with the entry's own reward, or with an empty string.
         */
        public final void setAwardName(String awardName) {
            awardText.setText(awardName);
        }
    }
}
