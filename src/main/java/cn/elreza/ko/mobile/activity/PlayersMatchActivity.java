/*
 * Runs the matchmaking screen that pairs the logged-in player with one opponent and then launches
 * the game. The static start method checks the network and login, then opens the screen with a
 * field config and the chosen prop ids. onCreate prepares the prop slots, picks a layout and
 * registers MatchListener with EventManager, and onNetworkStateChanged starts matching and a
 * one-second tick counter. Matchmaking callbacks record the opponent, fetch both profiles and play
 * the reveal animations. The game launches once both the room-ready event and the animations have
 * finished, coordinated through the shared flags isRoomReady, isAnimationEnded and hasStarted.
 */
package cn.elreza.ko.mobile.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.arena.task.OnlineNumberTask;
import cn.elreza.ko.bnet.SoundPlayer;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.entry.JackpotResult;
import cn.elreza.ko.entry.PlayerProfile;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.PointsRequester;
import cn.elreza.ko.mobile.mail.OldRankCallback;
import cn.elreza.ko.mobile.mail.RaceManager;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.net.KOSecureRequest;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dispatch.EventBus;
import cn.elreza.ko.tv.dispatch.ResultSource;
import cn.elreza.ko.tv.extras.AnimationListenerAdapter;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.DeviceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.AvatarFrameImageView;
import cn.elreza.widgets.MatchingBallView;
import cn.elreza.widgets.RippleView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏匹配界面【进入游戏】
 */
public class PlayersMatchActivity extends KoCoreBaseActivity {
    static final Logger LOGGER = Logger.getLogger(PlayersMatchActivity.class);
    /**
     * Intent extra keys written by start and read back in onCreate; both sides must use the same
     * key.
     */
    private static String LOBBY_ENTRY_KEY = "lobbyEntry";
    private static String SELECTED_PROPS_KEY = "selected_props";
    /** 动画相关。 */
    private TextView resourceLoadingText;
    ImageView matchBgImage;
    ImageView matchSImage;
    ImageView matchVImage;
    private TextView playersNumText;
    LinearLayout matchLayout;
    RippleView ripple;
    LinearLayout matchTipLayout;
    private MatchingBallView matchingBall;

    private AvatarFrameImageView myAvatar;
    private TextView myNameText;
    TextView myInfoText;

    TextView battlerInfoText;

    TextView battlePlayerNameText;
    AvatarFrameImageView battlePlayerAvatar;
    ImageView battleAvatarShader;

    /** 用于游戏匹配的相关内容。 */
    private MatchListener matchListener;
    private ResultCallback resultCallback;
    private ProfileListener profileListener;
    /**
     * Set true by the first opponent found in onPlayersJoined. It decides whether back cancels the
     * match, whether the looping matching sound starts, and which message onMatchError shows.
     */
    private boolean isMatchSuccess = false;
    /**
     * Set by onMyIdJoined when the login user's id arrives; notifyReady needs this flag and
     * isOpponentMatched both true.
     */
    private boolean isMyIdMatched = false;
    private boolean isOpponentMatched = false;
    /**
     * Filled from the join records in onPlayersJoined; it stays 0 until then, so comparisons
     * against it only mean something after a match.
     */
    private int opponentUserId;
    /**
     * Guards GameLauncher.launchGame: each of the three launch paths (onRoomReady, the end of the
     * out animation, the two-second fallback) checks it first and sets it right after launching,
     * so only the first path to run launches.
     */
    boolean hasStarted = false;
    /**
     * Volatile because it is written from an animation callback and read from the matchmaking
     * callbacks; once true, onRoomReady launches at once instead of deferring.
     */
    volatile boolean isAnimationEnded = false;
    /**
     * True when the room became ready before the animations ended. The launch then waits for the
     * animation end or the fallback, using the stored timestamps. Cleared when the opponent leaves
     * or any match error arrives.
     */
    volatile boolean isRoomReady = false;
    Game game;

    /**
     * Timestamps handed to GameLauncher.launchGame by the deferred launch paths. onPlayersJoined
     * sets both to myTimestamp, and onRoomReady overwrites them when it defers.
     */
    long firstTimestamp;
    long secondTimestamp;

    /**
     * Two slots created in onCreate: index 0 holds the login user and index 1 the opponent. They
     * are filled in onPlayersJoined and showMatchedPlayers and reported in onGameReady.
     */
    private com.calvilio.data.Result2[] playerInfos;
    /**
     * One slot per selected prop plus a trailing slot for the game currency. BarInfo.startTime
     * holds the prop or product id, and the trailing slot is only created in onGameReady.
     */
    private com.calvilio.data.BarInfo[] propArray;
    private PlayerInfo.PropCount[] playerArray;
    private PlayerInfo matchInfo;
    private GameConfig.GameProduct currencyInfo;
    private FieldConfig entry;
    private OnlineNumberTask roomListener;

    /**
     * Counts timer ticks handled by TimeoutHandler. Ticks come once a second, so the value is
     * roughly the number of seconds spent matching.
     */
    private int elapsedSeconds;
    /**
     * Counts every message it receives as one elapsed second; postDelayed runnables on the same
     * handler run without reaching handleMessage. The weak reference lets the activity be
     * collected while messages are still queued.
     */
    private static final class TimeoutHandler extends Handler {
        private WeakReference<PlayersMatchActivity> activityRef;

