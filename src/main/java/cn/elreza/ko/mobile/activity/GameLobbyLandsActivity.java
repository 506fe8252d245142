/*
 * Runs a game's lobby screen. It reads the game id from the launching intent or saved state and
 * fills a user panel, and when a network change reports a connection it registers listeners on the
 * user-info, achievement and event managers. It then connects to the event service and requests
 * game info. A successful game-info reply chains into a field-list request, whose callback builds
 * the field list and its adapter and picks the default field. Each nested callback holds the
 * activity through a weak reference and does nothing once it is gone. A per-game preference
 * counter under the key gameId + "_novice" decides whether the novice guide opens automatically or
 * the train tip shows.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.api.AchievementManager;
import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.api.FieldInfoManager;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.arena.task.OnlineNumberTask;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.config.channel.ChannelConfig;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.entry.JackpotResult;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.adapter.holder.GameLobbyHolder;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.dialog.NoviceGuideDialog;
import cn.elreza.ko.mobile.mail.ActivityStack;
import cn.elreza.ko.mobile.mail.HorizontalWrapLayoutManager;
import cn.elreza.ko.mobile.mail.RaceManager;
import cn.elreza.ko.mobile.share.ShareLauncher;
import cn.elreza.ko.mobile.vo.MissionInfo;
import cn.elreza.ko.mobile.vo.RaceDetail;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.UserInfoDialog;
import cn.elreza.ko.tv.dispatch.EventBus;
import cn.elreza.ko.tv.dispatch.ResultSource;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.tv.gamebox.KoTipsActivity;
import cn.elreza.widgets.GameLobbyUserInfoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lobby screen for one game. Its own fields are written by the nested callbacks, which run outside
 * the activity's lifecycle methods.
 */
public class GameLobbyLandsActivity extends KoCoreBaseActivity implements View.OnClickListener {
    private static final Logger LOGGER = Logger.getLogger(GameLobbyLandsActivity.class);

    private ImageView headerImage;
    private TextView trainTips;
    private GameLobbyUserInfoView userInfoView;

    private RecyclerView fieldRecyclerView;
    private GameFieldAdapter fieldAdapter;
    private List<FieldConfig> fieldConfigs;

    private ImageView achieveTips;

    /**
     * Id of the game this lobby shows, with -1 meaning none could be found. It is left
     * package-private so the static nested callbacks can read it through their weak references.
     */
    int gameId;
    private Handler handler;
    private Button startButton;
    private NoviceGuideDialog noviceGuideDialog;

    /**
     * Latest PlayerInfo delivered by UserInfoCallback. It stays null until the first delivery and
     * is passed as-is to GamePropsActivtiy.enterGame.
     */
    private PlayerInfo userInfo;

