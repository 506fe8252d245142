/*
 * Runs the lobby screen for one game, whose id comes from the launching intent or, failing that,
 * from saved state. The screen shows the player's stats, a looping carousel of rooms, and tabs
 * that open ranks, achievements, the mall and the novice guide. When the network connects with a
 * logged-in user, it registers listeners with the user-info, achievement and event managers,
 * starts the event session if needed, and requests game info. Success of that request chains into
 * a field-info request that fills the room pager. Callbacks reach the activity only through weak
 * references, and a per-game "_novice" counter in shared preferences paces the guide and the train
 * tip.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import cn.elreza.ko.common.Flags;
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
import cn.elreza.ko.mobile.mail.RaceManager;
import cn.elreza.ko.mobile.share.ShareLauncher;
import cn.elreza.ko.mobile.vo.MissionInfo;
import cn.elreza.ko.mobile.vo.RaceDetail;
import cn.elreza.ko.mobile.widgets.GalleryViewPager;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.UserInfoDialog;
import cn.elreza.ko.tv.dispatch.EventBus;
import cn.elreza.ko.tv.dispatch.ResultSource;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.ko.util.UIUtils;
import cn.elreza.tv.gamebox.KoTipsActivity;
import cn.elreza.widgets.GameLobbyUserInfoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameLobbyActivity extends KoCoreBaseActivity implements View.OnClickListener {
    private static final Logger LOGGER = Logger.getLogger(GameLobbyActivity.class);
    /**
     * Registered with UserGameInfoManager each time the network connects and removed in onPause,
     * so stat updates reach the header only while the lobby is in the foreground.
     */
    private PlayerInfoCallback networkListener;
    /**
     * Null until GameLoadCallback receives a non-empty field array. selectFreeField and the
     * initial pager position read this array, not the merged list that also holds race entries.
     */
    private FieldConfig[] rooms;
    /**
     * Event-session listener for login, match and game-ready events. It is created in onCreate and
     * added wherever the session is started.
     */
    private EventManager.GameEventListenerBase loginListener;
    /**
     * Created lazily on the first connected network event, so it is still null if onPause runs
     * before that.
     */
    private TipsCallback tipsListener;
    /**
     * Latest player info pushed by PlayerInfoCallback and handed to GamePropsActivtiy when a room
     * is entered. It stays null until the first update arrives.
     */
    private PlayerInfo userInfo;
    /**
     * Created in onCreate after handleIntent. showGuideTask is built earlier but is only posted
     * from onResume, once this handler exists.
     */
    private Handler mainHandler;
    private TextView shareButton;
    /**
     * Activated on the EventBus in onCreate and used as the key for registering and unregistering
     * onlinePeopleCallback.
     */
    private OnlineNumberTask receiver;
    private OnlinePeopleCallback onlinePeopleCallback;
    private NoviceGuideDialog noviceGuideDialog;
    /**
     * Opens the novice guide. onResume posts it with a delay, and onPause removes it so the guide
     * cannot open after the lobby leaves the foreground.
     */
    private Runnable showGuideTask;
    private ImageView headerImage;
    private GameLobbyUserInfoView userInfoView;
    private RoomPagerAdapter pagerAdapter;
    GalleryViewPager viewPager;
    TextView roomDescribe;
    private ImageView achieveTips;
    private TextView trainTips;
    /**
     * -1 means no id was found, which makes handleIntent toast and finish. onSaveInstanceState
     * also skips 0.
     */
    int gameId;
    /**
     * Last online count for this game from OnlinePeopleCallback. The share button reads it at
     * click time.
     */
    int onlineNum = 0;

    /**
     * Resolves the game id and wires the header views. Any failure shows the error toast, finishes
     * the activity and returns before any view is touched. It is called from onCreate with the
     * saved bundle and from onNewIntent with null.
     */
    private void handleIntent(Intent intent, Bundle icicle) {
        this.showGuideTask = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                GameLobbyActivity.this.showNoviceGuide();
            }
        };
        if (intent != null) {
            // getIntExtra returns -1 when the extra is missing, which is the same sentinel the
            // checks below use.
            this.gameId = intent.getIntExtra("gameID", -1);
        }
        // The saved bundle is consulted only when the intent gave no id. On a restored activity
        // that is how the id survives.
        if (icicle != null && this.gameId == -1) {
            this.gameId = icicle.getInt("gameID", -1);
        }
        if (this.gameId == -1) {
            ToastUtils.showToast(this, getResources().getString(R.string.ko_game_lobby_tips_error));
            LOGGER.w("Can't get game id.");
            finish();
            return;
        }
        Game game = KoGameManager.getInstance().getGameById(this.gameId);
        // The preference flag keyed by the game id is written before the null-game check, so it is
        // set even when the lookup then fails.
        SharedPreferenceUtils.setBoolean(this, String.valueOf(this.gameId), true);
        if (game == null) {
            ToastUtils.showToast(this, getResources().getString(R.string.ko_game_lobby_tips_error));
            LOGGER.w("There is no game object exist with id " + this.gameId);
            finish();
            return;
        }
        game.hasLauncher = true;
        // With no logged-in user the loading spinner stays up. LoginCallback.onLoginSucceed hides
        // it once the event session logs in.
        if (UserAccountManager.getAccountDirectory().isLogin()) {
            UserGameInfoManager.getInstance().setGameIdAndVersion(this.gameId, game.getVersionCode());
        } else {
            showShankLoading(false, null);
        }
        // The game is looked up again here, and it is known non-null from the check above.
        this.actionBarView.setActionBarTitle(KoGameManager.getInstance().getGameById(this.gameId).getName());
        this.userInfoView.setRechargeVisible(this.gameId, true);
        ImageUtils.getInstance().showImage(KoGameManager.getInstance().getGameById(this.gameId).getLobbyBg(), this.headerImage);
        // Reads gameId and onlineNum when clicked rather than when wired, so the share carries the
        // latest online count.
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                ShareLauncher.shareOnlineGame(GameLobbyActivity.this, GameLobbyActivity.this.gameId, "gamelobby", GameLobbyActivity.this.onlineNum);
            }
        });
        this.userInfoView.setAvatarOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                UserInfoDialog.newInstance(GameLobbyActivity.this.gameId, UserAccountManager.getAccountDirectory().getLoginUserId(), UserAccountManager.getAccountDirectory().getLoginUserNickName(), UserAccountManager.getAccountDirectory().getLoginUserHeardUrl(), UserAccountManager.getAccountDirectory().getLoginUserLocation()).show(GameLobbyActivity.this.getFragmentManager(), "GameLobbyActivity");
                StatsReporter.getInstance().reportClick(String.valueOf(GameLobbyActivity.this.gameId), "game_lobby_user_icon");
            }
        });
        this.userInfoView.setChargeEvent(new GameLobbyUserInfoView.IChargeEvent() {
            @Override // cn.elreza.widgets.GameLobbyUserInfoView.IChargeEvent
            public final void onEvent(int chargeType) {
                String gameID = String.valueOf(GameLobbyActivity.this.gameId);
                if (chargeType == 0) {
                    StatsReporter.getInstance().reportClick(gameID, "game_lobby_add_currency_btn");
                } else if (chargeType == 1) {
                    StatsReporter.getInstance().reportClick(gameID, "game_lobby_add_diamonds_btn");
                }
            }
        });
    }

    /**
     * Entry point for other screens. The lobby is started only after a network check, an existing
     * login and a successful auto-login. With no network it shows a toast, and when logged out it
     * calls showTips(0).
     */
    public static void startLobby(final KoCoreBaseActivity activity, final int gameId) {
        if (NetWorkManager.getInstance().hasNetwork()) {
            if (UserAccountManager.getAccountDirectory().isLogin()) {
                activity.showShankLoading(false, activity.getString(R.string.ko_game_starting_tips));
                activity.autoLoginWithCallback(new KoCoreBaseActivity.LoginResultListener(activity) {
                    @Override // cn.elreza.ko.tv.app.KoCoreBaseActivity.LoginResultListener
                    public final void onAccountOperateResult(int errorCode, String msg) {
                        // A non-zero errorCode goes to onAccountError and no lobby is started.
                        // Either way the loading started above is hidden on the line after the
                        // branch.
                        if (errorCode != 0) {
                            activity.onAccountError(errorCode, msg);
                        } else {
                            Intent intent = new Intent(activity, GameLobbyActivity.class);
                            intent.putExtra("gameID", gameId);
                            activity.startActivity(intent);
                            // finishOthers is called once with each lobby class name, portrait and
                            // landscape, after the new lobby has been started.
                            ActivityStack.getInstance().finishOthers(GameLobbyActivity.class.getName());
                            ActivityStack.getInstance().finishOthers(GameLobbyLandsActivity.class.getName());
                        }
                        activity.hideShankLoading();
                    }
                });
                return;
            } else {
                activity.showTips(0);
                return;
            }
        }
        ToastUtils.showToast(activity, activity.getString(R.string.ko_network_connect_fail));
    }

    /**
     * Reuses one dialog per activity. A call while the dialog is already showing does nothing, so
     * the counter cannot be bumped twice for one display.
     */
    private void showNoviceGuide() {
        if (this.noviceGuideDialog == null) {
            this.noviceGuideDialog = new NoviceGuideDialog(this);
        }
        if (!this.noviceGuideDialog.isShowing()) {
            this.noviceGuideDialog.show();
            // initView runs after show(), and the game id is set after that.
            this.noviceGuideDialog.initView();
            this.noviceGuideDialog.setGameID(this.gameId);
            String key = this.gameId + "_novice";
            // Each display raises the "_novice" counter by one, for example from 0 to 1 on a first
            // automatic display. onResume and onWindowFocusChanged read the counter to decide on
            // the train tip.
            SharedPreferenceUtils.setInt(this, key, SharedPreferenceUtils.getInt(this, key, 0) + 1);
        }
    }

    /**
     * Marks the first room that has neither thresholds nor costs as the event manager's selected
     * field, treating null and empty arrays alike. Example: rooms A with costs, B with nothing, C
     * with nothing, so B is selected. If rooms is null, empty or has no such field, selectedField
     * is left as it was.
     */
    private void selectFreeField() {
        FieldConfig field;
        if (this.rooms != null && this.rooms.length > 0) {
            int length = this.rooms.length;
            for (int i = 0; i < length; i++) {
                field = this.rooms[i];
                if ((field.thresholds == null || field.thresholds.length == 0) && (field.costs == null || field.costs.length == 0)) {
                    EventManager.getInstance().selectedField = field;
                    return;
                }
            }
        }
    }

    @Override // cn.elreza.ko.tv.app.KoCoreBaseActivity
    protected final void onNetworkStateChanged(boolean connected) {
        super.onNetworkStateChanged(connected);
        if (connected) {
            Game game = KoGameManager.getInstance().getGameById(this.gameId);
            if (game != null && UserAccountManager.getAccountDirectory().isLogin()) {
                UserGameInfoManager.getInstance().addListener(this.networkListener);
                if (this.tipsListener == null) {
                    this.tipsListener = new TipsCallback(this);
                }
                AchievementManager.getInstance().addListener(this.tipsListener);
                UserGameInfoManager.getInstance().setGameIdAndVersion(this.gameId, game.getVersionCode());
                // The id and version are set first so the refresh and the mission fetch target
                // this game.
                UserGameInfoManager.getInstance().refreshCurrentUser();
                AchievementManager.getInstance().fetchMissionList(this, this.gameId, game.getVersionCode());
                this.userInfoView.setAvatar(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
                this.userInfoView.setNickname(UserAccountManager.getAccountDirectory().getLoginUserNickName());
                // The spinner is posted 300 ms late and shown only if the session is still not
                // connected by then. A connection that completes quickly therefore never shows it.
                if (!EventManager.getInstance().connected) {
                    this.mainHandler.postDelayed(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            if (!EventManager.getInstance().connected) {
                                GameLobbyActivity.this.showShankLoading(false, null);
                            }
                        }
                    }, 300L);
                    EventManager.getInstance().init(getApplication(), game.getAppKey(), UserAccountManager.getAccountDirectory().getLoginUserId(), UserAccountManager.getAccountDirectory().getLoginUserToken(), game.getOnlineType());
                    EventManager.getInstance().addListener(this.loginListener);
                    EventManager.getInstance().setGame(this.gameId, game.getVersionCode());
                }
                EventManager.getInstance().addListener(this.loginListener);
                // Events queued while the session was down are flushed once the session is up
                // again.
                if (EventManager.getInstance().syncPending) {
                    EventManager.getInstance().syncPendingEvents();
                }
            }
            if (game != null) {
                // Game info must load before fields. GameInfoRequestCallback starts the field
                // request only on success, and any failure closes the lobby.
                GameDataManager.getInstance().requestGameInfo(this, this.gameId, game.getVersionCode(), new GameInfoRequestCallback(this));
            }
        }
    }

    /**
     * Full teardown used by back and by every fatal callback. It releases the whole event session,
     * clears all user-game-info listeners, unregisters the online-count listener and resets field
     * info before the base close.
     */
    @Override // cn.elreza.ko.tv.app.KoCoreBaseActivity
    public final void closeActivity() {
        EventManager.getInstance().removeListener(this.loginListener);
        EventManager.getInstance().release();
        UserGameInfoManager.getInstance().clearListeners();
        EventBus.getInstance().unregisterListener(this.receiver, this.onlinePeopleCallback);
        FieldInfoManager.getInstance().reset();
        this.onlinePeopleCallback = null;
        Runtime.getRuntime().gc();
        super.closeActivity();
    }

    /**
     * onCreate calls this before handleIntent, so userInfoView, headerImage and shareButton are
     * bound before handleIntent uses them.
     */
    @Override // cn.elreza.ko.tv.app.KoCoreBaseActivity
    protected final void initActionBar() {
        super.initActionBar();
        this.actionBarView.setBackButtonListener(true, this);
        this.actionBarView.setActionBarTitleStyle(R.style.FeatherTextStyle);
        findViewById(R.id.game_lobby_tab_btn_rank).setOnClickListener(this);
        findViewById(R.id.game_lobby_tab_btn_achieve).setOnClickListener(this);
        findViewById(R.id.game_lobby_tab_btn_mall).setOnClickListener(this);
        findViewById(R.id.game_lobby_tab_btn_train).setOnClickListener(this);
        this.headerImage = (ImageView) findViewById(R.id.game_lobby_iv_header);
        this.userInfoView = (GameLobbyUserInfoView) findViewById(R.id.game_lobby_lyt_my_info);
        this.userInfoView.setAvatar(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
        this.userInfoView.setNickname(UserAccountManager.getAccountDirectory().getLoginUserNickName());
        this.trainTips = (TextView) findViewById(R.id.game_lobby_iv_train_tips);
        this.viewPager = (GalleryViewPager) findViewById(R.id.game_lobby_viewpager);
        // Touches anywhere in the rooms area are forwarded to the pager, so a swipe beside the
        // visible page still moves the carousel.
        findViewById(R.id.game_lobby_lyt_rooms).setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public final boolean onTouch(View v, MotionEvent ev) {
                return GameLobbyActivity.this.viewPager.dispatchTouchEvent(ev);
            }
        });
        this.viewPager.setPageTransformer(true, new GalleryViewPager.ScalePageTransformer());
        this.roomDescribe = (TextView) findViewById(R.id.game_lobby_tv_room_describe);
        this.achieveTips = (ImageView) findViewById(R.id.game_lobby_iv_achieve_tips);
        this.shareButton = (TextView) findViewById(R.id.game_loby_tv_share);
        // Under this flag state the share entry is removed from layout entirely.
        if (Flags.State.isState8()) {
            this.shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the event session only if it is not already connected, and returns without waiting.
     * RoomPagerAdapter.onClick checks connected again right after calling this.
     */
    public final void ensureLogin() {
        Game game = KoGameManager.getInstance().getGameById(this.gameId);
        if (!EventManager.getInstance().connected) {
            EventManager.getInstance().init(getApplication(), game.getAppKey(), UserAccountManager.getAccountDirectory().getLoginUserId(), UserAccountManager.getAccountDirectory().getLoginUserToken(), game.getOnlineType());
            EventManager.getInstance().addListener(this.loginListener);
            EventManager.getInstance().setGame(this.gameId, game.getVersionCode());
        }
    }

    @Override // cn.elreza.ko.tv.app.KoCoreBaseActivity
    protected final void onLoginSucceeded() {
        super.onLoginSucceeded();
        Game game = KoGameManager.getInstance().getGameById(this.gameId);
        if (game != null) {
            UserGameInfoManager.getInstance().setGameIdAndVersion(this.gameId, game.getVersionCode());
            UserGameInfoManager.getInstance().refreshCurrentUser();
            AchievementManager.getInstance().fetchMissionList(this, this.gameId, KoGameManager.getInstance().getGameById(this.gameId).getVersionCode());
            if (!EventManager.getInstance().connected) {
                EventManager.getInstance().init(getApplication(), game.getAppKey(), UserAccountManager.getAccountDirectory().getLoginUserId(), UserAccountManager.getAccountDirectory().getLoginUserToken(), game.getOnlineType());
                EventManager.getInstance().addListener(this.loginListener);
                EventManager.getInstance().setGame(this.gameId, game.getVersionCode());
            }
            EventManager.getInstance().addListener(this.loginListener);
        }
    }

    /**
     * Back goes through closeActivity, so it gets the same session release and listener cleanup as
     * the error paths.
     */
    @Override // android.app.Activity
    public void onBackPressed() {
        closeActivity();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Tab clicks do nothing when the game cannot be found.
        Game game = KoGameManager.getInstance().getGameById(this.gameId);
        if (game != null) {
            if (v.getId() == R.id.game_lobby_tab_btn_rank) {
                GameRanksActivity.start(this, this.gameId, game.getVersionCode());
                StatsReporter.getInstance().reportClick(String.valueOf(this.gameId), "game_lobby_rank_btn");
            } else if (v.getId() == R.id.game_lobby_tab_btn_achieve) {
                AchievementActivity.start(this, this.gameId, game.getVersionCode());
                StatsReporter.getInstance().reportClick(String.valueOf(this.gameId), "game_lobby_achievement_btn");
            } else if (v.getId() == R.id.game_lobby_tab_btn_mall) {
                GameMallActivity.launch(this, this.gameId, 0);
                StatsReporter.getInstance().reportClick(String.valueOf(this.gameId), "game_lobby_mall_btn");
            } else if (v.getId() == R.id.game_lobby_tab_btn_train) {
                showNoviceGuide();
                StatsReporter.getInstance().reportClick("novice_guide_btn", String.valueOf(this.gameId));
                // Opening the guide from the tab also hides the train tip that points at it.
                this.trainTips.setVisibility(View.GONE);
            }
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and action bar come before handleIntent because handleIntent writes into the
        // views bound there.
        setContentView(R.layout.activity_game_lobby);
        initActionBar();
        // handleIntent may call finish(). The listeners and EventBus registration below are still
        // created, and onDestroy undoes them.
        handleIntent(getIntent(), savedInstanceState);
        this.mainHandler = new Handler();
        this.networkListener = new PlayerInfoCallback(this);
        this.loginListener = new LoginCallback(this);
        this.receiver = new OnlineNumberTask(this);
        // The task is activated before the callback is registered against it.
        EventBus.getInstance().activate(this.receiver);
        this.onlinePeopleCallback = new OnlinePeopleCallback(this);
        EventBus.getInstance().registerListener(this.receiver, this.onlinePeopleCallback);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // Unlike closeActivity, this removes only this activity's login listener and does not
        // release the event session.
        EventManager.getInstance().removeListener(this.loginListener);
        EventBus.getInstance().unregisterListener(this.receiver, this.onlinePeopleCallback);
        FieldInfoManager.getInstance().reset();
        this.onlinePeopleCallback = null;
        ToastUtils.cancelLastToast();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override // android.app.Activity
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Marks the event session as disconnected so the next connect, login or room click starts
        // it again for the game in the new intent.
        EventManager.getInstance().connected = false;
        // A null bundle means only the new intent's extra counts, and a missing extra leads to the
        // -1 error path.
        handleIntent(intent, null);
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        // Cancels a pending automatic guide so it cannot open over another screen.
        this.mainHandler.removeCallbacks(this.showGuideTask);
        UserGameInfoManager.getInstance().removeListener(this.networkListener);
        AchievementManager.getInstance().removeListener(this.tipsListener);
        this.trainTips.setVisibility(View.GONE);
    }

    @Override // android.app.Activity
    protected void onRestart() {
        super.onRestart();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        // Per-game guide counter: 0 means the guide was never shown, and showNoviceGuide raises
        // it on each display. Example: on a first visit the count is 0, so the guide opens after
        // 1000 ms and the count becomes 1. On the next resume the train tip appears and the count
        // becomes 2, and after that neither happens.
        String key = this.gameId + "_novice";
        int count = SharedPreferenceUtils.getInt(this, key, 0);
        // The counter is raised only when showNoviceGuide actually runs. If the lobby pauses
        // within 1000 ms, the task is removed and the count stays 0, so the guide is scheduled
        // again on the next resume.
        if (count == 0) {
            this.mainHandler.postDelayed(this.showGuideTask, 1000L);
            StatsReporter.getInstance().reportEvent("auto_show_novice_guide_dialog", String.valueOf(this.gameId));
        } else if (count == 1) {
            this.trainTips.setVisibility(View.VISIBLE);
            SharedPreferenceUtils.setInt(this, key, count + 1);
        }
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle outState) {
        // Only a usable id is saved. Without it, a restored activity finds no id in the bundle and
        // takes the error path.
        if (this.gameId != 0 && this.gameId != -1) {
            outState.putInt("gameID", this.gameId);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Mirrors the count==1 step in onResume, so the train tip can appear in the same visit. For
     * example, after the guide closes the count is 1, the window regains focus, the tip shows and
     * the count becomes 2.
     */
    @Override // android.app.Activity, android.view.Window.Callback
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            String key = this.gameId + "_novice";
            int count = SharedPreferenceUtils.getInt(this, key, 0);
            if (count == 1) {
                this.trainTips.setVisibility(View.VISIBLE);
                SharedPreferenceUtils.setInt(this, key, count + 1);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Copies each non-null PlayerInfo update into the header. It keeps the info on the activity
     * for room entry and sets rating, experience progress, gold, diamonds, avatar frame and level.
     * A null update changes nothing.
     */
    private static final class PlayerInfoCallback implements UserGameInfoManager.UserGameInfoListener {
        private WeakReference<GameLobbyActivity> activityRef;

        public PlayerInfoCallback(GameLobbyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override // cn.elreza.ko.api.UserGameInfoManager.UserGameInfoListener
        public final void onUserGameInfoChanged(PlayerInfo userInfo) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                GameLobbyActivity activity = this.activityRef.get();
                if (userInfo != null) {
                    activity.userInfo = userInfo;
                    activity.userInfoView.setMMR(userInfo.mmr.getValue());
                    // The progress bar takes the percent from the grade entry for the raw
                    // experience value.
                    int progress = GameDataManager.getInstance().getGradeInfo(userInfo.experience.getValue()).getPercent();
                    activity.userInfoView.setExperienceProgress(progress);
                    activity.userInfoView.setGoldNum(userInfo.gold.getValue());
                    activity.userInfoView.setDiamondNum(userInfo.diamond.getValue());
                    activity.userInfoView.setAvatarFrame(userInfo.getTip(), userInfo.flags);
                    // The level comes from the scale field of a grade lookup on the same
                    // experience, here passed through KOInteger.valueOf.
                    PlatformConfig.ProgressPercent progressPercent = GameDataManager.getInstance().getGradeInfo(KOInteger.valueOf(userInfo.experience));
                    activity.userInfoView.setLevel(progressPercent.scale);
                }
            }
        }
    }

    /**
     * Handles the game-info request. An error or failed response toasts and closes the lobby.
     * Success sets the header icons and starts the field request.
     */
    private static final class GameInfoRequestCallback extends SimpleRequestCallback {
        private WeakReference<GameLobbyActivity> activityRef;

        public GameInfoRequestCallback(GameLobbyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onRequestError(int errorCode, String errorMsg) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                ToastUtils.showToast(this.activityRef.get().getApplicationContext(), this.activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                this.activityRef.get().closeActivity();
            }
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onResponseFailure(Object arg) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                ToastUtils.showToast(this.activityRef.get().getApplicationContext(), this.activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                this.activityRef.get().closeActivity();
            }
        }

        @Override // cn.elreza.ko.net.SimpleRequestCallback
        public final void onResponseSucceed(Object playerInfo) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                GameLobbyActivity activity = this.activityRef.get();
                // Each icon is set only when its config is found. Missing config leaves the
                // widget's current icon in place.
                GameConfig.GameProperty gameProperty = GameDataManager.getInstance().getGameRewardForLevel(activity.gameId);
                if (gameProperty != null) {
                    activity.userInfoView.setMMRIcon(gameProperty.icon);
                }
                GameConfig.GameProduct gameProduct = GameDataManager.getInstance().getFirstProduct(activity.gameId);
                if (gameProduct != null) {
                    activity.userInfoView.setGoldIcon(gameProduct.icon);
                }
                if (GameDataManager.getInstance().arenaInfo != null) {
                    PlatformConfig.PlatformProduct product = GameDataManager.getInstance().arenaInfo.findDefaultProduct();
                    if (product != null) {
                        activity.userInfoView.setDiamondIcon(product.icon);
                    }
                }
                // Field loading starts only from here, so the room pager is filled only after game
                // info has succeeded.
                FieldInfoManager.getInstance().requestFieldInfo(activity, activity.gameId, new GameLoadCallback(activity));
            }
        }
    }

    /**
     * Turns loaded fields into the pager. A failure is reported with its code and message, then
     * toasts and closes the lobby.
     */
    private static final class GameLoadCallback implements FieldInfoManager.FieldInfoCallback {
        private WeakReference<GameLobbyActivity> activityRef;

        public GameLoadCallback(GameLobbyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override // cn.elreza.ko.api.FieldInfoManager.FieldInfoCallback
        public final void onFieldInfoFailed(int errorCode, String errorMsg) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                Game game = KoGameManager.getInstance().getGameById(this.activityRef.get().gameId);
                StatsReporter.getInstance().reportFieldLoad(game, errorCode, errorMsg);
                ToastUtils.showToast(this.activityRef.get().getApplicationContext(), this.activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                this.activityRef.get().closeActivity();
            }
        }

        @Override // cn.elreza.ko.api.FieldInfoManager.FieldInfoCallback
        public final void onFieldInfoLoaded(FieldConfig[] rooms) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                Game game = KoGameManager.getInstance().getGameById(this.activityRef.get().gameId);
                // Success is reported before the array is checked, so a null or empty array counts
                // as loaded while leaving the pager empty.
                StatsReporter.getInstance().reportFieldLoad(game, 0, "success");
                GameLobbyActivity activity = this.activityRef.get();
                if (rooms != null && rooms.length > 0) {
                    activity.rooms = rooms;
                    // The pager list holds the fields in order, followed by any type-2 races
                    // converted to FieldConfig. descArray is built in the same order, so index i
                    // of one describes index i of the other.
                    List<FieldConfig> lists = new ArrayList<>();
                    for (FieldConfig field : rooms) {
                        lists.add(field);
                    }
                    final ArrayList<String> descArray = new ArrayList<>();
                    if (activity.rooms != null && activity.rooms.length > 0) {
                        for (int i = 0; i < activity.rooms.length; i++) {
                            descArray.add(activity.rooms[i].fieldDesc);
                        }
                    }
                    List<RaceDetail> races = RaceManager.getInstance().getRacesByType(activity.gameId);
                    if (races.size() > 0) {
                        for (RaceDetail race : races) {
                            if (race.raceType == 2) {
                                FieldConfig field2 = new FieldConfig();
                                field2.gameId = new KOInteger(activity.gameId);
                                field2.fieldId = new KOInteger(race.raceFieldId);
                                // A race entry keeps its race id in mode. RoomPagerAdapter.onClick
                                // sends entries whose mode is above zero to the battle detail
                                // screen instead of entering a room.
                                field2.mode = race.raceId;
                                field2.fieldName = race.raceName;
                                field2.fieldCoverBig = race.raceFieldIcon;
                                field2.costs = race.raceFieldCost;
                                field2.thresholds = race.raceFieldThreshold;
                                lists.add(field2);
                                descArray.add(race.raceFieldDesc);
                            }
                        }
                    }
                    activity.pagerAdapter = new RoomPagerAdapter(activity);
                    activity.pagerAdapter.setRooms(lists);
                    activity.viewPager.setAdapter(activity.pagerAdapter);
                    // Starting far from zero lets the carousel scroll both ways within getCount's
                    // 10000 pages. Example: 3 fields give position 300, and 300 % 3 = 0, so the
                    // first field is centered.
                    final int position = activity.rooms.length * 100;
                    activity.viewPager.setCurrentItem(position, true);
                    // Keeping two pages on each side alive means at most five pages are attached
                    // at once, which the adapter's view pool is sized for.
                    activity.viewPager.setOffscreenPageLimit(2);
                    activity.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override // android.support.v4.view.ViewPager.OnPageChangeListener
                        public final void onPageScrollStateChanged(int state) {
                        }

                        @Override // android.support.v4.view.ViewPager.OnPageChangeListener
                        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            if (descArray.size() != 0) {
                                // This fires during dragging with the leftmost visible page index,
                                // so the description changes as soon as a neighbor slides in. The
                                // index wraps the same way as the adapter's room lookup.
                                activity.roomDescribe.setText((CharSequence) descArray.get(position % descArray.size()));
                            }
                        }

                        @Override // android.support.v4.view.ViewPager.OnPageChangeListener
                        public final void onPageSelected(int position) {
                        }
                    });
                    // Seeds the description for the starting page before any scroll event has
                    // fired.
                    activity.roomDescribe.setText(rooms[position % rooms.length].fieldDesc);
                    activity.mainHandler.postDelayed(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            // After 10 ms the pager animates forward by one full lap of fields.
                            // Example: 3 fields move it from 300 to 303, and 303 % 3 = 0 is the
                            // same field.
                            activity.viewPager.setCurrentItem(rooms.length + position, true);
                        }
                    }, 10L);
                    // The free field is chosen from the plain field array once it is known.
                    activity.selectFreeField();
                }
            }
        }
    }

    /**
     * Stores this game's online count from EventBus results. The result is cast to a JackpotResult
     * array, and a null array is ignored. If several entries match the game id, the last one wins.
     */
    private static final class OnlinePeopleCallback extends EventBus.Listener {
        private WeakReference<GameLobbyActivity> activityRef;

        public OnlinePeopleCallback(GameLobbyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override // cn.elreza.ko.tv.dispatch.EventBus.Listener
        public final void onData(Class<? extends ResultSource> cla, Object result) {
            GameLobbyActivity activity = this.activityRef.get();
            if (activity != null) {
                JackpotResult[] arr = (JackpotResult[]) result;
                if (arr != null) {
                    for (JackpotResult obj : arr) {
                        if (obj.gameId == activity.gameId) {
                            activity.onlineNum = obj.number;
                        }
                    }
                }
            }
        }
    }

    /**
     * Event-session callbacks. Timeout, failure and errors 1606 or 1607 close the lobby, success
     * hides the spinner, and game-ready dismisses the guide.
     */
    private static final class LoginCallback extends EventManager.GameEventListenerBase {
        private WeakReference<GameLobbyActivity> activityRef;

        public LoginCallback(GameLobbyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override // cn.elreza.ko.api.EventManager.GameEventListenerBase
        public final void onLoginTimeout() {
            GameLobbyActivity.LOGGER.w("onRspGameLoginTimeout");
            if (this.activityRef != null && this.activityRef.get() != null) {
                // Hides the loading state and toasts before closing, so the user sees the error
                // after the lobby is gone.
                this.activityRef.get().hideLoading();
                ToastUtils.showToast(this.activityRef.get().getApplicationContext(), this.activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                this.activityRef.get().closeActivity();
            }
        }

        @Override // cn.elreza.ko.api.EventManager.GameEventListenerBase
        public final void onLoginError(int code) {
            if (this.activityRef != null) {
                GameLobbyActivity activity = this.activityRef.get();
                if (activity != null) {
                    // For these two codes the toast is shown only when this lobby is the top
                    // activity, but the lobby closes either way.
                    if (code == 1606 || code == 1607) {
                        if (GameLobbyActivity.isActivityOnTop(this.activityRef.get(), GameLobbyActivity.class)) {
                            ToastUtils.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.ko_game_lobby_tips_error));
                        }
                        activity.closeActivity();
                    }
                    // Code 15 is passed on as account error 16. Codes other than 15, 1606 and 1607
                    // are ignored.
                    if (code == 15) {
                        activity.onAccountError(16, "");
                    }
                }
            }
        }

        @Override // cn.elreza.ko.api.EventManager.GameEventListenerBase
        public final void onMatchFound(long joinTimeStamp, long playerID, long userID) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                Game game = KoGameManager.getInstance().getGameById((int) joinTimeStamp);
                // The game is launched directly only for online type 3. Other online types ignore
                // a found match here.
                if (game != null && game.getOnlineType() == 3) {
                    GameLauncher.launchGame(this.activityRef.get(), game, playerID, userID, "GameLobbyActivity");
                }
            }
        }

        @Override // cn.elreza.ko.api.EventManager.GameEventListenerBase
        public final void onLoginSucceed() {
            if (this.activityRef != null && this.activityRef.get() != null) {
                GameLobbyActivity activity = this.activityRef.get();
                // Hides the spinner raised by handleIntent or by the delayed post in
                // onNetworkStateChanged.
                activity.hideShankLoading();
                String uid = String.valueOf(UserAccountManager.getAccountDirectory().getLoginUserId());
                Game game = KoGameManager.getInstance().getGameById(activity.gameId);
                if (game != null) {
                    // The login user id is turned into a string and parsed back to an int for the
                    // report.
                    StatsReporter.getInstance().reportGameStart(Integer.parseInt(uid), game.getID(), game.getVersionCode());
                }
            }
        }

        @Override // cn.elreza.ko.api.EventManager.GameEventListenerBase
        public final void onLoginFailed() {
            if (this.activityRef != null && this.activityRef.get() != null) {
                this.activityRef.get().hideLoading();
                ToastUtils.showToast(this.activityRef.get().getApplicationContext(), this.activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                this.activityRef.get().closeActivity();
            }
        }

        @Override // cn.elreza.ko.api.EventManager.GameEventListenerBase
        public final void onGameReady() {
            if (this.activityRef != null && this.activityRef.get() != null) {
                // A guide left open would cover the game, so it is dismissed first.
                if (this.activityRef.get().noviceGuideDialog != null) {
                    this.activityRef.get().noviceGuideDialog.dismiss();
                }
                Game game = KoGameManager.getInstance().getGameById(this.activityRef.get().gameId);
                if (game != null && game.getOnlineType() == 3) {
                    // For online type 3, a one-element result is built with the user's nickname,
                    // id and avatar URL, marked finished, and reported with an empty bar array.
                    // Any exception is printed and swallowed so the lobby stays up.
                    com.calvilio.data.Result2[] result = {new com.calvilio.data.Result2()};
                    result[0].detail = UserAccountManager.getAccountDirectory().getLoginUserNickName();
                    result[0].timestamp = UserAccountManager.getAccountDirectory().getLoginUserId();
                    result[0].message = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();
                    result[0].finished = true;
                    try {
                        com.calvilio.listener.EngineProxy.Holder.INSTANCE.reportRoom(result, new com.calvilio.data.BarInfo[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Pager for a looping room carousel. getCount is fixed at 10000, and a page maps to a room by
     * position modulo the room count. Views come from a pool built in setRooms and are reused by
     * position modulo the pool size. destroyItem leaves views attached, and instantiateItem moves
     * them when they come back.
     */
    private static final class RoomPagerAdapter extends PagerAdapter implements View.OnClickListener {
        private long lastClickTime;
        private WeakReference<GameLobbyActivity> activityRef;
        private List<FieldConfig> rooms;
        private View[] roomViews;

        public RoomPagerAdapter(GameLobbyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.rooms = new ArrayList();
            this.roomViews = new View[0];
        }

        /**
         * Inflates five views per room up front and makes the adapter each view's click listener.
         * With at least one room the pool has at least five views, so the five pages the pager
         * keeps alive at once never share a view. Calling this after the activity is gone would
         * fail on the weak reference.
         */
        public final void setRooms(List<FieldConfig> rooms) {
            this.rooms = rooms;
            this.roomViews = new View[rooms.size() * 5];
            for (int i = 0; i < this.roomViews.length; i++) {
                this.roomViews[i] = LayoutInflater.from(this.activityRef.get().getApplicationContext()).inflate(R.layout.game_lobby_item, (ViewGroup) null, false);
                this.roomViews[i].setOnClickListener(this);
            }
        }

        @Override // android.support.v4.view.PagerAdapter
        public final void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override // android.support.v4.view.PagerAdapter
        public final int getCount() {
            // A fixed large count lets the user scroll in either direction. GameLoadCallback
            // starts near the middle at 100 times the field count.
            return 10000;
        }

        @Override // android.support.v4.view.PagerAdapter
        public final Object instantiateItem(ViewGroup container, int position) {
            if (this.roomViews.length <= 0 || this.rooms.size() <= 0) {
                return super.instantiateItem(container, position);
            }
            // Example: 4 rooms give a 20-view pool, so position 303 uses view 303 % 20 = 3 and
            // room 303 % 4 = 3.
            View convertView = this.roomViews[position % this.roomViews.length];
            // The holder stored as the view's tag is reused when present. onClick relies on that
            // tag to find the room.
            GameLobbyHolder holder = convertView.getTag() != null ? (GameLobbyHolder) convertView.getTag() : new GameLobbyHolder(convertView);
            // The holder receives the absolute position, which onClick later maps back to a room.
            holder.bindEntry(this.rooms.get(position % this.rooms.size()), position);
            // A pooled view may still be attached from an earlier position, because destroyItem
            // removes nothing. It is detached before being added again.
            if (convertView.getParent() != null) {
                ((ViewGroup) convertView.getParent()).removeView(convertView);
            }
            container.addView(convertView);
            return convertView;
        }

        @Override // android.support.v4.view.PagerAdapter
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View v) {
            // Clicks within 1000 ms of the last accepted one are ignored. Example: accepted at
            // 5000, ignored at 5600, accepted at 6000. The time is recorded only for clicks that
            // pass the tag check.
            if (v.getTag() != null && (v.getTag() instanceof GameLobbyHolder) && System.currentTimeMillis() - this.lastClickTime >= 1000) {
                this.lastClickTime = System.currentTimeMillis();
                GameLobbyHolder holder = (GameLobbyHolder) v.getTag();
                if (this.activityRef == null || this.activityRef.get() == null || this.rooms == null || this.rooms.size() <= 0) {
                    ToastUtils.showToast(UIUtils.getContext(), this.activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                    return;
                }
                // The holder's absolute position wraps back into the room list, which includes
                // race entries.
                FieldConfig room = this.rooms.get(holder.position % this.rooms.size());
                if (room != null) {
                    Game game = KoGameManager.getInstance().getGameById(room.gameId.getValue());
                    // Race entries go to the battle detail screen whether or not the event session
                    // is connected.
                    if (room.mode > 0) {
                        BattleDetailActivity.start(this.activityRef.get(), game.getID(), room.mode, "GameLobbyActivity");
                    } else if (EventManager.getInstance().connected) {
                        new StringBuilder("onClick ").append(game.getOnlineType());
                        // On online type 3 the field is also selected on the event session before
                        // the props screen opens.
                        if (game != null && game.getOnlineType() == 3) {
                            EventManager.getInstance().selectField(room);
                        }
                        GamePropsActivtiy.enterGame(this.activityRef.get(), room, this.activityRef.get().userInfo, false);
                    } else {
                        // When not connected, the session is started and connected is checked
                        // right away. If it is still false, the login-error toast shows and the
                        // room is not entered.
                        this.activityRef.get().ensureLogin();
                        if (EventManager.getInstance().connected) {
                            if (game != null && game.getOnlineType() == 3) {
                                EventManager.getInstance().selectField(room);
                            }
                            GamePropsActivtiy.enterGame(this.activityRef.get(), room, this.activityRef.get().userInfo, false);
                        } else {
                            ToastUtils.showToast(UIUtils.getContext(), this.activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_calvilio_login_error));
                        }
                    }
                } else {
                    ToastUtils.showToast(UIUtils.getContext(), this.activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
                }
                // The click is reported with the field id even when entry failed or went to battle
                // detail.
                StatsReporter.getInstance().reportClick(String.valueOf(this.activityRef.get().gameId), "game_lobby_field_list_index_" + room.fieldId.getValue());
            }
        }
    }

    /**
     * Tracks mission state for the achievement badge. Failure type 15 or error code 15 opens the
     * tips screen and finishes the lobby, and other values are ignored.
     */
    private static final class TipsCallback implements AchievementManager.AchievementListener {
        private WeakReference<GameLobbyActivity> activityRef;

        public TipsCallback(GameLobbyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override // cn.elreza.ko.api.AchievementManager.AchievementListener
        public final void onFailure(int type) {
            if (type == 15 && this.activityRef.get() != null) {
                KoTipsActivity.launch(this.activityRef.get());
                this.activityRef.get().finish();
            }
        }

        @Override // cn.elreza.ko.api.AchievementManager.AchievementListener
        public final void onError(int errorCode, String msg) {
            if (errorCode == 15 && this.activityRef.get() != null) {
                KoTipsActivity.launch(this.activityRef.get());
                this.activityRef.get().finish();
            }
        }

        @Override // cn.elreza.ko.api.AchievementManager.AchievementListener
        public final void onMissionsLoaded(MissionInfo[] missions) {
            // Cached missions are dropped for every loaded code id before the badge is decided.
            if (missions != null && missions.length > 0) {
                for (MissionInfo missionInfo : missions) {
                    MissionManager.getInstance().removeCachedMission(missionInfo.codeId);
                }
                for (MissionInfo missionInfo2 : missions) {
                    // The badge shows as soon as one mission has stepStatus 1, and the loop stops
                    // there. Example: statuses 0, 1, 2 show it after the second mission.
                    if (missionInfo2.stepStatus == 1) {
                        if (this.activityRef != null && this.activityRef.get() != null) {
                            this.activityRef.get().achieveTips.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                }
            }
            // Reached when the array is null, empty or has no mission with stepStatus 1, so the
            // badge is hidden.
            this.activityRef.get().achieveTips.setVisibility(View.GONE);
        }

        @Override // cn.elreza.ko.api.AchievementManager.AchievementListener
        public final void onRewardsReceived(int codeId, List<MissionInfo.MissionReward> rewards, MissionInfo mission) {
        }
    }
}