        public TimeoutHandler(PlayersMatchActivity activity) {
            activityRef = new WeakReference<PlayersMatchActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayersMatchActivity activity = activityRef.get();
            if (activity != null) {
                activity.elapsedSeconds++;
                // Equality rather than >= shows the timeout toast once, at the 30th tick, while
                // counting continues. With the first tick sent at 0 ms and a 1000 ms period, the
                // toast appears about 29 s after matching starts.
                if (activity.elapsedSeconds == 30) {
                    ToastUtils.showToast(activity, activity.getString(R.string.ko_match_timeout_tips));
                }
            }
        }
    }
    /**
     * Also carries the delayed launch, sound and animation runnables. cancelTimers removes only
     * the what=1 tick messages, and onDestroy clears everything.
     */
    Handler uiHandler;
    private Timer matchTimer;
    private TimerTask matchTimerTask;


    /**
     * No network gives a toast and nothing else, and a logged-out user gets showTips(0). Otherwise
     * an auto-login runs first, and only state 0 opens the screen with the entry and, if present,
     * the selected prop ids. When xifnish is true the calling activity finishes after the login
     * result, whether it succeeded or failed.
     */
    public static void start(final KoCoreBaseActivity activity, final FieldConfig entry, final int[] selectedProps, final boolean xifnish) {
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(activity,
                    activity.getString(R.string.ko_network_connect_fail));
            return;
        }
        if (UserAccountManager.getInstance().isLogin()) {
            // The loading indicator stays up until the login callback hides it, covering the whole
            // auto-login.
            activity.showShankLoading(false, activity.getString(R.string.ko_loading_text_match_players));
            //先走登录,走准备
            activity.autoLoginWithCallback(new LoginResultListener(activity) {
                @Override
                public final void onAccountOperateResult(int state, String erroMsg) {
                    activity.hideLoading();
                    LOGGER.d("onAccountOperateResult="
                            + state
                            + "erro msg="
                            + erroMsg
                            + "userdata arg2");

                    // Any non-zero state is a login failure: the caller handles the error and
                    // EventManager's pending work is aborted, so no match screen opens.
                    if (state != 0) {
                        activity.onAccountError(state, erroMsg);
                        EventManager.getInstance().abort();
                    } else {
                        Intent intent = new Intent(
                                activity,
                                PlayersMatchActivity.class
                        );
                        intent.putExtra(LOBBY_ENTRY_KEY, entry);
                        // A null array is simply not sent; onCreate then falls back to a one-slot
                        // prop array holding only the currency slot.
                        if (selectedProps != null) {
                            intent.putExtra(SELECTED_PROPS_KEY, selectedProps);
                        }
                        activity.startActivity(intent);
                    }

                    if (xifnish) {
                        activity.finish();
                    }
                }
            });
        } else {
            activity.showTips(0);
        }
    }

    /**
     * Fills the opponent views from every profile whose user id differs from the login user; if
     * several such profiles come back, the last one wins. A null array leaves the views unchanged.
     */
    private void setPlayersUserInfo(PlayerProfile[] profiles) {
        if (profiles == null) {
            return;
        }
        for (PlayerProfile profile : profiles) {
            // 显示对手信息
            if (profile.userId.getValue() != UserAccountManager.getInstance().getLoginUserId()) {
                LOGGER.d("setPlayersUserInfo:" + profile.userName);

                battlePlayerNameText.setText(profile.userName);
                battlePlayerAvatar.showAvatarImage(profile.avatar);
                battlePlayerAvatar.showAvatarFrame(profile.getAvatarFrame(), profile.avatarFrameIndex);
            }
        }
    }


    /**
     * Receives updated game info for the user and copies owned prop counts into the matching
     * selected-prop slots. It is added when the network connects and removed in onPause.
     */
    private static final class ProfileListener implements UserGameInfoManager.UserGameInfoListener {
        private WeakReference<PlayersMatchActivity> activityRef;

        public ProfileListener(PlayersMatchActivity activity) {
            activityRef = new WeakReference<PlayersMatchActivity>(activity);
        }

        @Override
        public final void onUserGameInfoChanged(PlayerInfo gameInfo) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            PlayersMatchActivity activity = activityRef.get();
            activity.matchInfo = gameInfo;
            activity.playerArray = gameInfo.props;
            if (activity.propArray != null
                    && activity.propArray.length > 0
                    && gameInfo != null
                    && gameInfo.props != null
                    && gameInfo.props.length > 0) {
                // Matches owned props against every slot except the last, which is reserved for
                // currency. Example: selected {101, 205} gives three slots, and scanning j=0..1,
                // an owned prop 205 with count 4 sets slot 1 to value 4, level 4, endTime = game
                // id, plus the product's icon and name when found.
                for (PlayerInfo.PropCount prop : gameInfo.props) {
                    for (int j = 0; j < activity.propArray.length - 1; j++) {
                        com.calvilio.data.BarInfo bar = activity.propArray[j];
                        if (prop.propId != null && prop.propId.getValue() == bar.startTime) {
                            if (prop.count != null) {
                                bar.value = prop.count.getValue();
                            }
                            bar.endTime = activity.game.getID();
                            bar.level = 4;
                            GameConfig.GameProduct p = GameDataManager.getInstance().getGameProduct(
                                    activity.game.getID(), prop.propId.getValue());
                            if (p != null) {
                                bar.title = p.icon;
                                bar.description = p.productName;
                            }
                            // Stops at the first slot with that id, so if an id was selected
                            // twice, only its first slot gets the count.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reacts to matchmaking events from EventManager for this screen. Every handler first checks
     * the weak reference. Failure events show a toast, report a stats event and call
     * closeActivity, which releases the match before closing.
     */
    private static final class MatchListener extends EventManager.GameEventListenerBase {
        private WeakReference<PlayersMatchActivity> activityRef;

        public MatchListener(PlayersMatchActivity activity) {
            activityRef = new WeakReference<PlayersMatchActivity>(activity);
        }

        @Override
        public final void onReadyTimeout() {
            LOGGER.w("onRspReadyTimeout");
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources()
                    .getString(R.string.ko_game_lobby_start_game_failed));
            // 统计
            StatsReporter.init();
            StatsReporter.reportEvent(activityRef.get().game, "onRspReadyTimeout");

            activityRef.get().closeActivity();
        }

        @Override
        public final void onStartTimeout() {
            LOGGER.w("onRspStartTimeout");
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources()
                    .getString(R.string.ko_game_lobby_start_game_failed));

            // 统计
            StatsReporter.init();
            StatsReporter.reportEvent(activityRef.get().game, "onRspStartTimeout");

            activityRef.get().closeActivity();
        }

        @Override
        public final void onRoomEnterTimeout() {
            LOGGER.w("onRspRoomEnterTimeout");
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources()
                    .getString(R.string.ko_game_lobby_match_failed));

            // 统计
            StatsReporter.init();
            StatsReporter.reportEvent(activityRef.get().game, "onRspRoomEnterTimeout");

            activityRef.get().closeActivity();
        }

        @Override
        public final void onRoomEnterFailed() {
            LOGGER.d("onRspRoomEnterFailed");

            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources()
                    .getString(R.string.ko_game_lobby_match_failed));
            // 统计
            StatsReporter.init();
            StatsReporter.reportEvent(activityRef.get().game, "onRspRoomEnterFailed");
            activityRef.get().closeActivity();
        }

        @Override
        public final void onRoomLeaveTimeout() {
            LOGGER.w("onRspRoomLeaveTimeout");
        }

        @Override
        public final void onRetry() {
            // Restarts matching with the same field entry the screen was opened with.
            LOGGER.d("onRetry");
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            EventManager.getInstance().startMatch(activityRef.get().entry);
        }

        /**
         * Only the recorded opponent counts. Before a launch and before room ready it shows a
         * toast and clears isMatchSuccess. Without a launch it closes the screen. isRoomReady is
         * always reset so no deferred launch can follow.
         */
        @Override
        public final void onCompetitorLeft(long competitor) {
            LOGGER.d("onCompetitorLeft");
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            if (activityRef.get().opponentUserId == competitor) {
                if (!activityRef.get().hasStarted && !activityRef.get().isRoomReady) {
                    ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources()
                            .getString(R.string.ko_game_lobby_competitor_leaved));
                    activityRef.get().isMatchSuccess = false;
                    StatsReporter.init();
                    StatsReporter.reportEvent(activityRef.get().game, "onRspStartTimeout");
                }
                if (!activityRef.get().hasStarted) {
                    activityRef.get().closeActivity();
                }
                activityRef.get().isRoomReady = false;
            }
        }

        /**
         * Stops the tick counter, then either launches at once (animations already done, no launch
         * yet) or stores timestampB and myTimestamp and raises isRoomReady. The out-animation end
         * or the two-second fallback then performs the launch.
         */
        @Override
        public final void onRoomReady(long timestampA, long timestampB, long myTimestamp) {
            LOGGER.d("onRoomReady");
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            activityRef.get().cancelTimers();
            if (activityRef.get().isAnimationEnded) {
                if (!activityRef.get().hasStarted) {
                    GameLauncher.launchGame(activityRef.get(), activityRef.get().game, timestampB, myTimestamp, "PayersMatchActivity");
                    activityRef.get().hasStarted = true;
                }
            } else {
                activityRef.get().isRoomReady = true;
                activityRef.get().firstTimestamp = timestampB;
                activityRef.get().secondTimestamp = myTimestamp;
            }
        }

        /**
         * Builds the trailing currency slot from the game's first product: startTime becomes the
         * product id, value the player's gold from the latest game info, level 1. It then passes
         * both players and all prop slots to the engine proxy, and any exception there is only
         * printed.
         */
        @Override
        public final void onGameReady() {
            if (activityRef != null) {
                PlayersMatchActivity activity = activityRef.get();
                if (activity != null) {
                    if (activity.propArray != null && activity.game != null) {
                        activity.currencyInfo = GameDataManager.getInstance().getFirstProduct(activity.game.getID());

                        // The slot is replaced even when no product is found, so the report gets
                        // an empty BarInfo in the last position instead of a null. Example:
                        // selected {101} gives length 2, and index 1 is overwritten here.
                        activity.propArray[activity.propArray.length - 1] = new com.calvilio.data.BarInfo();
                        if (activity.currencyInfo != null) {
                            if (activity.currencyInfo.productId != null) {
                                activity.propArray[activity.propArray.length - 1].startTime = activity.currencyInfo.productId.getValue();
                            }

                            if (activity.matchInfo != null && activity.matchInfo.gold != null ) {
                                activity.propArray[activity.propArray.length - 1].value = activity.matchInfo.gold.getValue();
                            }
                            activity.propArray[activity.propArray.length - 1].level = 1;
                        } else {
                            LOGGER.e("mGameCurrency=NULL");
                        }
                    }
                    try {
                        // Slot 0 of playerInfos is filled only by onPlayersJoined; this report
                        // carries whatever has been set by then.
                        com.calvilio.listener.EngineProxy.Holder.INSTANCE.reportRoom(activity.playerInfos,
                                activity.propArray == null ? new com.calvilio.data.BarInfo[0] : activity.propArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Tracks the game's resource loading. If EventManager says the game has not launched, it
         * kills the first running process whose name ends with "koproxy" and shows a start-failure
         * toast. The loading indicator is hidden on every call, and the screen finishes once
         * completed equals total.
         */
        @Override
        public final void onProgress(long completed, long total) {
            LOGGER.d("onProgress");
            LOGGER.d("total==" + total + "completed==" + completed);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            PlayersMatchActivity activity = activityRef.get();
            if (!EventManager.getInstance().gameLaunched) {
                // 结束游戏代理进程
                for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) activity
                        .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                    if (info != null && !TextUtils.isEmpty(info.processName)
                            && info.processName.endsWith("koproxy")) {
                        android.os.Process.killProcess(info.pid);
                        break;
                    }
                }
                ToastUtils.showToast(activity, R.string.ko_game_lobby_start_game_failed);
            }
            activity.hideLoading();
            // Float division, so with total 0 the result is NaN or Infinity instead of an
            // exception. Example: completed 30, total 120 gives 25.0 and the text "25.0%".
            float precent = ((float) completed * 100) / ((float) total);
            // The percentage text is shown only when the configuration orientation is
            // ORIENTATION_UNDEFINED; otherwise only the hide and finish steps apply.
            if (Configuration.ORIENTATION_UNDEFINED == activity.getResources().getConfiguration().orientation) {
                String text = precent + "%";
                if (activity.resourceLoadingText != null) {
                    activity.resourceLoadingText.setVisibility(View.VISIBLE);
                    String loadingProcess = activity.getString(R.string.ko_resource_loading, text);
                    activity.resourceLoadingText.setText(loadingProcess);
                }
            }
            // When loading ends the listener is detached before finishing, so later matchmaking
            // events no longer reach this screen. A 0-of-0 report also counts as complete.
            if (completed == total) {
                EventManager.getInstance().removeListener(activity.matchListener);
                activity.finish();
            }
        }

        /**
         * Scans the join records for the first one whose id is not the login user and treats it as
         * the opponent, breaking after it. Only the first such call per match (isMatchSuccess
         * still false) records the opponent and requests both players' profiles.
         */
        @Override
        public final void onPlayersJoined(long myTimestamp, com.calvilio.data.TimeRecord[] logs) {
            LOGGER.d("onSetWaiterID　is　　myTimestamp==" + myTimestamp);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            if (logs == null) {
                return;
            }
            for (com.calvilio.data.TimeRecord record : logs) {
                // The long startTime is narrowed to int before comparing with the user id, so only
                // its low 32 bits count.
                if (UserAccountManager.getInstance().getLoginUserId() != (int) record.startTime) {
                    activityRef.get().firstTimestamp = myTimestamp;
                    activityRef.get().secondTimestamp = myTimestamp;
                    int userId = (int) record.startTime;
                    // Passed through RequestCallback into showMatchedPlayers, where it ends up as
                    // the opponent profile's avatarLoaded flag.
                    boolean shouldRetry = record.active;
                    LOGGER.d("onMatchSuccess mIsMatchSuccess:" + activityRef.get().isMatchSuccess);
                    if (!activityRef.get().isMatchSuccess) {
                        activityRef.get().isMatchSuccess = true;
                        EventManager.getInstance().notifyMatchSuccess();
                        // 统计
                        StatsReporter.init();
                        StatsReporter.reportEvent(activityRef.get().game, "success");
                        activityRef.get().opponentUserId = userId;
                        //这里是绑定昵称、头像
                        activityRef.get().playerInfos[0] = new com.calvilio.data.Result2();
                        activityRef.get().playerInfos[0].timestamp = UserAccountManager.getInstance().getLoginUserId();
                        activityRef.get().playerInfos[0].detail = UserAccountManager.getInstance().getLoginUserNickName();
                        activityRef.get().playerInfos[0].message = UserAccountManager.getInstance().getLoginUserHeardUrl();
                        activityRef.get().playerInfos[1] = new com.calvilio.data.Result2();
                        activityRef.get().playerInfos[1].timestamp = activityRef.get().opponentUserId;
                        // Comma-joined ids of both players, login user first, for example
                        // "1001,2002" when the user is 1001 and the opponent 2002.
                        String userStr = UserAccountManager.getInstance().getLoginUserId()
                                + "," + userId;

                        final KOSecureRequest request =
                                new KOSecureRequest(
                                        ServerConfigsManager.getServerConfigs().openServer,
                                        "/rocket/wc6",
                                        "getBattleUserInfo");
                        request.config(activityRef.get().game.getAppKey(),
                                UserAccountManager.getInstance().getLoginUserToken());
                        request.put("gameID", activityRef.get().game.getID(), true);
                        request.put("gameVersion",
                                activityRef.get().game.getVersionCode(), true);
                        // fieldID is added only when the entry has one; the other parameters are
                        // always sent.
                        if (activityRef.get().entry.fieldId != null) {
                            request.put("fieldID",
                                    activityRef.get().entry.fieldId.getValue(), true);
                        }
                        request.put("userID",
                                UserAccountManager.getInstance().getLoginUserId(), true);
                        request.put("userList", userStr, true);
                        LOGGER.d("appkey = " + activityRef.get().game.getAppKey());
                        LOGGER.d("gameID = " + activityRef.get().game.getID());
                        request.buildRequestParams2Json = false;
                        // The response is parsed as a PlayerProfile array and delivered to
                        // RequestCallback, which always continues into showMatchedPlayers except
                        // on failure code 15.
                        final ResultWorker<PlayerProfile[]> worker = new ResultWorker<PlayerProfile[]>();
                        worker.doPostRequest(activityRef.get(), request, PlayerProfile[].class,
                                new RequestCallback(activityRef.get(), shouldRetry));
                    }
                    break;
                }
            }
        }

        /**
         * Called once per id that joins the room. It raises one flag when the id is the login user
         * and another when it is the recorded opponent, and asks EventManager for ready once both
         * are set; the flags are never cleared here, so any later call repeats notifyReady.
         */
        @Override
        public final void onMyIdJoined(long myTimestamp) {
            LOGGER.d("onMyIdJoined");
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
            PlayersMatchActivity activity = activityRef.get();

                // The long id is cast to int before comparing, the same way onPlayersJoined
                // narrows its record ids.
                if (UserAccountManager.getInstance().getLoginUserId() == (int) myTimestamp) {
                    activity.isMyIdMatched = true;
                }
                if (activity.opponentUserId == (int) myTimestamp) {
                    activity.isOpponentMatched = true;
                }
                if (activity.isMyIdMatched && activity.isOpponentMatched) {
                    EventManager.getInstance().notifyReady();
            }
        }

        @Override
        public final void onConnectFailed() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources().
                    getString(R.string.ko_game_lobby_match_failed));
            activityRef.get().closeActivity();
        }

        /**
         * Any error clears isRoomReady, but only the five listed codes end the screen. Before a
         * match they count as a match failure and close via closeActivity. After a match they show
         * a start failure, release the match and finish. Other codes leave the screen running.
         */
        @Override
        public final void onMatchError(int error) {
            LOGGER.d("onMatchError==" + error);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            activityRef.get().isRoomReady = false;
            if (error == 1606
                    || error == 1607
                    || error == 107
                    || error == 108
                    || error == 15) {
                if (!activityRef.get().isMatchSuccess) {
                    ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources()
                            .getString(R.string.ko_game_lobby_match_failed));
                    activityRef.get().closeActivity();
                } else {
                    ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources()
                            .getString(R.string.ko_game_lobby_start_game_failed));
                    activityRef.get().releaseMatch();
                    activityRef.get().finish();
                }
            }
        }

        @Override
        public final void onMatchFailed() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources().
                    getString(R.string.ko_game_lobby_match_failed));
            activityRef.get().closeActivity();
        }
    }



    /**
     * Receives online-count results from EventBus while registered between network connect and
     * onPause. For each entry with this game's id it stores the number on the game and shows it.
     */
    private static final class ResultCallback extends EventBus.Listener {
        private WeakReference<PlayersMatchActivity> activityRef;

        public ResultCallback(PlayersMatchActivity activity) {
            activityRef = new WeakReference<PlayersMatchActivity>(activity);
        }

        @Override
        public final void onData(Class<? extends ResultSource> resultSource, Object data) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            // The data must be a JackpotResult array or null; any other type makes this cast throw
            // ClassCastException.
            JackpotResult[] results = (JackpotResult[]) data;
            if (results != null) {
                for (JackpotResult result : results) {
                    if (activityRef.get().game.getID() == result.gameId) {
                        LOGGER.d("onResult gameID = " + result.gameId + " online = "
                                + result.number);
                        activityRef.get().game.setHistoryNum(result.number);
                        activityRef.get().updatePlayersNum(result.number);
                    }
                }
            }
        }
    }


    /**
     * Formats the count into the players-number string resource and writes it to the label bound
     * in initActionBar.
     */
    public final void updatePlayersNum(int count) {
        this.playersNumText.setText(getString(R.string.ko_game_lobby_match_num,
                count));
    }

    /**
     * Handles the battle-user-info response. Success passes the profiles on. Failure code 15 ends
     * the screen. Any other failure, a request error or a cancellation still calls
     * showMatchedPlayers with null, so the reveal animation and launch go ahead without profile
     * details.
     */
    private static final class RequestCallback extends SimpleRequestCallback {
        private WeakReference<PlayersMatchActivity> activityRef;
        private boolean shouldRetry;

        public RequestCallback(PlayersMatchActivity activity, boolean shouldRetry) {
            activityRef = new WeakReference<PlayersMatchActivity>(activity);
            this.shouldRetry = shouldRetry;
        }

        @Override
        public final void onResponseSucceed(Object ret) {
            Response response = (Response) ret;
            LOGGER.d("onResponseSucceed " + response.dataJson);
            if (response != null && activityRef != null && activityRef.get() != null) {
                activityRef.get().showMatchedPlayers((PlayerProfile[]) response.data, shouldRetry);
            }
        }

        @Override
        public final void onResponseFailure(Response response) {
            LOGGER.d("onResponseFailure errorCode : " + response.code + " errorMsg : " + response.message);
            super.onResponseFailure(response);
            if (activityRef != null && activityRef.get() != null) {
                // Only code 15 is fatal: the match is released and the screen finished without
                // running the reveal animation.
                if(response.code == 15){
                    ToastUtils.showToast(activityRef.get().getApplicationContext(),
                            activityRef.get().getResources().getString(R.string.ko_game_lobby_match_failed));
                    activityRef.get().releaseMatch();
                    activityRef.get().finish();
                }else{
                    activityRef.get().showMatchedPlayers((PlayerProfile[]) null, shouldRetry);
                }
            }
        }

        @Override
        public final void onResponseFailure(Object ret) {
            onResponseFailure((Response) ret);
        }

        @Override
        public final void onRequestError(int errorCode, String errorMsg) {
            LOGGER.d("onRequestError errorCode : " + errorCode + " errorMsg : " + errorMsg);
            super.onRequestError(errorCode, errorMsg);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().showMatchedPlayers((PlayerProfile[]) null, shouldRetry);
            }
        }

        @Override
        public final void onRequestCancelled() {
            LOGGER.d("onRequestCancelled");
            super.onRequestCancelled();
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().showMatchedPlayers((PlayerProfile[]) null, shouldRetry);
            }
        }
    }


    /**
     * Releases the match first so the listener is detached and the timers stopped before the base
     * class closes the screen.
     */
    @Override
    public final void closeActivity() {
        releaseMatch();
        super.closeActivity();
    }

    /**
     * Binds every view this class uses and fills in the user's name, avatar, frame and the player
     * count. It must run after setContentView, which onCreate ensures, and game and entry must
     * already be set for the title.
     */
    @Override
    protected final void initActionBar() {
        actionBarView = (ActionBarView) findViewById(R.id.ko_actionbar);
        // The back button listener is enabled only when the bar is visible; showMatchedPlayers
        // later disables it once an opponent is found.
        if (actionBarView != null && actionBarView.getVisibility() == View.VISIBLE) {
            actionBarView.setBackButtonListener(true, this);
        }
        if (game != null) {
            String title = game.getName() + "-" + entry.fieldName;
            actionBarView.setActionBarTitle(title);
        }
        resourceLoadingText = (TextView) findViewById(R.id.ko_resource_loading_value);
        matchBgImage = (ImageView) findViewById(R.id.ko_match_iv_bg);
        matchSImage = (ImageView) findViewById(R.id.ko_match_iv_s);
        matchVImage = (ImageView) findViewById(R.id.ko_match_iv_v);
        playersNumText = (TextView) findViewById(R.id.match_players_num_tv);
        matchLayout = (LinearLayout) findViewById(R.id.ko_match_lyt);
        ripple = (RippleView) findViewById(R.id.players_match_view_ripple);
        matchTipLayout = (LinearLayout) findViewById(R.id.ko_match_lyt_tip);
        matchingBall = ((MatchingBallView) findViewById(R.id.battle_matching_player));

        myAvatar = (AvatarFrameImageView) findViewById(R.id.match_player_my_avatar_iv);
        myNameText = (TextView) findViewById(R.id.match_player_my_name_tv);
        myInfoText = (TextView) findViewById(R.id.players_match_tv_my_info);

        battlerInfoText = (TextView) findViewById(R.id.players_match_tv_battler_info);

        battlePlayerNameText = (TextView) findViewById(R.id.battle_player_name_tv);
        battlePlayerAvatar = (AvatarFrameImageView) findViewById(R.id.already_match_player_iv);
        battleAvatarShader = (ImageView) findViewById(R.id.battle_player_avatar_shader);

        myNameText.setText(UserAccountManager.getInstance().getLoginUserNickName());

        // The current time in milliseconds is appended as a query parameter, so each opening of
        // the screen requests a distinct avatar URL.
        String avatarUrl = "?time=" + System.currentTimeMillis();
        avatarUrl = UserAccountManager.getInstance().getLoginUserHeardUrl() + avatarUrl;

        myAvatar.showAvatarImage(avatarUrl);

        // The frame is drawn only if game info for the login user is already cached; otherwise the
        // avatar shows without a frame.
        PlayerInfo playerInfo = UserGameInfoManager.getInstance().userGameInfos.get(UserAccountManager.getInstance().getLoginUserId());
        if (null != playerInfo){
            myAvatar.showAvatarFrame(playerInfo.getTip(), playerInfo.flags);
        }

        if (null != game) {
            updatePlayersNum(game.getHistoryNum());
        }
    }

    /**
     * Shows both players and runs the reveal. It disables back, fills the info text from each
     * profile's bars and publishes the profiles to EventManager. A 1 s avatar scale then chains
     * into the S/V animations, whose end allows the launch. It also stops the tick counter and
     * schedules a two-second fallback launch.
     */
    public final void showMatchedPlayers(PlayerProfile[] players, final boolean hasRetried) {
        actionBarView.setBackButtonListener(false, this);

        if (players != null) {
            StringBuilder buffer = new StringBuilder();
            for (final PlayerProfile profile : players) {
                // One builder is reused and cleared for each profile. Bars {"Lv 5", "Win 3"}
                // produce "Lv 5\nWin 3\n".
                buffer.delete(0, buffer.length());
                for (String bar : profile.bars) {
                    buffer.append(bar);
                    buffer.append("\n");
                }
                if (profile.userId != null){
                    if (profile.userId.getValue() == UserAccountManager.getInstance().getLoginUserId()) {
                        myInfoText.setText(buffer.toString());
                    }
                    if (profile.userId.getValue() == opponentUserId) {
                        // Only the opponent's profile takes the retry flag, and its avatar and
                        // name also complete slot 1 of playerInfos for the engine report.
                        profile.avatarLoaded = hasRetried;
                        battlerInfoText.setText(buffer.toString());
                        playerInfos[1].message = profile.avatar;
                        playerInfos[1].detail = profile.userName;
                    }
                }

                profile.refreshAvatarFrame();
            }
        }
        // Published even when null, so after a failed request EventManager holds no profiles.
        EventManager.getInstance().players = players;

        this.setPlayersUserInfo(players);

        matchingBall.setVisibility(View.INVISIBLE);
        // Scales from 60% to full size around the view's center over 1000 ms; fillAfter keeps the
        // final size after it ends.
        ScaleAnimation avatarAnim = new ScaleAnimation(0.6F, 1F, 0.6F, 1F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        avatarAnim.setFillAfter(true);
        avatarAnim.setDuration(1000L);
        avatarAnim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                battlePlayerAvatar.setVisibility(View.VISIBLE);
                battleAvatarShader.setVisibility(View.VISIBLE);
                // After a 500 ms delay it stops whatever is playing, including the looping
                // matching sound, then plays the success sound once.
                uiHandler.postDelayed(new Runnable() {
                    public void run() {
                        SoundPlayer.getInstance().stop();
                        SoundPlayer.getInstance().playAsset(PlayersMatchActivity.this, "sounds/matching_success.mp3", false);
                    }
                }, 500);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                myInfoText.setVisibility(View.VISIBLE);
                battlerInfoText.setVisibility(View.VISIBLE);

                // 显示对手名字
                battlePlayerNameText.setVisibility(View.VISIBLE);
                // 启动动画
                final PlayersMatchActivity activity = PlayersMatchActivity.this;
                ripple.setVisibility(View.INVISIBLE);
                matchTipLayout.setVisibility(View.INVISIBLE);

                matchBgImage.clearAnimation();
                matchBgImage.setVisibility(View.INVISIBLE);
                matchLayout.setVisibility(View.VISIBLE);
                // One full turn every 2600 ms with a linear speed. Repeat count -1 is
                // Animation.INFINITE and mode 1 is Animation.RESTART, so it spins until cleared.
                final RotateAnimation rotateAnim = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F,
                        Animation.RELATIVE_TO_SELF, 0.5F);
                rotateAnim.setInterpolator(new LinearInterpolator());
                rotateAnim.setDuration(2600L);
                rotateAnim.setRepeatCount(-1);
                rotateAnim.setRepeatMode(1);
                // Started 200 ms after the background is hidden and the match layout shown.
                matchBgImage.postDelayed(new Runnable() {
                    public void run() {
                        matchBgImage.startAnimation(rotateAnim);
                    }
                }, 200L);
                Animation vAnim = AnimationUtils.loadAnimation(activity, R.anim.ko_match_v_anim);
                Animation sAnim = AnimationUtils.loadAnimation(activity, R.anim.ko_match_s_anim);
                // When the S in-animation ends, the out-animations are loaded and started 1500 ms
                // later. The S out-animation's end marks the whole reveal as finished.
                sAnim.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        final Animation sAnimOut = AnimationUtils.loadAnimation(activity, R.anim.ko_match_s_anim_out);
                        final Animation vAnimOut = AnimationUtils.loadAnimation(activity, R.anim.ko_match_v_anim_out);
                        sAnimOut.setAnimationListener(new AnimationListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);
                                // The spinning background stops as soon as the out-animation
                                // begins.
                                matchBgImage.clearAnimation();
                                matchBgImage.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                LOGGER.d("onAnimationEnd");
                                // Set before the check, so an onRoomReady arriving after this
                                // point launches directly. A room that became ready earlier
                                // launches here with the stored timestamps.
                                activity.isAnimationEnded = true;
                                if (activity.isRoomReady && !activity.hasStarted) {
                                    GameLauncher.launchGame(activity, activity.game, activity.firstTimestamp, activity.secondTimestamp, "PayersMatchActivity");
                                    activity.hasStarted = true;
                                }
                            }
                        });
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                matchSImage.startAnimation(sAnimOut);
                                matchVImage.startAnimation(vAnimOut);
                            }
                        }, 1500L);
                    }
                });
                activity.matchSImage.startAnimation(sAnim);
                activity.matchVImage.startAnimation(vAnim);
            }
        });
        battlePlayerAvatar.startAnimation(avatarAnim);

        ScaleAnimation shaderAnim = new ScaleAnimation(0.6F, 1F, 0.6F, 1F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        shaderAnim.setFillAfter(true);
        shaderAnim.setDuration(1000L);
        battleAvatarShader.startAnimation(shaderAnim);
        // Matching is over once players are shown, so the elapsed-second counting stops.
        cancelTimers();
        // Two seconds after the reveal starts, a ready room launches even if the animations are
        // still running. Since the avatar scale alone takes 1 s and the out-animations wait
        // another 1.5 s, this usually runs first. hasStarted keeps the animation-end path from
        // launching a second time.
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                if (isRoomReady && !hasStarted) {
                    LOGGER.d("isRoomReady");
                    GameLauncher.launchGame(PlayersMatchActivity.this, game, firstTimestamp, secondTimestamp, "PayersMatchActivity");
                    hasStarted = true;
                }
            }
        }, 2000L);

    }

    /**
     * Stops matchmaking, detaches this screen's listener, stops the tick counter and asks the
     * runtime for a garbage collection. closeActivity, onBackPressed and the fatal error paths
     * call it before the screen ends.
     */
    public final void releaseMatch() {
        EventManager.getInstance().stop();
        EventManager.getInstance().removeListener(matchListener);
        cancelTimers();
        Runtime.getRuntime().gc();
    }

        @Override
    public void onBackPressed() {
        if (!isMatchSuccess && null != game) {
            StatsReporter.init();
            StatsReporter.reportAction("game_cancel_match", String.valueOf(game.getID()));
            releaseMatch();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * With no entry extra it shows an error toast, finishes, and sets up nothing else. Otherwise
     * it resolves the game, builds the prop slots, picks a layout, binds views, creates the player
     * slots and tick handler, registers the match listener and activates the online-count task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entry = (FieldConfig) this.getIntent().getSerializableExtra(LOBBY_ENTRY_KEY);
        if (entry == null) {
            ToastUtils.showToast(this, this.getResources().getString(R.string.ko_game_lobby_tips_error));
            LOGGER.w("Lobby entry is null.");
            this.finish();
        } else {
            game = KoGameManager.getInstance().getGameById(entry.gameId.getValue());
            int[] selectedProps = this.getIntent().getIntArrayExtra(SELECTED_PROPS_KEY);
            if (selectedProps != null) {
                // One slot per selected id plus a currency slot. Example: {101, 205} gives length
                // 3, slots 0 and 1 with startTime 101 and 205, and slot 2 stays null until
                // onGameReady.
                this.propArray = new com.calvilio.data.BarInfo[selectedProps.length + 1];
                for (int i = 0; i < propArray.length - 1; i++) {
                    propArray[i] = new com.calvilio.data.BarInfo();
                    propArray[i].startTime = selectedProps[i];
                }
            } else {
                // With no selection, the array holds only the currency slot.
                this.propArray = new com.calvilio.data.BarInfo[1];
            }
                // Screen type 0 selects landscape: sensor landscape plus the landscape layout,
                // unless the device check returns true, which keeps the portrait layout.
                if (null != game && game.getGameScreen() == 0) {
                    // 如果是横屏比赛
                    DeviceUtils.loadScreenInfo(this);
                    if (!DeviceUtils.isLeShiDevice()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        setContentView(R.layout.ko_players_match_ball_anim_ativity_land);
                    } else {
                        setContentView(R.layout.ko_players_match_ball_anim_ativity);
                    }
                } else {
                    // 默认为竖屏比赛
                    setContentView(R.layout.ko_players_match_ball_anim_ativity);
                }
            // Must follow setContentView, because initActionBar looks the views up in the inflated
            // layout.
            initActionBar();
            playerInfos = new com.calvilio.data.Result2[2];
            uiHandler = new TimeoutHandler(this);

            if (matchListener == null) {
                matchListener = new MatchListener(this);
            }
            // EventManager is initialized only once; if an earlier screen already did so, the
            // existing session keeps its settings.
            if (game != null && !EventManager.getInstance().initialized) {
                EventManager.getInstance().init(getApplication(), game.getAppKey(), UserAccountManager.getInstance().getLoginUserId(), UserAccountManager.getInstance().getLoginUserToken(), game.getOnlineType());
            }
            EventManager.getInstance().addListener(matchListener);

            // The online-count task is created once per activity instance and activated here. Its
            // result callback is registered only when the network connects.
            if (roomListener == null) {
                roomListener = new OnlineNumberTask(PlayersMatchActivity.this);
            }
            EventBus.getInstance().activate(roomListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.cancelLastToast();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        if (roomListener != null) {
            EventBus.getInstance().unregisterListener(roomListener, resultCallback);
        }
        UserGameInfoManager.getInstance().removeListener(profileListener);
        super.onPause();
        SoundPlayer.getInstance().stop();
        if (!isMatchSuccess) {
            SoundPlayer.getInstance().stop();
        }
        if (RaceManager.getInstance().hasMatch()) {
            PointsRequester pointsRequester = PointsRequester.getInstance();
            pointsRequester.oldRank = null;
            int gameId = EventManager.getInstance().gameId;
            int matchId = RaceManager.getInstance().matchId;
            LOGGER.d("showRaceRankChangeDialog:requestMyOldRank:gameID:" + gameId + "matchID:" + matchId);
            PointsRequester.requestPoints(this, gameId, matchId, 312, RankResponse.class,
                    new OldRankCallback(pointsRequester));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (game == null || hasStarted) {
            ToastUtils.showToast(this, this.getResources().getString(R.string.ko_game_lobby_start_game_failed));
            closeActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected final void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        if (!isConnected) {
            cancelTimers();
        } else {
            // The task runs on the Timer's own thread and only posts message 1, so the counting
            // and the toast happen on the handler's thread.
            matchTimerTask = new TimerTask() {
                public void run() {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            };
            // A cancelled Timer cannot be rescheduled, so each reconnect creates a new one; the
            // first tick fires immediately and then once every 1000 ms.
            this.matchTimer = new Timer();
            matchTimer.schedule(matchTimerTask, 0L, 1000L);

            if (EventManager.getInstance().initialized) {
                EventManager.getInstance().startMatch(entry);
            } else {
                if (game != null) {
                    EventManager.getInstance().startMatch(game.getID(), game.getVersionCode());
                }
            }
            if (resultCallback == null) {
                resultCallback = new ResultCallback(PlayersMatchActivity.this);
            }
            EventBus.getInstance().registerListener(roomListener, resultCallback);
            if (profileListener == null) {
                profileListener = new ProfileListener(PlayersMatchActivity.this);
            }
            UserGameInfoManager.getInstance().addListener(profileListener);
            if (!isMatchSuccess) {
                SoundPlayer.getInstance().playAsset(this, "sounds/matching.mp3", true);
            }

        }
    }

    /**
     * Drops queued tick messages, then cancels the task and the timer. Delayed runnables on
     * uiHandler are not touched, so the two-second fallback and animation steps still run.
     * uiHandler must already exist, which onCreate ensures before any caller can reach this.
     */
    private void cancelTimers() {
        uiHandler.removeMessages(1);
        if (matchTimer != null) {
            if (matchTimerTask != null) {
                matchTimerTask.cancel();
            }
            matchTimer.cancel();
        }
    }

}