    private UserInfoCallback userInfoListener;
    private EventManager.GameEventListenerBase eventListener;
    /**
     * Created lazily in onNetworkStateChanged and then reused on later connections, so the same
     * instance is added and removed.
     */
    private LobbyDataCallback achievementListener;
    private OnlineNumberTask onlineNumberTask;
    private OnlinePeopleCallback onlinePeopleCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initActionBar must run before handleIntent, because handleIntent uses userInfoView and
        // headerImage, which initActionBar looks up. If handleIntent finishes the activity, the
        // listeners below are still created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_lobby_lands);
        initActionBar();
        handleIntent(getIntent(), savedInstanceState);
        handler = new Handler();
        userInfoListener = new UserInfoCallback(this);
        eventListener = new GameLoginCallback(this);
        onlineNumberTask = new OnlineNumberTask(this);
        // The online-number task is activated on the EventBus before OnlinePeopleCallback is
        // registered for its results. onDestroy unregisters the same pair.
        EventBus.getInstance().activate(onlineNumberTask);
        onlinePeopleCallback = new OnlinePeopleCallback(this);
        EventBus.getInstance().registerListener(onlineNumberTask, onlinePeopleCallback);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing the connected flag makes the next network or login callback connect and join
        // again for the new game. Nulling fieldConfigs lets FieldListCallback rebuild the list,
        // since it builds only while the list is null.
        EventManager.getInstance().connected = false;
        fieldConfigs = null;
        handleIntent(intent, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counter 0 means the guide has never been shown, so it is posted after 1000 ms;
        // showNoviceGuide then raises the counter to 1. At 1 the train tip shows and the counter
        // becomes 2. At 2 or more nothing happens. For example, a first visit posts the guide, and
        // a later resume with the counter at 1 shows the tip once.
        String preKey = gameId + "_novice";
        int value = SharedPreferenceUtils.getInt(this, preKey, 0);
        if (value == 0) {
            handler.postDelayed(guideRunnable, 1000);
            StatsReporter.getInstance().reportEvent("auto_show_novice_guide_dialog", String.valueOf(gameId));
        } else if (value == 1) {
            trainTips.setVisibility(View.VISIBLE);
            value += 1;
            SharedPreferenceUtils.setInt(this, preKey, value);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Repeats the counter-1 check from onResume whenever the window regains focus. When the
        // guide dialog closes and focus returns, the tip appears and the counter moves to 2
        // without waiting for another resume.
        if (hasFocus) {
            String preKey = gameId + "_novice";
            int value = SharedPreferenceUtils.getInt(this, preKey, 0);
            if (value == 1) {
                trainTips.setVisibility(View.VISIBLE);
                value += 1;
                SharedPreferenceUtils.setInt(this, preKey, value);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Online player count for this game, taken from OnlinePeopleCallback. It stays 0 until a
     * matching result arrives and is passed to the share call.
     */
    private int onlineNum = 0;

    private static final class OnlinePeopleCallback extends EventBus.Listener {
        private WeakReference<GameLobbyLandsActivity> activityRef;

        public OnlinePeopleCallback(GameLobbyLandsActivity activity) {
            activityRef = new WeakReference<GameLobbyLandsActivity>(activity);
        }

        @Override
        public void onData(Class<? extends ResultSource> cls, Object data) {
            GameLobbyLandsActivity activity = activityRef.get();
            LOGGER.d(" OnlinePeopleCallback onResult " + data);
            if (activity != null) {
                JackpotResult[] result = (JackpotResult[]) data;
                if (result != null) {
                    for (JackpotResult jackpotResult : result) {
                        if (jackpotResult.gameId == activity.gameId) {
                            LOGGER.d("OnlinePeoNum:" + jackpotResult.gameId + "online:" + jackpotResult.number);
                            activity.onlineNum = jackpotResult.number;
                        }
                    }
                }
            }

        }
    }

    /**
     * Kept in a field so that onPause can cancel exactly the instance onResume posted.
     */
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            showNoviceGuide();
        }
    };

    /**
     * The intent extra takes priority. The saved bundle is consulted only when the extra is
     * missing, so an intent without "gameID" plus a saved value of 7 gives gameId 7. A result of
     * -1, or an id KoGameManager does not know, shows a toast and finishes the activity.
     */
    private void handleIntent(Intent intent, Bundle savedInstanceState) {
        gameId = intent.getIntExtra("gameID", -1);
        if (savedInstanceState != null && gameId == -1) {
            gameId = savedInstanceState.getInt("gameID", -1);
        }
        if (this.gameId == -1) {
            ToastUtils.showToast(this, getResources().getString(R.string.ko_game_lobby_tips_error));
            LOGGER.w("Can't get game id.");
            finish();
            return;
        }
        Game game = KoGameManager.getInstance().getGameById(gameId);
        // Written before the game lookup, so the boolean under the id string is set even when the
        // id turns out to be unknown.
        SharedPreferenceUtils.setBoolean(this, String.valueOf(gameId), true);
        if (game == null) {
            ToastUtils.showToast(this, getResources().getString(R.string.ko_game_lobby_tips_error));
            LOGGER.w("There is no game object exist with id " + gameId);
            finish();
            return;
        }
        game.hasLauncher = true;

        // When logged in, tells UserGameInfoManager which game and version to track. Otherwise it
        // shows the blocking loading view, which GameLoginCallback.onGameReady hides.
        if (UserAccountManager.getAccountDirectory().isLogin()) {
            UserGameInfoManager.getInstance().setGameIdAndVersion(gameId, game.getVersionCode());
        } else {
            showShankLoading(false, null);
        }

        userInfoView.setRechargeVisible(gameId, true);
        ImageUtils.getInstance().showImage(KoGameManager.getInstance().getGameById(gameId).getLobbyBg(), headerImage);
        userInfoView.setAvatarOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialog.newInstance(gameId, UserAccountManager.getAccountDirectory().getLoginUserId(), UserAccountManager.getAccountDirectory().getLoginUserNickName(),
                        UserAccountManager.getAccountDirectory().getLoginUserHeardUrl(), UserAccountManager.getAccountDirectory().getLoginUserLocation()).show(getFragmentManager(), "GameLobbyLandsActivity");
                StatsReporter.getInstance().reportClick(String.valueOf(gameId), "game_lobby_user_icon");
            }
        });
        userInfoView.setChargeEvent(new GameLobbyUserInfoView.IChargeEvent() {
            @Override
            public void onEvent(int id) {
                String gameStrId = String.valueOf(gameId);
                // Id 0 is reported as the currency button and 1 as the diamonds button. Any other
                // id produces no report.
                if (id == 0) {
                    StatsReporter.getInstance().reportClick(gameStrId, "game_lobby_add_currency_btn");
                } else if (id == 1) {
                    StatsReporter.getInstance().reportClick(gameStrId, "game_lobby_add_diamonds_btn");
                }
            }
        });
    }

    /**
     * Static entry point for opening a lobby. With no network it only shows a toast, and when not
     * logged in it calls showTips(0). When logged in it auto-logs in first and starts this
     * activity with the "gameID" extra only if errCode is 0. The loading view is hidden on success
     * and on error alike.
     */
    public static void startLobbyLands(final KoCoreBaseActivity activity, final int gameId) {
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(activity, activity.getString(R.string.ko_network_connect_fail));
        } else {
            LOGGER.d("startGameLobbyLandsActivity user state " + UserAccountManager.getAccountDirectory().isLogin());
            LOGGER.d("user token present " + (UserAccountManager.getAccountDirectory().getLoginUserToken() != null));
            if (UserAccountManager.getAccountDirectory().isLogin()) {
                activity.showShankLoading(false, activity.getString(R.string.ko_game_starting_tips));
                activity.autoLoginWithCallback(new LoginResultListener(activity) {

                    @Override
                    public void onAccountOperateResult(int errCode, String msg) {
                        LOGGER.d("onAccountOperateResult=" + errCode + "erro msg=" + msg + "userdata arg2");
                        if (errCode == 0) {
                            Intent intent = new Intent(activity, GameLobbyLandsActivity.class);
                            intent.putExtra("gameID", gameId);
                            activity.startActivity(intent);
                            ActivityStack.getInstance().finishOthers(GameLobbyLandsActivity.class.getName());
                            ActivityStack.getInstance().finishOthers(GameLobbyActivity.class.getName());
                        } else {
                            activity.onAccountError(errCode, msg);
                        }
                        activity.hideShankLoading();
                    }
                });
            } else {
                activity.showTips(0);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only real ids are saved: 0 and -1 are skipped, so a restore without an intent extra ends
        // in handleIntent's -1 path.
        if (gameId != 0 && gameId != -1) {
            outState.putInt("gameID", gameId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // Cancels a still-pending automatic guide and drops the user-info and achievement
        // listeners. They are added again only in onNetworkStateChanged, not in onResume. The
        // train tip is hidden here and reappears only while the counter is exactly 1.
        super.onPause();
        handler.removeCallbacks(guideRunnable);
        UserGameInfoManager.getInstance().removeListener(userInfoListener);
        AchievementManager.getInstance().removeListener(achievementListener);
        trainTips.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void closeActivity() {
        EventManager.getInstance().removeListener(eventListener);
        EventManager.getInstance().disconnect();
        UserGameInfoManager.getInstance().clearListeners();
        Runtime.getRuntime().gc();
        super.closeActivity();
    }

    /**
     * The dialog is created once and reused. Every time it is actually shown, not just the first,
     * the novice counter is incremented, so a manual open from the train button also advances it,
     * for example from 1 to 2.
     */
    private void showNoviceGuide() {
        if (noviceGuideDialog == null) {
            noviceGuideDialog = new NoviceGuideDialog(this);
        }
        if (!noviceGuideDialog.isShowing()) {
            noviceGuideDialog.show();
            // initView and setGameID run after show. Showing an already-visible dialog is skipped
            // entirely, counter update included.
            noviceGuideDialog.initView();
            noviceGuideDialog.setGameID(gameId);
            String preKey = gameId + "_novice";
            int value = SharedPreferenceUtils.getInt(this, preKey, 0);
            value += 1;
            SharedPreferenceUtils.setInt(this, preKey, value);
        }
    }

    @Override
    protected void initActionBar() {
        findViewById(R.id.game_lobby_tab_btn_rank).setOnClickListener(this);
        findViewById(R.id.game_lobby_tab_btn_achieve).setOnClickListener(this);
        findViewById(R.id.game_lobby_tab_btn_mall).setOnClickListener(this);
        findViewById(R.id.game_lobby_tab_btn_train).setOnClickListener(this);
        findViewById(R.id.game_lobby_btn_back).setOnClickListener(this);

        headerImage = (ImageView) findViewById(R.id.game_lobby_iv_header);

        userInfoView = (GameLobbyUserInfoView) findViewById(R.id.game_lobby_lyt_my_info);
        userInfoView.setAvatar(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
        userInfoView.setNickname(UserAccountManager.getAccountDirectory().getLoginUserNickName());

        trainTips = (TextView) findViewById(R.id.game_lobby_iv_train_tips);
        fieldRecyclerView = (RecyclerView) findViewById(R.id.game_lobby_viewpager);
        HorizontalWrapLayoutManager manager = new HorizontalWrapLayoutManager(this);
        fieldRecyclerView.setLayoutManager(manager);

        achieveTips = (ImageView) findViewById(R.id.game_lobby_iv_achieve_tips);

        startButton = (Button) findViewById(R.id.game_lobby_btn_start_rapidly);
        startButton.setOnClickListener(this);

        Button shareBtn = (Button) findViewById(R.id.game_loby_btn_share);
        // The share button is hidden for some channels but keeps its click listener.
        if(ChannelConfig.isShareHidden()){
            shareBtn.setVisibility(View.GONE);
        }
        shareBtn.setOnClickListener(this);

    }

    @Override
    protected void onNetworkStateChanged(boolean network) {
        super.onNetworkStateChanged(network);
        if (network) {
            LOGGER.d("handleNetworkChange mGameID = " + gameId);
            Game game = KoGameManager.getInstance().getGameById(gameId);
            if (game == null) {
                return;
            }
            if (UserAccountManager.getAccountDirectory().isLogin()) {
                UserGameInfoManager.getInstance().addListener(userInfoListener);
                if (achievementListener == null) {
                    achievementListener = new LobbyDataCallback(GameLobbyLandsActivity.this);
                }
                AchievementManager.getInstance().addListener(achievementListener);
                UserGameInfoManager.getInstance().setGameIdAndVersion(gameId, game.getVersionCode());
                UserGameInfoManager.getInstance().refreshCurrentUser();
                AchievementManager.getInstance().fetchMissionList(GameLobbyLandsActivity.this, gameId, game.getVersionCode());
                if (userInfoView != null) {
                    userInfoView.setAvatar(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
                    userInfoView.setNickname(UserAccountManager.getAccountDirectory().getLoginUserNickName());
                }
                if ((!EventManager.getInstance().connected)) {
                    // The loading view appears only if the connection is still down 300 ms later,
                    // so a fast connect shows no loading.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!EventManager.getInstance().connected) {
                                showShankLoading(false, null);
                            }
                        }
                    }, 300);
                    EventManager.getInstance().connect(getApplication(), game.getAppKey(),
                            UserAccountManager.getAccountDirectory().getLoginUserId(),
                            UserAccountManager.getAccountDirectory().getLoginUserToken(),
                            game.getOnlineType());
                    EventManager.getInstance().addListener(eventListener);
                    EventManager.getInstance().joinGame(gameId, game.getVersionCode());
                }
                EventManager.getInstance().addListener(eventListener);
                if (EventManager.getInstance().needReConnect) {
                    EventManager.getInstance().reconnect();
                }
            }
            // GameRequestCallback closes the lobby on any failure. On success it goes on to
            // request the field list.
            GameDataManager.getInstance().requestGameInfo(GameLobbyLandsActivity.this, gameId, game.getVersionCode(), new GameRequestCallback(this));
        }
    }

    @Override
    protected void onLoginSucceeded() {
        super.onLoginSucceeded();
        Game game = KoGameManager.getInstance().getGameById(gameId);
        if (game == null) {
            return;
        }
        UserGameInfoManager.getInstance().setGameIdAndVersion(gameId, game.getVersionCode());
        UserGameInfoManager.getInstance().refreshCurrentUser();
        AchievementManager.getInstance().fetchMissionList(GameLobbyLandsActivity.this, gameId, KoGameManager.getInstance().getGameById(gameId).getVersionCode());
        if ((!EventManager.getInstance().connected)) {
            EventManager.getInstance().connect(getApplication(), game.getAppKey(),
                    UserAccountManager.getAccountDirectory().getLoginUserId(),
                    UserAccountManager.getAccountDirectory().getLoginUserToken(),
                    game.getOnlineType());
            EventManager.getInstance().addListener(eventListener);
            EventManager.getInstance().joinGame(gameId, game.getVersionCode());
        }
        EventManager.getInstance().addListener(eventListener);
    }

    @Override
    public void onClick(View v) {
        // After closing, the method still looks up the game, but no later branch matches the back
        // button's id.
        if (v.getId() == R.id.game_lobby_btn_back) {
            closeActivity();
        }
        Game game = KoGameManager.getInstance().getGameById(gameId);
        if (game == null) {
            return;
        }
        if (v.getId() == R.id.game_lobby_tab_btn_rank) {
            GameRanksActivity.start(this, gameId, game.getVersionCode());
            StatsReporter.getInstance().reportClick(String.valueOf(gameId), "game_lobby_rank_btn");
        } else if (v.getId() == R.id.game_lobby_tab_btn_achieve) {
            AchievementActivity.start(this, gameId, game.getVersionCode());
            StatsReporter.getInstance().reportClick(String.valueOf(gameId), "game_lobby_achievement_btn");
        } else if (v.getId() == R.id.game_lobby_tab_btn_mall) {
            GameMallActivity.launch(this, gameId, 0);
            StatsReporter.getInstance().reportClick(String.valueOf(gameId), "game_lobby_mall_btn");
        } else if (v.getId() == R.id.game_lobby_tab_btn_train) {
            showNoviceGuide();
            StatsReporter.getInstance().reportClick("novice_guide_btn", String.valueOf(gameId));
            trainTips.setVisibility(View.GONE);
        } else if (v.getId() == R.id.game_lobby_btn_start_rapidly) {
            // Quick start picks the first field whose thresholds and costs are both empty. It
            // enters only while the event manager is connected, and it breaks after that first
            // candidate either way, so later free fields are never tried. With no candidate, or a
            // null list, nothing happens.
            if (fieldConfigs != null && fieldConfigs.size() > 0) {
                // enter the first field that has neither thresholds nor costs
                for (FieldConfig fieldConfig : fieldConfigs) {
                    // A null array and a zero-length array both count as "no requirement".
                    if ((fieldConfig.thresholds != null && fieldConfig.thresholds.length != 0) || (fieldConfig.costs != null && fieldConfig.costs.length != 0)) {
                        continue;
                    }
                    if (EventManager.getInstance().connected) {
                        // Online type 3 needs the field selected on the event manager before
                        // entering; other types go straight to enterGame.
                        if (game.getOnlineType() == 3) {
                            EventManager.getInstance().selectField(fieldConfig);
                        }
                        GamePropsActivtiy.enterGame(this, fieldConfig, userInfo, false);
                    }
                    break;
                }
            }
        } else if (v.getId() == R.id.game_loby_btn_share) {
            // Shares the last received online count, which is 0 if no matching result has arrived
            // yet.
            ShareLauncher.shareOnlineGame(this, gameId, "gamelobby", onlineNum);
        }

    }


    @Override
    protected void onDestroy() {
        // Unregisters from the same task instance activated in onCreate and resets
        // FieldInfoManager's shared state for the next lobby.
        EventBus.getInstance().unregisterListener(onlineNumberTask, onlinePeopleCallback);
        FieldInfoManager.getInstance().reset();
        onlinePeopleCallback = null;
        ToastUtils.cancelLastToast();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Copies each non-null PlayerInfo into the activity field and the user panel. A null info
     * leaves both unchanged.
     */
    private static final class UserInfoCallback implements UserGameInfoManager.UserGameInfoListener {

        private WeakReference<GameLobbyLandsActivity> activityRef;

        public UserInfoCallback(GameLobbyLandsActivity activity) {
            activityRef = new WeakReference<GameLobbyLandsActivity>(activity);
        }

        @Override
        public void onUserGameInfoChanged(PlayerInfo info) {
            if (activityRef != null && activityRef.get() != null) {
                GameLobbyLandsActivity activity = activityRef.get();
                if (info != null) {
                    activity.userInfo = info;
                    activity.userInfoView.setMMR(info.mmr.getValue());
                    // Grade info is looked up twice from the same experience value: once for the
                    // progress percent and once, via KOInteger.valueOf, for the level scale.
                    int mProgress = GameDataManager.getInstance().getGradeInfo(info.experience.getValue()).getPercent();
                    activity.userInfoView.setExperienceProgress(mProgress);
                    activity.userInfoView.setGoldNum(info.gold.getValue());
                    activity.userInfoView.setDiamondNum(info.diamond.getValue());
                    activity.userInfoView.setAvatarFrame(info.getTip(), info.flags);
                    PlatformConfig.ProgressPercent progressPercent = GameDataManager.getInstance().getGradeInfo(KOInteger.valueOf(info.experience));
                    activity.userInfoView.setLevel(progressPercent.scale);
                }
            }
        }
    }

    /**
     * Clears mission caches and toggles the achievement badge. Error code 15 from either failure
     * path opens KoTipsActivity and finishes the lobby; other codes are ignored.
     */
    private static final class LobbyDataCallback implements AchievementManager.AchievementListener {

        private WeakReference<GameLobbyLandsActivity> activityRef;

        public LobbyDataCallback(GameLobbyLandsActivity activity) {
            activityRef = new WeakReference<GameLobbyLandsActivity>(activity);
        }

        @Override
        public void onFailure(int errCode) {
            if (errCode == 15 && activityRef.get() != null) {
                KoTipsActivity.launch(activityRef.get());
                activityRef.get().finish();
            }
        }

        @Override
        public void onError(int errCode, String msg) {
            if (errCode == 15 && activityRef.get() != null) {
                KoTipsActivity.launch(activityRef.get());
                activityRef.get().finish();
            }
        }

        @Override
        public void onMissionsLoaded(MissionInfo[] missions) {
            if (missions != null && missions.length > 0) {
                for (MissionInfo mission : missions) {
                    MissionManager.getInstance().removeCachedMission(mission.codeId);
                }
                for (MissionInfo mission : missions) {
                    if (mission.stepStatus == 1) {
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        activityRef.get().achieveTips.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
            activityRef.get().achieveTips.setVisibility(View.GONE);
        }

        @Override
        public void onRewardsReceived(int errCode, List<MissionInfo.MissionReward> rewards, MissionInfo mission) {
        }
    }

    /**
     * Listens to EventManager connection and game events, closing the lobby on login failure or
     * timeout and launching or reporting games for online type 3.
     */
    private static final class GameLoginCallback extends EventManager.GameEventListenerBase {

        private WeakReference<GameLobbyLandsActivity> activityRef;

        public GameLoginCallback(GameLobbyLandsActivity activity) {
            activityRef = new WeakReference<GameLobbyLandsActivity>(activity);
        }

        @Override
        public void onGameReady() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            GameLobbyLandsActivity activity = activityRef.get();
            activity.hideShankLoading();
            int userId = UserAccountManager.getAccountDirectory().getLoginUserId();
            Game game = KoGameManager.getInstance().getGameById(activity.gameId);
            StatsReporter.getInstance().reportGameLaunch(userId, game.getID(), game.getVersionCode());
        }

        @Override
        public void onLoginFailed() {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().hideLoading();
                ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                activityRef.get().closeActivity();
            }
        }

        @Override
        public void onGameError(final int errCode) {
            if (activityRef != null) {
                GameLobbyLandsActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                if (errCode == 1606
                        || errCode == 1607) {
                    if (GameLobbyLandsActivity.isActivityOnTop(activityRef.get(), GameLobbyLandsActivity.class)) {
                        ToastUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.ko_game_lobby_tips_error));
                    }
                    activity.closeActivity();
                }
                if (errCode == 15) {
                    activity.onAccountError(16, "");
                }
            }
        }

        @Override
        public void onLoginTimeout() {
            LOGGER.w("onRspGameLoginTimeout");
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().hideLoading();
                ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                activityRef.get().closeActivity();
            }
        }

        @Override
        public void onGameLaunch(final long gameId, final long gameType, final long serverId) {
            if (activityRef != null && activityRef.get() != null) {
                Game game = KoGameManager.getInstance().getGameById((int) gameId);
                if (game == null) {
                    return;
                }
                if (game.getOnlineType() == 3) {
                    GameLauncher.launchGame(activityRef.get(), game, gameType, serverId, "GameLobbyLandsActivity");
                }
            }
        }

        @Override
        public void onUserReady() {
            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get().noviceGuideDialog != null) {
                    activityRef.get().noviceGuideDialog.dismiss();
                }
                Game game = KoGameManager.getInstance().getGameById(activityRef.get().gameId);
                if (game == null) {
                    return;
                }
                if (game.getOnlineType() == 3) {
                    com.calvilio.data.Result2[] users = {new com.calvilio.data.Result2()};
                    users[0].detail = UserAccountManager.getAccountDirectory().getLoginUserNickName();
                    users[0].timestamp = UserAccountManager.getAccountDirectory().getLoginUserId();
                    users[0].message = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();
                    users[0].finished = true;
                    try {
                        com.calvilio.listener.EngineProxy.Holder.INSTANCE.reportRoom(users, new com.calvilio.data.BarInfo[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Game-info reply handler. An error or a failure reply shows a toast and closes the lobby. A
     * success sets the MMR, gold and diamond icons where data exists, then requests the field
     * list, so fields load only after game info succeeds.
     */
    private static final class GameRequestCallback extends SimpleRequestCallback {

        private WeakReference<GameLobbyLandsActivity> activityRef;

        public GameRequestCallback(GameLobbyLandsActivity activity) {
            activityRef = new WeakReference<GameLobbyLandsActivity>(activity);
        }

        @Override
        public void onRequestError(int statusCode, String errMessage) {
            if (activityRef != null && activityRef.get() != null) {
                ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                activityRef.get().closeActivity();
            }
        }

        @Override
        public void onResponseSucceed(Object iKiwiEntry) {
            if (activityRef != null && activityRef.get() != null) {
                GameLobbyLandsActivity activity = activityRef.get();
                GameConfig.GameProperty gameProperty = GameDataManager.getInstance().getGameRewardForLevel(activity.gameId);
                if (gameProperty != null) {
                    activity.userInfoView.setMMRIcon(gameProperty.icon);
                }
                GameConfig.GameProduct product = GameDataManager.getInstance().getFirstProduct(activity.gameId);
                if (product != null) {
                    activity.userInfoView.setGoldIcon(product.icon);
                }
                if (GameDataManager.getInstance().arenaInfo != null) {
                    PlatformConfig.PlatformProduct platformProduct = GameDataManager.getInstance().arenaInfo.findDefaultProduct();
                    if (platformProduct != null) {
                        activity.userInfoView.setDiamondIcon(platformProduct.icon);
                    }
                }
                FieldInfoManager.getInstance().requestFieldInfo(activityRef.get(), activityRef.get().gameId, new FieldListCallback(activityRef.get()));
            }
        }

        @Override
        public void onResponseFailure(Object iKiwiEntry) {
            if (activityRef != null && activityRef.get() != null) {
                ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                activityRef.get().closeActivity();
            }
        }

    }

    /**
     * Builds the lobby's field list. A load is reported as a success even when the array is empty.
     * The list is built only when fields are non-empty and fieldConfigs is still null, so repeated
     * loads are ignored until onNewIntent clears it. An empty reply leaves the list null and quick
     * start inert.
     */
    private static final class FieldListCallback implements FieldInfoManager.FieldInfoCallback {

        private WeakReference<GameLobbyLandsActivity> activityRef;

        public FieldListCallback(GameLobbyLandsActivity activity) {
            activityRef = new WeakReference<GameLobbyLandsActivity>(activity);
        }

        @Override
        public void onFieldInfoLoaded(FieldConfig[] fields) {
            if (activityRef != null && activityRef.get() != null) {

                Game game = KoGameManager.getInstance().getGameById(activityRef.get().gameId);
                StatsReporter.getInstance().reportGameLoadResult(game, 0, "success");
                GameLobbyLandsActivity activity = activityRef.get();
                if (fields != null && fields.length > 0 && activity.fieldConfigs == null) {
                    activity.fieldConfigs = new ArrayList<FieldConfig>();
                    activity.fieldConfigs.addAll(Arrays.asList(fields));

                    // Races of type 2 are appended after the server fields as extra FieldConfig
                    // entries; other race types are skipped.
                    List<RaceDetail> raceDetailList = RaceManager.getInstance().getRacesByType(activity.gameId);
                    if (raceDetailList.size() > 0) {
                        for (RaceDetail race : raceDetailList) {
                            if (race.raceType == 2) {
                                FieldConfig fieldConfig = new FieldConfig();
                                fieldConfig.gameId = new KOInteger(activity.gameId);
                                fieldConfig.fieldId = new KOInteger(race.raceFieldId);
                                // The race id is stored in mode. The adapter's click handler
                                // treats mode > 0 as a race entry and opens BattleDetailActivity
                                // instead of entering a field.
                                fieldConfig.mode = race.raceId;
                                fieldConfig.fieldName = race.raceName;
                                fieldConfig.fieldCoverBig = race.raceFieldIcon;
                                activity.fieldConfigs.add(fieldConfig);
                            }
                        }
                    }

                    activity.fieldAdapter = new GameFieldAdapter(activity, activity.fieldConfigs);
                    activity.fieldRecyclerView.setAdapter(activity.fieldAdapter);

                    // Runs after the list is final, so the race entries are included. They have no
                    // thresholds or costs, so one can become the default when no server field
                    // qualifies.
                    activity.selectStartField();
                }

            }

        }

        @Override
        public void onFieldInfoFailed(int statusCode, String errMessage) {
            if (activityRef != null && activityRef.get() != null) {

                Game game = KoGameManager.getInstance().getGameById(activityRef.get().gameId);
                StatsReporter.getInstance().reportGameLoadResult(game, statusCode, errMessage);
                ToastUtils.showToast(activityRef.get().getApplicationContext(), activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                activityRef.get().closeActivity();
            }
        }
    }


    /**
     * Adapter over the same list object the activity holds, so both see the appended race entries.
     * Clicks are debounced per adapter instance.
     */
    private static final class GameFieldAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private long lastClickTime;
        private List<FieldConfig> fieldConfigs;
        private LayoutInflater inflater;
        private WeakReference<GameLobbyLandsActivity> activityRef;

        public GameFieldAdapter(GameLobbyLandsActivity activity, List<FieldConfig> fieldConfigs) {
            if (activity != null) {
                activityRef = new WeakReference<GameLobbyLandsActivity>(activity);
                this.inflater = LayoutInflater.from(activity);
            }
            if (fieldConfigs != null) {
                this.fieldConfigs = fieldConfigs;
            }
        }

        @Override
        public int getItemCount() {

            return fieldConfigs.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GameLobbyHolder viewHolder = (GameLobbyHolder) holder;
            FieldConfig fieldConfig = fieldConfigs.get(position);
            if (fieldConfig != null) {
                // Nulls fieldDesc on the shared config object itself, so the change also shows in
                // the activity's list.
                fieldConfig.fieldDesc = null;
            }
            viewHolder.bindEntry(fieldConfig, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.game_lobby_item, parent, false);
            GameLobbyHolder viewHolder = new GameLobbyHolder(view);
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() == null || !(v.getTag() instanceof GameLobbyHolder)) {
                return;
            }
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            GameLobbyHolder holder = (GameLobbyHolder) v.getTag();
            if (activityRef == null || activityRef.get() == null || fieldConfigs == null || fieldConfigs.size() <= 0) {
                return;
            }

            // The modulo keeps the index in range. With 3 fields, position 4 maps to index 1.
            FieldConfig fieldConfig = fieldConfigs.get(holder.position % fieldConfigs.size());
            if (fieldConfig != null && EventManager.getInstance().connected) {
                Game game = KoGameManager.getInstance().getGameById(fieldConfig.gameId.getValue());
                LOGGER.d("onClick " + game.getOnlineType());
                // For a race entry, any BattleDetailActivity already on the stack is finished
                // first, so only the newly started one remains.
                if (fieldConfig.mode > 0) {
                    ActivityStack activityStack = ActivityStack.getInstance();
                    String name = BattleDetailActivity.class.getName();
                    if (activityStack.getActivity(name) != null) {
                        activityStack.getActivity(name).finish();
                    }
                    BattleDetailActivity.start(activityRef.get(), game.getID(), fieldConfig.mode, "GameLobbyLandsActivity");
                } else if (EventManager.getInstance().connected) {
                    LOGGER.d("onClick " + game.getOnlineType());
                    if (game != null && game.getOnlineType() == 3) {
                        EventManager.getInstance().selectField(fieldConfig);
                    }
                    GamePropsActivtiy.enterGame(activityRef.get(), fieldConfig, activityRef.get().userInfo, false);
                }
            }
            // The click is reported with the field id even when the event manager is disconnected
            // and nothing was entered.
            String eventId = "game_lobby_field_list_index_" + fieldConfig.fieldId.getValue();
            String gameIdStr = String.valueOf(activityRef.get().gameId);
            StatsReporter.getInstance().reportClick(gameIdStr, eventId);
        }
    }

    /**
     * Uses the same free-field rule as quick start and stores the first match in
     * EventManager.selectedField. If no field qualifies, the previous selection is left unchanged.
     */
    private void selectStartField() {
        if (fieldConfigs != null && fieldConfigs.size() > 0) {
            // the first field that has neither thresholds nor costs becomes the selected one
            for (FieldConfig fieldConfig : fieldConfigs) {
                if ((fieldConfig.thresholds != null && fieldConfig.thresholds.length != 0) || (fieldConfig.costs != null && fieldConfig.costs.length != 0)) {
                    continue;
                }
                EventManager.getInstance().selectedField = fieldConfig;
                break;
            }
        }

    }
}
