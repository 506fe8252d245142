/*
 * Shows one race, chosen by the game id and match id in the launching intent, with its status,
 * countdown, sign-up cost and (in TV mode) rank panel, and drives one start button through
 * download, install, game login and race entry. onCreate reads the extras and creates the helpers.
 * onNetworkStateChanged, the refresh button and onResume call refreshRaceStatus, whose
 * BattleStatusCallback stores the status, requests a missing game or race detail, swaps fragments,
 * then redraws the button and countdown. One Timer runs a one-minute status poll and a countdown
 * task that posts to ProgressHandler. onPause cancels both tasks and onDestroy cancels the timer.
 * The nested callbacks hold the activity through a WeakReference and return once it has been
 * collected.
 */
package cn.elreza.ko.mobile.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elreza.ko.api.EventManager;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bnet.request.Base64ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.game.PluginLoader;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.download.vo.GameInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.battle.BattleContentFragment;
import cn.elreza.ko.mobile.battle.BattleRankFragment;
import cn.elreza.ko.mobile.battle.RankInfoFragment;
import cn.elreza.ko.mobile.dialog.BattleDetailDialog;
import cn.elreza.ko.mobile.helper.ActivityUtils;
import cn.elreza.ko.mobile.mail.ActivityStack;
import cn.elreza.ko.mobile.mail.RaceManager;
import cn.elreza.ko.mobile.service.NotifyingService;
import cn.elreza.ko.mobile.vo.EventInfo;
import cn.elreza.ko.mobile.vo.PointsResult;
import cn.elreza.ko.mobile.vo.RankBoardInfo;
import cn.elreza.ko.mobile.vo.RequestBody;
import cn.elreza.ko.mobile.vo.ServerStatus;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.dispatch.TimeUtils;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.EncryptUtils;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.QualifyingStartGameButton;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 比赛详情
 */
public class BattleDetailActivity extends KoCoreBaseActivity implements View.OnClickListener {

    /**
     * Written to only by GameLoginCallback on a game-login timeout.
     */
    private static final Logger LOG4 = Logger.getLogger(BattleDetailActivity.class);

    /**
     * Intent key for the launching screen's name, read into startClass; onDestroy and
     * BattleStatusCallback test that text with contains().
     */
    private static final String EXTRA_FROM = "start_class";

    /**
     * A missing extra reads as 0 in onCreate, which then shows an error toast and finishes;
     * EXTRA_MATCH_ID below is handled the same way.
     */
    private static final String EXTRA_ID = "game_id";
    private static final String EXTRA_MATCH_ID = "match_id";

    private TextView practiseButton;
    private TextView timeText;
    private ImageButton deleteButton;
    /**
     * One button for every stage. The download fills its progress from 0 to 90, and installing
     * moves it from 90 up to 95 through ProgressHandler.
     */
    private QualifyingStartGameButton startButton;

    /**
     * The checked state mirrors a boolean preference keyed by matchId followed by gameId; match 12
     * with game 345 gives the key "12345".
     */
    private CheckBox clockCheckBox;

    private ImageView headerImage;
    private ImageView lightImage;
    private ImageView bgImage;
    private TextView statusText;

    /**
     * Tip shown when the reminder is switched on, then faded out. onResume sets it to GONE once a
     * notify_time_ preference for this match is above zero.
     */
    private TextView battleTipsText;

    /**
     * Compared with the id of each game in the GameStateListener events and the lookups in
     * KoGameManager.
     */
    private int gameId;
    /** 从哪个activity进入 */
    private String startClass;
    private FrameLayout contentContainer;
    private FrameLayout rankContainer;

    /**
     * Sent inside every status and detail request body, and used as the key for the reminder, for
     * preferences and for every click statistic.
     */
    private int matchId;

    /**
     * Created on the first tap of the rules button and reused afterwards.
     */
    private BattleDetailDialog ruleDialog;

    /**
     * Pre-race fragment in battle_detail_lyt_content, built for status 1. onStop sets it to null
     * so that the next status callback builds it again.
     */
    public BattleContentFragment contentFragment;
    /**
     * Rank-list fragment for statuses 2, 3 and 4, in the same container as contentFragment; onStop
     * sets it to null as well.
     */
    private BattleRankFragment raceListFragment;
    /** 竞技结果 */
    private RaceResultFragment raceStatusFragment;
    /**
     * Exists only in TV mode, in battle_detail_lyt_content3; showRankFragment creates it once and
     * afterwards only updates it.
     */
    private RankInfoFragment rankFragment;


    /***
     * 剩余时间Layout
     */
    private LinearLayout timeLeftLayout;
    /**
     * The four digits form two pairs, each pair followed by its unit. With 3 days 7 hours left,
     * the digits read "0","3" then "0","7", with day and hour units.
     */
    private TextView timeDigit1;
    private TextView timeDigit2;
    private TextView timeDigit3;
    private TextView timeDigit4;
    private TextView timeUnit1;
    private TextView timeUnit2;

    /**
     * Shows the first sign-up cost item, drawn in red when the player holds less than it needs.
     */
    private TextView costText;

    /**
     * 用户资产
     */

    private PlayerInfo playerAssets;

    /**
     * Built in onCreate with only the game id. BattleDetailCallback adds the field id, name,
     * costs, thresholds and props, and BattleStatusCallback passes it to GamePropsActivtiy on race
     * entry.
     */
    private FieldConfig raceSettings;
    /**
     * Null until GameInfoCallback succeeds. The network handler, the refresh button and the status
     * switch each request it again while it is null.
     */
    public Game game;

    /**
     * Null until BattleDetailCallback receives a detail. While it is null, onResume does not poll
     * and checkRaceEntry lets entry go ahead unchecked.
     */
    public EventInfo battleDetail;

    //比赛的状态  1 待开赛，2 进行中，3 待结算， 4 结算中，5 比赛结束
    public int status = -1;

    private ServerStatus battleStatus;

    /**
     * 排行列表
     */
    private RankBoardInfo rankInfo;

    /**
     * 跳到排行列表
     */
    private View ranklistButton;

    // state listener
    private GameStateListener gameStateListener;
    /**
     * Created in onCreate and registered with UserGameInfoManager on a logged-in reconnect;
     * removed in onStop.
     */
    private RaceStatusListener raceStatusListener;
    /**
     * Registered with EventManager only when the start button has to log into the game first;
     * removed in onStop.
     */
    private GameLoginCallback loginCallback;

    /**
     * Handles messages on the thread that built it: what 1 advances the install progress and what
     * 2 redraws the countdown for the timer thread. onDestroy clears its messages and sets it to
     * null.
     */
    private ProgressHandler progressHandler;
    /**
     * Shared by refreshTask and countdownTask. onDestroy cancels it, and so does the status
     * switch's default branch before finishing.
     */
    private Timer timer;

    /**
     * Both come from updateRaceTimes and stay 0 until a schedule entry matches. refreshCountdown
     * returns while the one it needs is still 0 or less.
     */
    private long startTimeMillis;
    private long endTimeMillis;

    /**
     * 刷新竞技状态
     **/
    private TimerTask refreshTask;
    /**
     * Replaced on every scheduleTimerTask call; onPause cancels it and sets it to null.
     */
    private TimerTask countdownTask;

    // Network state layout
    private View noDataLayout;

    // Tv模式
    private boolean isTvMode;

    /**
     * Starts the activity with the three extras, then reports an entry event whose "from" is the
     * given startClass.
     */
    public static void start(Context context, int gameId, int matchId, String startClass) {
        Intent intent = new Intent(context, BattleDetailActivity.class);
        intent.putExtra(EXTRA_FROM, startClass);
        intent.putExtra(EXTRA_ID, gameId);
        intent.putExtra(EXTRA_MATCH_ID, matchId);
        context.startActivity(intent);

        // The statistic is reported after startActivity has queued the launch, so it is sent even
        // if onCreate then finishes because an id is 0.
        EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.setEventId("enter_race_detail_page");
        eventBuilder.put("from", startClass);
        StatsReporter.getInstance().reportEvent(eventBuilder);
    }

    /**
     * Static and holding a WeakReference, so a queued message does not keep a closed activity
     * alive.
     */
    private static final class ProgressHandler extends Handler {

        private WeakReference<BattleDetailActivity> activityRef;
        /**
         * Starts at 90, the point where the download share of the button ends. Each new handler
         * starts its own climb from 90.
         */
        private float progress = 90;

        public ProgressHandler(BattleDetailActivity activity) {
            activityRef = new WeakReference<BattleDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each message adds 1 and queues the next one 600 ms later until progress reaches
                // 95. From 90 that makes five steps (91 to 95), about 3 seconds, and the last
                // message sets 95 without queuing another.
                case 1:
                    if (progress < 95) {
                        progress += 1;
                        sendEmptyMessageDelayed(1, 600);
                    }
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().startButton.setProgressNum((int) progress);
                    }
                    break;
                // Sent by countdownTask from the Timer thread, so refreshCountdown changes views
                // on the handler's thread rather than the timer's.
                case 2:
                    activityRef.get().refreshCountdown();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores each new asset snapshot on the activity and redraws the cost line, whose red marking
     * depends on gold or diamond counts.
     */
    private static final class RaceStatusListener implements UserGameInfoManager.UserGameInfoListener {

        private WeakReference<BattleDetailActivity> activityRef;

        public RaceStatusListener(BattleDetailActivity activity) {
            activityRef = new WeakReference<BattleDetailActivity>(activity);
        }

        @Override
        public void onUserGameInfoChanged(PlayerInfo playerAssets) {
            if (activityRef == null) {
                return;
            }
            BattleDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.playerAssets = playerAssets;
            activity.updateSignUpCost();
        }

    }

    /**
     * On reconnect, fetches whatever is missing. The race status is skipped when status is 5 or 6,
     * and the asset listener is added only for a logged-in user.
     */
    @Override
    protected final void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        if (isConnected) {
            if (game == null) { // 游戏详情为空
                requestGameInfo();
            }
            if (battleDetail == null && status != 5 && status != 6) {
                // The loading overlay stays up until BattleStatusCallback hides it on success,
                // failure or error.
                showShankLoading(false, "正在获取比赛信息");
                refreshRaceStatus();
            }
            if (UserAccountManager.getAccountDirectory().isLogin()) {
                UserGameInfoManager.getInstance().addListener(raceStatusListener);
            }
        }
    }

    /**
     * onCreate calls this after reading the extras, so matchId and gameId already hold the values
     * that make up the clock preference key.
     */
    @Override
    protected final void initActionBar() {
        super.initActionBar();
        actionBarView.setActionBarTitle("");
        actionBarView.setRightBtImage2(R.drawable.btn_qualifying_rule_selector);
        actionBarView.setRightBtnOnClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.getInstance().reportClick(String.valueOf(matchId), "race_detail_rules_btn");
                if (ruleDialog == null) {
                    ruleDialog = new BattleDetailDialog(BattleDetailActivity.this);
                }
                // Returns while the dialog is showing, so a second tap does not reload or show it
                // again.
                if (ruleDialog.isShowing()) { // 防止重复显示
                    return;
                }
                // Before the race detail has arrived, the dialog loads an empty URL.
                String url = battleDetail == null ? "" : battleDetail.rules;
                ruleDialog.loadURL(url);
                ruleDialog.show();
                ruleDialog.initView();
            }
        });
        // The views are bound here rather than in onCreate, so every later method relies on
        // initActionBar having run first.
        startButton = (QualifyingStartGameButton) findViewById(R.id.battle_detail_btn_start);
        deleteButton = (ImageButton) findViewById(R.id.battle_detail_btn_delete);
        headerImage = (ImageView) findViewById(R.id.battle_detail_iv_header);
        battleTipsText = (TextView) findViewById(R.id.battle_detail_iv_battle_tips);
        clockCheckBox = (CheckBox) findViewById(R.id.battle_detail_btn_clock);
        timeText = (TextView) findViewById(R.id.battle_detail_tv_time);
        statusText = (TextView) findViewById(R.id.battle_detail_tv_battle_status);
        practiseButton = (Button) findViewById(R.id.battle_detail_btn_practise);
        timeLeftLayout = (LinearLayout) findViewById(R.id.battle_detail_time_left_lyt_root);
        timeDigit1 = (TextView) findViewById(R.id.battle_detail_time_left_tv_num_one);
        timeDigit2 = (TextView) findViewById(R.id.battle_detail_time_left_tv_num_two);
        timeDigit3 = (TextView) findViewById(R.id.battle_detail_time_left_tv_num_three);
        timeDigit4 = (TextView) findViewById(R.id.battle_detail_time_left_tv_num_four);
        timeUnit1 = (TextView) findViewById(R.id.battle_detail_time_left_tv_unit_one);
        timeUnit2 = (TextView) findViewById(R.id.battle_detail_time_left_tv_unit_two);
        lightImage = (ImageView) findViewById(R.id.battle_detail_iv_light);
        costText = (TextView) findViewById(R.id.battle_detail_tv_cost);
        bgImage = (ImageView) findViewById(R.id.battle_detail_iv_bg2);
        contentContainer = (FrameLayout) findViewById(R.id.battle_detail_lyt_content);
        rankContainer = (FrameLayout) findViewById(R.id.battle_detail_lyt_content3);

        findViewById(R.id.battle_detail_btn_clock).setOnClickListener(this);
        practiseButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        noDataLayout = findViewById(R.id.no_data_layout);
        noDataLayout.findViewById(R.id.ko_network_btn_settings).setOnClickListener(this);
        noDataLayout.findViewById(R.id.ko_network_btn_refresh).setOnClickListener(this);
        // Restores the reminder checkbox from the same preference that the clock click handler
        // flips.
        boolean checked = SharedPreferenceUtils.getBoolean(this, matchId + "" + gameId, false);
        if (checked) {
            clockCheckBox.setChecked(true);
        } else {
            clockCheckBox.setChecked(false);
        }
    }

    /**
     * Handles every registered view by comparing identity or id; each check is a separate if, so
     * one click runs only the branch for its own view.
     */
    @Override
    public void onClick(View v) {
        if (v == startButton) {
            // Known to KoGameManager: the download status decides the action. Waiting (0) or
            // downloading (1) pauses the download, paused (7) resumes it, and installed (4) goes
            // on to update, login and entry; other statuses do nothing.
            if (KoGameManager.getInstance().getGameById(gameId) != null) {
                int downloadStatus = KoGameManager.getInstance().getGameStatusById(gameId).status;
                if (downloadStatus != 1 && downloadStatus != 0) {
                    // After resuming, the network prompt appears only when isNetworkAllowed()
                    // returns true.
                    if (downloadStatus == 7) {
                        KoGameManager.getInstance().resumeDownloadGame(gameId);
                        if (isNetworkAllowed()) {
                            showDownloadPromptOn3G(game, false);
                        }
                    } else if (downloadStatus == 4) {
                        Game installedGame = KoGameManager.getInstance().getGameById(gameId);
                        // An available update takes priority: the file path is set and the update
                        // is queued, then the method returns before any login or entry.
                        boolean updated = KoGameManager.getInstance().checkGameUpdate(this, game);
                        if (updated) {
                            String repositoryPath = StoragePathManager.getInstance(this).getRomsPath(this, game.getType());
                            game.setFilePath(repositoryPath);
                            KoGameManager.getInstance().updateGame(game);
                            if (isNetworkAllowed()) {
                                showDownloadPromptOn3G(installedGame, false);
                            }
                            return;
                        }
                        // Not yet logged into the game's event service: a loading overlay is shown
                        // and GameLoginCallback is registered before loginGame. That callback's
                        // success then runs the same checkRaceEntry and requestEnterRace pair as
                        // the else branch.
                        if (!EventManager.getInstance().loggedIn) {
                            showShankLoading(false, null); // 显示loading，防止报名失败问题
                            EventManager.getInstance().init(getApplication(), installedGame.getAppKey(),
                                    UserAccountManager.getAccountDirectory().getLoginUserId(),
                                    UserAccountManager.getAccountDirectory().getLoginUserToken(), game.getOnlineType());
                            EventManager.getInstance().addListener(loginCallback);
                            EventManager.getInstance().loginGame(gameId, game.getVersionCode());
                        } else {
                            if (checkRaceEntry()) {
                                requestEnterRace();
                            }
                        }
                        // Reached from both the login path and the direct-entry path, but not from
                        // the update path, which has already returned.
                        StatsReporter.getInstance().reportClick(String.valueOf(matchId), "race_detail_start_btn");
                    }
                } else {
                    KoGameManager.getInstance().pauseDownloadGame(gameId);
                }
            } else {
                // 弹出下载对话框
                String repositoryPath = StoragePathManager.getInstance(this).getRomsPath(this, game.getType());
                // Not known to KoGameManager: the storage path for the game's type is set before
                // either the asset copy or the download below.
                game.setFilePath(repositoryPath);
                boolean hasAsset = PluginLoader.getInstance().hasAsset(this, gameId);
                // If a bundled copy exists, the button jumps to the installing state at 90,
                // ProgressHandler moves it toward 95, and PluginLoader copies the file to the save
                // path, reporting through HomeActivity's callback.
                if (hasAsset) {
                    // 直接拷贝文件
                    startButton.updateButtonDescribe(QualifyingStartGameButton.DState.INSTALLING, null);
                    startButton.setProgressNum(90);
                    progressHandler.sendEmptyMessage(1);
                    PluginLoader.getInstance().enqueue(this, gameId, game.getGameDownloadSaveFilePath(),
                            new HomeActivity.CopyAssetGameCallback(this));
                } else {
                    // Without a bundled copy, the game is downloaded under this screen's name,
                    // with the same network prompt rule as a resume.
                    KoGameManager.getInstance().downloadGame(game, "BattleDetailActivity");
                    if (isNetworkAllowed()) {
                        showDownloadPromptOn3G(game, false);
                    }
                }
            }
        }
        // The delete button is visible only in the paused-download state that updateStartButton
        // draws.
        if (v == deleteButton) {
            KoGameManager.getInstance().deleteGame(game, "game_details_delete_game_btn");
        }
        // Starts the game straight away through GameLauncher, without checkRaceEntry or the
        // race-status request.
        if (v == practiseButton) { // 实习
            StatsReporter.getInstance().reportClick(String.valueOf(matchId), "race_detail_practise_btn");
            GameLauncher.startGame(this, game, "BattleDetail", 0);
        }
        if (v.getId() == R.id.battle_detail_btn_clock) { // 闹钟
            // The stored preference, not the checkbox's own toggled state, decides which way to
            // switch, and the checkbox is then set to match.
            boolean checked = SharedPreferenceUtils.getBoolean(this, matchId + "" + gameId, false);
            if (checked) {
                NotifyingService.start(NotifyingService.typeCancel, getApplicationContext(), matchId, 0L);
                SharedPreferenceUtils.setBoolean(this, matchId + "" + gameId, false);
                clockCheckBox.setChecked(false);
                StatsReporter.getInstance().reportClick(String.valueOf(matchId), "close_race_notification");
            } else {
                // Switching on stores the preference, flashes the tip and asks NotifyingService
                // for a notification for this match.
                clockCheckBox.setChecked(true);
                SharedPreferenceUtils.setBoolean(this, matchId + "" + gameId, true);
                battleTipsText.setVisibility(View.VISIBLE);
                // Animates alpha from 1 to 0 over 5000 ms. The view stays VISIBLE, only
                // transparent, until onResume hides it.
                ObjectAnimator animator = ObjectAnimator.ofFloat(battleTipsText, "alpha", 1.0f, 0f);
                animator.setDuration(5000);
                animator.start();
                // Opening passes 60000L to NotifyingService; cancelling passes 0L. Type 1's notice is the
                // reminder of the race's start, sent that long before it (type 2's tells of a lost rank).
                NotifyingService.start(NotifyingService.typeRankChange, getApplicationContext(), matchId, 60000L);
                StatsReporter.getInstance().reportClick(String.valueOf(matchId), "open_race_notification");
            }
        }

        // 网络浮层的监听事件
        if (v.getId() == R.id.ko_network_btn_refresh) { // 刷新
            // Same recovery as a reconnect, except that here the race status is fetched whenever
            // detail is missing, whatever the status value.
            if (game == null) { // 游戏详情为空
                requestGameInfo();
            }
            if (battleDetail == null) {
                showShankLoading(false, "正在获取比赛信息");
                refreshRaceStatus();
            }
        }
        if (v.getId() == R.id.ko_network_btn_settings) { // 设置
            // Opens the system Wi-Fi settings as a new task.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    /**
     * Runs in this order: stack registration, orientation, layout, extras and id checks,
     * notification statistics, action bar, then the helpers that later callbacks use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        // Sensor landscape turns on TV mode, which adds the rank panel, a full-screen background
        // and a hidden header image.
        int targetOrientation = ActivityUtils.toggleOrientation(this);
        if (targetOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            isTvMode = true;
        }
        setContentView(R.layout.activity_battle_detail);
        gameId = getIntent().getIntExtra(EXTRA_ID, 0);
        int type = getIntent().getIntExtra("type", 0);
        startClass = getIntent().getStringExtra(EXTRA_FROM);
        matchId = getIntent().getIntExtra(EXTRA_MATCH_ID, 0);
        // finish() does not return from onCreate, so the setup after this if-chain still runs
        // before the activity closes.
        if (gameId == 0) {
            ToastUtils.showToast(this, getResources().getString(R.string.ko_game_lobby_tips_error));
            finish();
        } else if (matchId == 0) {
            ToastUtils.showToast(this, getResources().getString(R.string.ko_game_lobby_tips_error));
            finish();
        } else {
            // Starts the race settings with the game id; the rest of its fields are filled in when
            // the race detail arrives.
            raceSettings = new FieldConfig();
            raceSettings.gameId = new KOInteger(gameId);
            // The "type" extra only picks the notification statistic: rank-change and open-race
            // types report which notification was tapped, and any other value reports nothing.
            if (type == NotifyingService.typeRankChange || type == NotifyingService.typeOpenRace) {
                // 只有排名上升或者比赛将要开始的时候才需要统计
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setEventId("to_notification_click");
                if (type == NotifyingService.typeRankChange) {
                    eventBuilder.put("from", "rank_change");
                } else if (type == NotifyingService.typeOpenRace) {
                    eventBuilder.put("from", "open_race");
                }
                eventBuilder.put("race_id", String.valueOf(matchId));
                StatsReporter.getInstance().reportEvent(eventBuilder);
            }
        }
        // Called explicitly here, after gameId and matchId are known, because it reads the clock
        // preference that uses them as its key.
        initActionBar();
        // The callbacks, the handler and the timer are created last; they are first used from
        // onResume, the network callback or a click.
        loginCallback = new GameLoginCallback(this);
        progressHandler = new ProgressHandler(this);
        raceStatusListener = new RaceStatusListener(this);
        timer = new Timer();
    }

    /**
     * Teardown order: drop queued handler messages, stop the timer and its tasks, and then, unless
     * the screen came from a lobby, release the shared services.
     */
    @Override
    protected void onDestroy() {
        // Removes queued install and countdown messages so that none run on a destroyed activity.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        progressHandler = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // When startClass names neither lobby activity, the EventManager is released and every
        // UserGameInfoManager listener is cleared; when it is null or names a lobby, both are left
        // as they are.
        if (startClass != null && !startClass.contains(GameLobbyLandsActivity.class.getSimpleName())
                && !startClass.contains(GameLobbyActivity.class.getSimpleName())) {
            EventManager.getInstance().release();
            UserGameInfoManager.getInstance().clearListeners();
        }
        super.onDestroy();
    }

    /**
     * Stops the periodic work while the screen is hidden; the Timer itself keeps running until
     * onDestroy.
     */
    @Override
    protected void onPause() {
        // Setting refreshTask to null lets the next refreshRaceStatus schedule a new poll.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        refreshTask = null;
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTask = null;
        ((AnimationDrawable) lightImage.getBackground()).stop();
        super.onPause();
    }

    /**
     * Registers the download listener again, since onStop removes it. It also restarts the light
     * animation and resumes polling once the race detail has loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every return to this screen; BattleStatusCallback sets it again just before
        // opening the props screen.
        RaceManager.getInstance().matchId = 0;
        if (gameStateListener == null) {
            gameStateListener = new GameStateListener();
        }
        KoGameManager.getInstance().addGameStatusListener(gameStateListener);

        // A notify_time_ value above 0 for this match hides the reminder tip. The status switch's
        // default branch writes it back to 0.
        boolean isNotifyingShowed = (SharedPreferenceUtils.getInt(this, "notify_time_" + matchId, 0) > 0);
        if (isNotifyingShowed) {
            battleTipsText.setVisibility(View.GONE);
        }
        ((AnimationDrawable) lightImage.getBackground()).start();
        // Only after the detail has loaded, and not for status 5 or 6; before that,
        // onNetworkStateChanged or the refresh button starts the first status request.
        if (battleDetail != null && status != 5 && status != 6) {
            refreshRaceStatus();
        }
    }

    /**
     * Removes the listeners and empties both containers. Setting the fragment fields to null makes
     * the next status callback create new fragments.
     */
    @Override
    protected void onStop() {
        EventManager.getInstance().removeListener(loginCallback);
        UserGameInfoManager.getInstance().removeListener(raceStatusListener);
        if (contentContainer != null) {
            contentContainer.removeAllViews();
        }
        if (rankContainer != null) {
            rankContainer.removeAllViews();
        }
        rankFragment = null;
        contentFragment = null;
        raceListFragment = null;
        if (gameStateListener != null) {
            KoGameManager.getInstance().removeGameStatusListener(gameStateListener);
        }
        super.onStop();
    }


    /**
     * Opens the full ranking for this match and records that the ranking was opened before the
     * race finished.
     */
    public final void openRankList() {
        PointRaceRankActivity.start(this, game, matchId);
        StatsReporter.getInstance().reportClick(String.valueOf(matchId), "check_out_race_rank_when_unfinished");
    }

    /**
     * Fetches the game's public info by gameID with a plain POST, no parameter or response
     * encryption, and hands the result to GameInfoCallback.
     */
    public final void requestGameInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append(ServerConfigsManager.getServerConfigs().snsKoboxServer);
        builder.append("/getOnlineGameInfo.do?token=&userID=0\n");
        String url = builder.toString();
        KORequest request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;
        request.put("gameID", gameId);
        KORequestWorker<GameInfo> worker = new KORequestWorker<GameInfo>();
        worker.isResponseEncrypted = false;
        // The worker holds a new GameInfoCallback, which reaches the activity only through a
        // WeakReference.
        worker.doPostRequest(this, request, GameInfo.class, new GameInfoCallback(this));
    }

    /**
     * Ignores errors and failures; the retries come from the refresh button, a reconnect and the
     * status switch, each of which requests again while game is null.
     */
    private static final class GameInfoCallback extends SimpleRequestCallback<GameInfo> {
        private WeakReference<BattleDetailActivity> activityRef;

        public GameInfoCallback(BattleDetailActivity a) {
            activityRef = new WeakReference<BattleDetailActivity>(a);
        }

        @Override
        public void onRequestError(int code, String message) {
        }

        @Override
        public void onResponseFailure(Response response) {
        }

        @Override
        public void onResponseSucceed(Response response) {
            if (activityRef == null) {
                return;
            }
            BattleDetailActivity activity = activityRef.get();
            if (activity == null || response == null || response.data == null) {
                return;
            }
            GameInfo gameInfo = (GameInfo) response.data;
            // Stores the converted Game but does not redraw the start button; that happens on the
            // next status callback or download event.
            activity.game = gameInfo.toGame();
            // For a logged-in user, gives UserGameInfoManager and GameDataManager the game id and
            // version. The assets that RaceStatusListener receives and the game config used in the
            // cost and threshold checks come from there.
            if (UserAccountManager.getAccountDirectory().isLogin()) {
                UserGameInfoManager.getInstance().setGameIdAndVersion(activity.game.getID(),
                        activity.game.getVersionCode());
                UserGameInfoManager.getInstance().refreshCurrentUser();
                GameDataManager.getInstance().requestGameInfo(activity, activity.game.getID(),
                        activity.game.getVersionCode(), null);
            }
        }
    }

    /**
     * Sends the race-detail request (cmd_id 310) to /points: the JSON from getRequestMessage goes
     * base64-encoded into Message, and the whole body is sent as Gson JSON. The reply goes to
     * BattleDetailCallback.
     */
    public final void requestRaceDetail() {
        RequestBody body = new RequestBody();
        String encodeBase64cmdInfoJson = EncryptUtils.encodeBase64(getRequestMessage().getBytes());
        body.Message = encodeBase64cmdInfoJson;
        body.Type = 8;
        body.cmd_id = 310;
        body.version = 1;
        body.user_id = UserAccountManager.getAccountDirectory().getLoginUserId();
        Base64ResultWorker<PointsResult> worker = new Base64ResultWorker<PointsResult>();
        worker.isResponseEncrypted = false;
        StringBuilder builder = new StringBuilder();
        builder.append(ServerConfigsManager.getServerConfigs().snsKoboxServer).append("/points");
        String url = builder.toString();
        KORequest request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;
        worker.doPostRequest(this, request, PointsResult.class, new Gson().toJson(body), new BattleDetailCallback(this));
    }

    /**
     * Turns the race detail into activity state: it fills raceSettings, draws the time, cost and
     * images, and then asks for the status again.
     */
    private static final class BattleDetailCallback extends SimpleRequestCallback<PointsResult> {

        private WeakReference<BattleDetailActivity> activityRef;

        public BattleDetailCallback(BattleDetailActivity activity) {
            activityRef = new WeakReference<BattleDetailActivity>(activity);
        }

        @Override
        public void onResponseSucceed(Response response) {
            if (activityRef == null) {
                return;
            }
            BattleDetailActivity activity = activityRef.get();
            if (activity == null || response == null || response.data == null) {
                return;
            }
            PointsResult result = (PointsResult) response.data;
            // The loading overlay is hidden whether or not the reply carries a detail; without
            // one, nothing changes except the no-data layer.
            EventInfo battleDetail = result.pointsDetails;
            activity.hideShankLoading();
            if (battleDetail != null) {
                activity.battleDetail = battleDetail;
                // Copies the field id and name into the settings that GamePropsActivtiy receives
                // on entry.
                activity.raceSettings.fieldId = new KOInteger(battleDetail.opFieldId);
                activity.raceSettings.fieldName = battleDetail.name;
                // The new array has the same length as the reply's array; a null item leaves null
                // at the same index, so [a, null, b] becomes [A, null, B].
                if (battleDetail.cost != null && battleDetail.cost.length > 0) {
                    FieldConfig.CostItem[] costs = new FieldConfig.CostItem[battleDetail.cost.length];
                    for (int i = 0; i < battleDetail.cost.length; i++) {
                        EventInfo.EventCost costItem = battleDetail.cost[i];
                        if (costItem == null) {
                            continue;
                        }
                        FieldConfig.CostItem entry = new FieldConfig.CostItem();
                        entry.productId = new KOInteger(costItem.elementId);
                        entry.productGame = new KOInteger(costItem.elementGame);
                        entry.count = new KOInteger(costItem.count);
                        costs[i] = entry;
                    }
                    activity.raceSettings.costs = costs;
                }
                // Thresholds are copied by the same index rule as costs, carrying min and max
                // counts instead of a count.
                if (battleDetail.threshold != null && battleDetail.threshold.length > 0) {
                    FieldConfig.ThresholdItem[] thresholds = new FieldConfig.ThresholdItem[battleDetail.threshold.length];
                    for (int i = 0; i < battleDetail.threshold.length; i++) {
                        EventInfo.EventThreshold thresholdItem = battleDetail.threshold[i];
                        if (thresholdItem == null) {
                            continue;
                        }
                        FieldConfig.ThresholdItem entry = new FieldConfig.ThresholdItem();
                        entry.productId = new KOInteger(thresholdItem.elementId);
                        entry.productGame = new KOInteger(thresholdItem.elementGame);
                        entry.minCount = new KOInteger(thresholdItem.minCount);
                        entry.maxCount = new KOInteger(thresholdItem.maxCount);
                        thresholds[i] = entry;
                    }
                    activity.raceSettings.thresholds = thresholds;
                }
                activity.raceSettings.propLimit = battleDetail.propUseLimit;
                activity.raceSettings.props = battleDetail.props;
                // The text shown for the opening time comes straight from the server.
                activity.timeText.setText(battleDetail.openTimeIntroduce);
                // Passing 0 makes updateRaceTimes compare against the device clock, since the
                // server time arrives only with the status reply.
                activity.updateRaceTimes(0);
                activity.updateSignUpCost();
                activity.refreshCountdown();
                activity.actionBarView.setActionBarTitle(battleDetail.name);
                ImageUtils.getInstance().showImage(battleDetail.bg, activity.headerImage);
                ImageUtils.getInstance().showImage(battleDetail.title, activity.bgImage);
                // In TV mode the detail's hbg image becomes the root background and the header
                // image is made invisible.
                if (activity.isTvMode) {
                    RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.root_rly);
                    ImageUtils.getInstance().showImageAsBackground(battleDetail.hbg, layout);
                    activity.headerImage.setVisibility(View.INVISIBLE);
                }
                // Requests the status again now that detail is present, so the status switch can
                // build the fragments that wait for both game and detail.
                activity.refreshRaceStatus();
            }
            // A successful reply hides the no-data layer that a status failure may have shown.
            if (activity.noDataLayout.isShown()) {
                activity.noDataLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Failure, cancellation and error each only hide the loading overlay; unlike the status
         * callback, they never show the no-data layer.
         */
        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            if (activityRef == null) {
                return;
            }
            KoCoreBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.hideShankLoading();
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            if (activityRef == null) {
                return;
            }
            KoCoreBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.hideShankLoading();
        }

        @Override
        public void onRequestError(int result, String msg) {
            if (activityRef == null) {
                return;
            }
            KoCoreBaseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.hideShankLoading();
        }
    }


    /**
     * Works out the button from three inputs: the game type, the download status in KoGameManager
     * and the race status. Returns until game is known.
     */
    private void updateStartButton() {
        if (game == null) {
            return;
        }
        // Hidden first; only the paused case below shows it again.
        if (deleteButton.getVisibility() == View.VISIBLE) {
            deleteButton.setVisibility(View.GONE);
        }
        Game installedGame = KoGameManager.getInstance().getGameById(gameId);
        if (installedGame == null) {
            // Not installed: game type 9 shows the battle label with no size, and other types show
            // download with the human-readable file size. The button is made visible unless status
            // is 5 or still -1.
            if (game.getType() == 9) {
                startButton.updateButtonDescribe(QualifyingStartGameButton.DState.BATTLE, null);
            } else {
                String fileSize = FileSystemUtils.getHumanReadableSize(game.getFileSize(), false);
                startButton.updateButtonDescribe(QualifyingStartGameButton.DState.DOWNLOAD, fileSize);
            }
            if (status != 5 && status != -1) {
                startButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Installed or in progress: the label starts as battle and each case below then replaces
        // it.
        DownloadInfo downloadInfo = KoGameManager.getInstance().getGameStatusById(installedGame.getID());
        int downloadStatus = downloadInfo.status;
        startButton.updateButtonDescribe(QualifyingStartGameButton.DState.BATTLE, null);
        switch (downloadStatus) {
            case 0: { // 等待
                if (status != 5 && status != -1) {
                    startButton.setVisibility(View.VISIBLE);
                }
                // Download progress fills 0 to 90; 30 MB finished of 120 MB gives 30 × 90 / 120 =
                // 22.5, drawn as 22.
                float progress = downloadInfo.finished * 90.0F / downloadInfo.length;
                startButton.setProgressNum((int) progress);
                startButton.updateButtonDescribe(QualifyingStartGameButton.DState.WAITING, null);
                break;
            }
            case 1: { // 下载中
                if (status != 5 && status != -1) {
                    startButton.setVisibility(View.VISIBLE);
                }
                // Shows the bytes still to fetch and the speed as human-readable sizes per second
                // next to the same 0–90 progress.
                float progress = downloadInfo.finished * 90.0F / downloadInfo.length;
                String remainSize = FileSystemUtils.getHumanReadableSize(
                        downloadInfo.length - downloadInfo.finished, false);
                String speed = FileSystemUtils.getHumanReadableSize(downloadInfo.downloadSpeed, false);
                startButton.updateButtonDescribe(QualifyingStartGameButton.DState.DOWNLOADING, remainSize,
                        speed + "/s");
                startButton.setProgressNum((int) progress);
                break;
            }
            case 2:
            // Statuses 2 and 6 draw the installing state at 90. A new ProgressHandler replaces the
            // field and restarts the climb to 95 from 90.
            case 6: { // 安装中
                if (status != 5 && status != -1) {
                    startButton.setVisibility(View.VISIBLE);
                }
                startButton.updateButtonDescribe(QualifyingStartGameButton.DState.INSTALLING, null);
                startButton.setProgressNum(90);
                progressHandler = new ProgressHandler(this);
                progressHandler.sendEmptyMessage(1);
                break;
            }
            case 4: // 已安装
                // An available update takes priority: the update label with the file size, visible
                // whatever the race status.
                if (KoGameManager.getInstance().checkGameUpdate(this, game)) {
                    startButton.updateButtonDescribe(QualifyingStartGameButton.DState.UPDATE,
                            getResources().getString(R.string.ko_game_update_tips,
                                    FileSystemBasicUtils.getHumanReadableSize(game.getFileSize(), false)));
                    startButton.setVisibility(View.VISIBLE);
                    break;
                }
                // With no update, the battle label is drawn and the race status decides which
                // buttons are shown.
                startButton.updateButtonDescribe(QualifyingStartGameButton.DState.BATTLE,
                        getResources().getString(R.string.ko_fight));
                // Status 2 shows the start button and hides practice and status text. Statuses 1,
                // 3 and 4 show practice and hide start. Any other status leaves visibility as it
                // is.
                if (status != 1 && status != 3 && status != 4) {
                    if (status == 2) {
                        startButton.setVisibility(View.VISIBLE);
                        practiseButton.setVisibility(View.GONE);
                        statusText.setVisibility(View.GONE);
                    }
                    break;
                }
                // In TV mode the status text is INVISIBLE for statuses 3 and 4, keeping its space,
                // because the rank panel takes its place there.
                if (isTvMode && (status == 3 || status == 4)) {
                    statusText.setVisibility(View.INVISIBLE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                }
                practiseButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.GONE);
                break;
            // Paused shows the remaining size, a continue-download label and the delete button.
            case 7: { // 暂停
                if (status != 5 && status != -1) {
                    startButton.setVisibility(View.VISIBLE);
                }
                float progress = downloadInfo.finished * 90.0F / downloadInfo.length;
                startButton.setProgressNum((int) progress);
                String remainSize = FileSystemUtils.getHumanReadableSize(
                        downloadInfo.length - downloadInfo.finished, false);
                startButton.updateButtonDescribe(QualifyingStartGameButton.DState.PAUSED, remainSize,
                        getString(R.string.ko_continue_download));
                deleteButton.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles every status reply. The constructor with a byte argument marks an entry request,
     * which first opens the props screen or shows a toast and then applies the same view updates
     * as a poll.
     */
    private static final class BattleStatusCallback extends SimpleRequestCallback<ServerStatus> {

        private WeakReference<BattleDetailActivity> activityRef;
        /**
         * Set only by the byte constructor used in requestEnterRace; the byte value itself is
         * ignored.
         */
        private boolean launchProps;

        public BattleStatusCallback(BattleDetailActivity activity, byte b) {
            this(activity);
            launchProps = true;
        }

        public BattleStatusCallback(BattleDetailActivity activity) {
            activityRef = new WeakReference<BattleDetailActivity>(activity);

        }

        /**
         * Order: hide loading, handle entry, store the status, recompute the race times, switch
         * views by status, then redraw the rank panel, button and countdown.
         */
        @Override
        public void onResponseSucceed(Response response) {
            if (activityRef == null) {
                return;
            }
            BattleDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.hideShankLoading();
            // Hidden loading and no further change when the reply is empty; the no-data layer is
            // not shown here.
            if (response == null || response.data == null) {
                return;
            }
            // On entry, status 2 records matchId in RaceManager and opens the props screen with
            // the settings and current assets; any other status shows the race-finished toast.
            if (launchProps) {
                ServerStatus status = (ServerStatus) response.data;
                if (status.status == 2) {
                    RaceManager.getInstance().matchId = activity.matchId;
                    GamePropsActivtiy.enterGame(activity, activity.raceSettings, activity.playerAssets, false);
                } else {
                    ToastUtils.showToast(activity, R.string.ko_race_finished);
                }
            }
            ServerStatus serverStatus = (ServerStatus) response.data;
            activity.battleStatus = serverStatus;
            // Opened from a race record or notice screen, the status is forced to 5, so those
            // screens show the result page.
            if (activity.startClass.contains("RaceRecord") || activity.startClass.contains("Notice")) {
                // 从比赛记录或公告进入时强制显示结果页
                serverStatus.status = 5;
            }
            // Stored before the switch, because updateStartButton and refreshCountdown below read
            // this field.
            activity.status = serverStatus.status;
            // The server time is in seconds; updateRaceTimes multiplies it by 1000.
            activity.updateRaceTimes(serverStatus.serverTime);
            // Statuses 1 and 2 build fragments only when both game and detail are known, and
            // otherwise request whatever is missing. Statuses 3 and 4 need only the game to build
            // the rank list.
            switch (serverStatus.status) {
                // Before the race: content fragment, reminder checkbox and opening time text, with
                // the digit countdown hidden.
                case 1:
                    if (activity.battleDetail == null || activity.game == null) {
                        if (activity.game == null) {
                            activity.requestGameInfo();
                        }
                        if (activity.battleDetail == null) {
                            activity.requestRaceDetail();
                        }
                    } else {
                        activity.showRankFragment(null, activity.status);
                        if (activity.contentFragment == null) {
                            activity.contentFragment =
                                    (BattleContentFragment) ActivityUtils.replaceFragmentWithArgs(activity,
                                            BattleContentFragment.class, R.id.battle_detail_lyt_content,
                                            activity.buildFragmentArgs());
                        }
                    }
                    activity.clockCheckBox.setVisibility(View.VISIBLE);
                    activity.timeText.setVisibility(View.VISIBLE);
                    activity.timeLeftLayout.setVisibility(View.GONE);

                    activity.headerImage.setVisibility(View.VISIBLE);

                    activity.lightImage.setVisibility(View.VISIBLE);
                    activity.showRaceViews();
                    break;
                // In progress: rank-list fragment and the digit countdown to the end time; the
                // reminder, time text and status text are hidden.
                case 2:
                    if (activity.battleDetail == null || activity.game == null) {
                        if (activity.game == null) {
                            activity.requestGameInfo();
                        }
                        if (activity.battleDetail == null) {
                            activity.requestRaceDetail();
                        }
                    } else {
                        if (activity.raceListFragment == null) {
                            activity.raceListFragment =
                                    (BattleRankFragment) ActivityUtils.replaceFragmentWithArgs(activity,
                                            BattleRankFragment.class, R.id.battle_detail_lyt_content,
                                            activity.buildFragmentArgs());
                        }
                    }
                    activity.clockCheckBox.setVisibility(View.GONE);
                    activity.timeText.setVisibility(View.GONE);
                    activity.statusText.setVisibility(View.GONE);

                    activity.timeLeftLayout.setVisibility(View.VISIBLE);

                    activity.headerImage.setVisibility(View.VISIBLE);

                    activity.lightImage.setVisibility(View.VISIBLE);
                    activity.showRaceViews();
                    break;
                // Awaiting settlement: the rank list is built as soon as the game is known, even
                // if detail is still null, and the detail is requested separately.
                case 3:
                    if (activity.raceListFragment == null && activity.game != null) {
                        activity.raceListFragment =
                                (BattleRankFragment) ActivityUtils.replaceFragmentWithArgs(activity,
                                        BattleRankFragment.class, R.id.battle_detail_lyt_content,
                                        activity.buildFragmentArgs());
                    } else if (activity.game == null) {
                        activity.requestGameInfo();
                    }
                    if (activity.battleDetail == null) {
                        activity.requestRaceDetail();
                    }
                    activity.clockCheckBox.setVisibility(View.VISIBLE);
                    activity.timeText.setVisibility(View.VISIBLE);
                    activity.timeText.setVisibility(View.VISIBLE);
                    activity.timeLeftLayout.setVisibility(View.GONE);
                    activity.headerImage.setVisibility(View.VISIBLE);
                    activity.lightImage.setVisibility(View.VISIBLE);
                    activity.showRaceViews();
                    break;
                // Settling: the status text shows the calculating message and the reminder
                // checkbox is hidden.
                case 4:
                    if (activity.raceListFragment == null && activity.game != null) {
                        activity.raceListFragment =
                                (BattleRankFragment) ActivityUtils.replaceFragmentWithArgs(activity,
                                        BattleRankFragment.class, R.id.battle_detail_lyt_content,
                                        activity.buildFragmentArgs());
                    } else {
                        if (activity.game == null) {
                            activity.requestGameInfo();
                        }
                        if (activity.battleDetail == null) {
                            activity.requestRaceDetail();
                        }
                    }
                    activity.clockCheckBox.setVisibility(View.GONE);
                    // Only the text is set here; its visibility comes from updateStartButton and,
                    // in TV mode, showRankFragment.
                    activity.statusText.setText(activity.getString(R.string.ko_tips_when_calculating));
                    activity.timeText.setVisibility(View.VISIBLE);
                    activity.timeLeftLayout.setVisibility(View.GONE);
                    activity.headerImage.setVisibility(View.VISIBLE);
                    activity.lightImage.setVisibility(View.VISIBLE);
                    activity.showRaceViews();
                    break;
                // Finished: the result fragment goes into battle_detail_lyt_content2 once the game
                // is known, and the start button, light and header images are hidden.
                case 5:
                    if (activity.game != null && activity.raceStatusFragment == null) {
                        activity.raceStatusFragment = (RaceResultFragment) ActivityUtils.replaceFragmentWithArgs(
                                activity, RaceResultFragment.class, R.id.battle_detail_lyt_content2,
                                activity.buildFragmentArgs());
                        activity.hideShankLoading();
                    }
                    activity.startButton.setVisibility(View.GONE);
                    // The light animation is stopped as well as hidden; onResume starts it again
                    // on return.
                    AnimationDrawable drawable = (AnimationDrawable) activity.lightImage.getBackground();
                    drawable.stop();
                    activity.lightImage.setVisibility(View.GONE);
                    activity.findViewById(R.id.battle_detail_iv_bg2).setVisibility(View.GONE);
                    activity.findViewById(R.id.battle_detail_iv_shader).setVisibility(View.GONE);
                    activity.findViewById(R.id.battle_detail_iv_header).setVisibility(View.GONE);
                    activity.headerImage.setVisibility(View.GONE);
                    break;
                // Any other status value clears the notify_time_ value, shows the finished toast,
                // cancels both tasks and the timer, and finishes the activity.
                default:
                    SharedPreferenceUtils.setInt(activity, "notify_time_" + activity.matchId, 0);
                    Toast.makeText(activity, activity.getString(R.string.ko_race_finished), Toast.LENGTH_SHORT).show();
                    if (activity.countdownTask != null) {
                        activity.countdownTask.cancel();
                    }
                    if (activity.refreshTask != null) {
                        activity.refreshTask.cancel();
                    }
                    if (activity.timer != null) {
                        activity.timer.cancel();
                    }
                    activity.finish();
                    break;
            }
            // Runs for every status, including after finish() in the default branch: TV rank
            // panel, start button and countdown.
            activity.showRankFragment(null, activity.status);
            activity.updateStartButton();
            activity.refreshCountdown();
            if (activity.noDataLayout.isShown()) {
                activity.noDataLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Hides loading and shows the no-data layer unless the response code is -1.
         */
        @Override
        public void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            if (activityRef == null) {
                return;
            }
            BattleDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.hideShankLoading();
            // The no-data layer offers refresh and settings buttons, which onClick handles.
            if (response.code != -1) {
                activity.noDataLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Same rule as a failure response: any result code other than -1 shows the no-data layer.
         */
        @Override
        public void onRequestError(int result, String msg) {
            if (activityRef == null) {
                return;
            }
            BattleDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.hideShankLoading();
            if (result != -1) {
                activity.noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Walks the schedule in order and keeps the first entry whose finish time has not passed; if
     * none matches, the earlier start and end values stay.
     */
    private void updateRaceTimes(long severTime) {
        if (battleDetail != null && battleDetail.schedule != null && battleDetail.schedule.length > 0) {
            for (EventInfo.EventSchedule schedule : battleDetail.schedule) {
                if (schedule == null) {
                    continue;
                }
                // With server time 1,000,000 s the reference is 1,000,000,000 ms; an entry that
                // finished before that is skipped and the next one is tried.
                long endTime = TimeUtils.parseDateTime(schedule.finishTime);
                //服务端时间为0时，走客户端系统时间
                if (endTime >= (severTime == 0L ? System.currentTimeMillis() : severTime * 1000L)) {
                    startTimeMillis = TimeUtils.parseDateTime(schedule.beginTime);
                    endTimeMillis = endTime;
                    return;
                }
            }
        }
    }

    /**
     * Draws the first cost item. Game currency is compared with gold and named through GameConfig;
     * platform currency is compared with diamonds and named through PlatformConfig.
     */
    private void updateSignUpCost() {
        if (battleDetail == null || playerAssets == null) {
            return;
        }
        // An empty cost list shows the no-cost string and returns.
        if (battleDetail.cost == null || battleDetail.cost.length <= 0) {
            costText.setText(getString(R.string.ko_race_sign_up_cost3));
            return;
        }
        // Only index 0 is drawn; a null first item leaves the text unchanged.
        EventInfo.EventCost cost = battleDetail.cost[0];
        if (cost == null) {
            return;
        }
        if (cost.elementGame > 0) {
            // 报名费为游戏内货币
            GameConfig gameConfig = GameDataManager.getInstance().getGameInfo(gameId);
            if (gameConfig != null && playerAssets != null && playerAssets.gold != null) {
                StringBuilder builder = new StringBuilder(getString(R.string.ko_race_sign_up_cost2));
                // Red when the player has less; a cost of 50 with 30 gold draws "50" and the
                // product name in #e62f2f.
                if (playerAssets.gold.getValue() < cost.count) {
                    builder.append("<font color='#e62f2f'>");
                    builder.append(cost.count);
                    builder.append(gameConfig.findProduct(cost.elementId).productName);
                    builder.append("</font>");
                } else {
                    builder.append(cost.count);
                    builder.append(gameConfig.findProduct(cost.elementId).productName);
                }
                costText.setText(Html.fromHtml(builder.toString()));
            }
        } else {
            // 报名费为平台货币
            PlatformConfig arenaInfo = GameDataManager.getInstance().arenaInfo;
            // The prefix is written even when the platform config is missing, in which case the
            // line shows only the prefix.
            StringBuilder builder = new StringBuilder(getString(R.string.ko_race_sign_up_cost2));
            if (arenaInfo != null) {
                if (playerAssets != null && playerAssets.diamond != null
                        && playerAssets.diamond.getValue() < cost.count) {
                    builder.append("<font color='#e62f2f'>");
                    builder.append(cost.count);
                    builder.append(arenaInfo.findProperty(cost.elementId).name);
                    builder.append("</font>");
                } else {
                    builder.append(cost.count);
                    builder.append(arenaInfo.findProperty(cost.elementId).name);
                }
            }
            costText.setText(Html.fromHtml(builder.toString()));
        }
    }

    /**
     * 报名请求的消息体
     */
    private String getRequestMessage() {
        // Builds the JSON by hand; user 1001 with match 7 gives {"user_id":1001,"match_id":7}.
        StringBuilder builder = new StringBuilder("{");
        builder.append("\"user_id\":");
        builder.append(UserAccountManager.getAccountDirectory().getLoginUserId());
        builder.append(",");
        builder.append("\"match_id\":");
        builder.append(matchId);
        builder.append("}");
        return builder.toString();
    }

    /**
     * 拉取比赛状态，并每分钟定时刷新
     */
    private void refreshRaceStatus() {
        // Sends the status request (cmd_id 318) with the same body layout as the detail request;
        // the reply goes to BattleStatusCallback.
        RequestBody body = new RequestBody();
        body.Message = EncryptUtils.encodeBase64(getRequestMessage().getBytes());
        body.Type = 8;
        body.cmd_id = 318;
        body.version = 1;
        body.user_id = UserAccountManager.getAccountDirectory().getLoginUserId();
        Base64ResultWorker<ServerStatus> worker = new Base64ResultWorker<ServerStatus>();
        worker.isResponseEncrypted = false;
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/points";
        KORequest request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;
        worker.doPostRequest(this, request, ServerStatus.class, new Gson().toJson(body),
                new BattleStatusCallback(this));
        // Schedules the poll only when none exists: first run after 60 s and then every 60 s,
        // until onPause cancels it and sets it to null.
        if (refreshTask == null) {
            refreshTask = new RefreshTask(this);
            timer.schedule(refreshTask, 60000L, 60000L);
        }
    }

    /**
     * 拉取比赛状态，比赛进行中时进入道具选择
     */
    private void requestEnterRace() {
        // Shows loading and sends the same status request, but with the entry-marking callback and
        // without scheduling a poll.
        showShankLoading(false, "");
        RequestBody body = new RequestBody();
        body.Message = EncryptUtils.encodeBase64(getRequestMessage().getBytes());
        body.Type = 8;
        body.cmd_id = 318;
        body.version = 1;
        body.user_id = UserAccountManager.getAccountDirectory().getLoginUserId();
        Base64ResultWorker<ServerStatus> worker = new Base64ResultWorker<ServerStatus>();
        worker.isResponseEncrypted = false;
        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/points";
        KORequest request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;
        // The (byte) 0 argument only picks the entry constructor.
        worker.doPostRequest(this, request, ServerStatus.class, new Gson().toJson(body),
                new BattleStatusCallback(this, (byte) 0));
    }

    /**
     * 更新倒计时
     */
    private void refreshCountdown() {
        // Before the race (1) or while waiting for settlement (3), the text counts down to the
        // start time; in progress (2), the digits count down to the end time. Other statuses draw
        // nothing.
        if (status == 1 || status == 3) {
            // Also returns while updateRaceTimes has found no schedule entry yet.
            if (startTimeMillis <= 0) {
                return; // 非正常情况
            }
            long now = System.currentTimeMillis();
            long remain = startTimeMillis - now;
            if (remain > 0) {
                StringBuilder builder = new StringBuilder();
                // 90,061,000 ms left is more than a day: 1 day, then 3,661,000 / 3,600,000 = 1
                // hour, giving "1天1时", redrawn hourly.
                if (remain > 24 * 60 * 60 * 1000) { // 大于24小时以天为单位计算
                    builder.append((int) (remain / (24 * 3600 * 1000)));
                    builder.append("天");
                    builder.append((int) (remain % (24 * 3600 * 1000)) / (3600 * 1000));
                    builder.append("时");
                    scheduleTimerTask(3600 * 1000);
                } else if (remain > 60 * 60 * 1000) { // 大于1小时以1小时为单位
                    builder.append((int) remain / (3600 * 1000));
                    builder.append("时");
                    builder.append((int) (remain % (3600 * 1000)) / (60 * 1000));
                    builder.append("分");
                    // 5,400,000 ms left gives 1 hour and 30 minutes, "1时30分", redrawn every
                    // minute.
                    scheduleTimerTask(60 * 1000);
                } else if (remain > 60 * 1000) { // 大于1分钟以1分钟为计算
                    builder.append((int) remain / (60 * 1000));
                    builder.append("分");
                    builder.append((int) (remain % (60 * 1000)) / (1000));
                    builder.append("秒");
                    scheduleTimerTask(1000);
                } else {
                    // Under a minute, seconds are shown and redrawn every second; 45,500 ms shows
                    // 45.
                    int seconds = (int) remain / (1000);
                    builder.append(seconds);
                    builder.append("秒");
                    scheduleTimerTask(1000);
                    // Below 1000 ms the value is 0, so the status is requested again to move on
                    // from the countdown.
                    if (seconds == 0) {
                        refreshRaceStatus();
                    }
                }
                statusText.setText(getString(R.string.ko_tips_before_race_start, builder.toString()));
            } else {
                // Once the start time has passed, the status is requested instead of drawing the
                // text.
                refreshRaceStatus();
            }
        } else if (status == 2) {
            // Returns while no schedule entry has set an end time.
            if (endTimeMillis <= 0) {
                return; // 非正常情况
            }
            long now = System.currentTimeMillis();
            long remain = endTimeMillis - now;
            if (remain > 0) {
                // Two days and five hours (190,800,000 ms) show the digits 0,2 with the day unit
                // and 0,5 with the hour unit.
                if (remain > 24 * 60 * 60 * 1000) { // 大于24小时以天为单位计算
                    int days = (int) (remain / (24 * 3600 * 1000));
                    timeDigit1.setText(String.valueOf(days / 10));
                    timeDigit2.setText(String.valueOf(days % 10));
                    timeUnit1.setText(R.string.ko_day);
                    int hours = (int) (remain % (24 * 3600 * 1000)) / (3600 * 1000);
                    timeDigit3.setText(String.valueOf(hours / 10));
                    timeDigit4.setText(String.valueOf(hours % 10));
                    timeUnit2.setText(R.string.ko_hour);
                    // The redraw interval matches the smallest unit shown: hourly here, then
                    // minutely, then every second.
                    scheduleTimerTask(3600 * 1000);
                } else if (remain > 60 * 60 * 1000) { // 大于1小时以1小时为单位
                    int hours = (int) remain / (3600 * 1000);
                    timeDigit1.setText(String.valueOf(hours / 10));
                    timeDigit2.setText(String.valueOf(hours % 10));
                    timeUnit1.setText(R.string.ko_hour);
                    int minutes = (int) (remain % (3600 * 1000)) / (60 * 1000);
                    timeDigit3.setText(String.valueOf(minutes / 10));
                    timeDigit4.setText(String.valueOf(minutes % 10));
                    timeUnit2.setText(R.string.ko_minute);
                    scheduleTimerTask(60 * 1000);
                } else if (remain > 60 * 1000) { // 大于1分钟以1分钟为计算
                    int minutes = (int) remain / (60 * 1000);
                    timeDigit1.setText(String.valueOf(minutes / 10));
                    timeDigit2.setText(String.valueOf(minutes % 10));
                    timeUnit1.setText(R.string.ko_minute);
                    int second = (int) (remain % (60 * 1000)) / (1000);
                    timeDigit3.setText(String.valueOf(second / 10));
                    timeDigit4.setText(String.valueOf(second % 10));
                    timeUnit2.setText(R.string.ko_second);
                    scheduleTimerTask(1000);
                } else {
                    // The last minute keeps the minute pair at 00 and shows the seconds as two
                    // digits.
                    int seconds = (int) remain / (1000);
                    timeDigit1.setText("0");
                    timeDigit2.setText("0");
                    timeUnit1.setText(R.string.ko_minute);
                    timeDigit3.setText(String.valueOf(seconds / 10));
                    timeDigit4.setText(String.valueOf(seconds % 10));
                    timeUnit2.setText(R.string.ko_second);
                    scheduleTimerTask(1000);
                    if (seconds == 0) {
                        refreshRaceStatus();
                    }
                }
            } else {
                // When the end time has passed, the status is requested again to move on to
                // settlement.
                refreshRaceStatus();
            }
        }
    }


    /**
     * Replaces the countdown task with one repeating at the given interval. Each run posts what 2,
     * which calls refreshCountdown, which usually calls this again, so in practice each task fires
     * once.
     */
    private void scheduleTimerTask(long interval) {
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        // Runs on the Timer thread and only posts to progressHandler, which changes the views on
        // its own thread.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                progressHandler.sendEmptyMessage(2);
            }
        };
        timer.schedule(countdownTask, interval, interval);
    }

    /***
     * 传递消息
     */
    @NonNull
    public final Bundle buildFragmentArgs() {
        // The fragments read these keys. battle_detail can be null when statuses 3 or 4 build the
        // rank list before the detail arrives.
        Bundle args = new Bundle();
        args.putSerializable("game_info", game);
        args.putSerializable("match_id", matchId);
        args.putSerializable("battle_detail", battleDetail);
        return args;
    }

    /**
     * TV mode only. The first call creates the rank panel and later calls update it if it is
     * added. The rank-list shortcut shows only when a stored list has at least 3 entries.
     */
    public final void showRankFragment(RankBoardInfo rankInfo, int status) {
        // Returns before any change in phone mode, so ranklistButton and rankInfo are used only in
        // TV mode.
        if (!isTvMode) {
            return;
        }
        if (rankFragment == null) {
            Bundle args = new Bundle();
            args.putSerializable("rankInfoEntryList", rankInfo);
            args.putSerializable("battleDetailEntry", battleDetail);
            args.putInt("status", status);
            rankFragment = (RankInfoFragment) ActivityUtils.replaceFragmentWithArgs(this,
                    RankInfoFragment.class, R.id.battle_detail_lyt_content3, args);
        } else {
            // Updates only while the fragment is attached; otherwise the call changes nothing in
            // the panel.
            if (rankFragment != null && rankFragment.isAdded()) {
                rankFragment.update(rankInfo, battleDetail, status);
            }
        }

        // Settling statuses hide the status text in TV mode, matching the INVISIBLE rule in
        // updateStartButton.
        if (status == 3 || status == 4) {
            statusText.setVisibility(View.GONE);
        }

        // Calls in this class pass null, which keeps the list stored earlier.
        if (rankInfo != null) {
            this.rankInfo = rankInfo;
        }

        // Looked up once and cached.
        if (ranklistButton == null)
            ranklistButton = findViewById(R.id.battle_detail_to_ranklist_tv);

        // With fewer than 3 entries, or no list at all, the shortcut is INVISIBLE but keeps its
        // space.
        if (this.rankInfo == null || this.rankInfo.rankList == null || this.rankInfo.rankList.size() < 3) {
            ranklistButton.setVisibility(View.INVISIBLE);
        } else {
            ranklistButton.setVisibility(View.VISIBLE);
            ranklistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRankList();
                }
            });
        }
    }

    /**
     * The minute poll; it runs on the Timer thread and sends a new status request through the
     * activity.
     */
    private static final class RefreshTask extends TimerTask {

        private WeakReference<BattleDetailActivity> activityRef;

        public RefreshTask(BattleDetailActivity activity) {
            activityRef = new WeakReference<BattleDetailActivity>(activity);
        }

        /**
         * Returns once the activity has been collected, so a leftover poll does nothing.
         */
        @Override
        public void run() {
            if (activityRef == null) {
                return;
            }
            BattleDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.refreshRaceStatus();
        }

    }

    /**
     * Continues the start-button flow after the game login: success checks entry and enters the
     * race, while error or timeout shows an error toast and closes the screen.
     */
    private static final class GameLoginCallback extends EventManager.GameEventListenerBase {

        private WeakReference<BattleDetailActivity> activityRef;

        public GameLoginCallback(BattleDetailActivity activity) {
            activityRef = new WeakReference<BattleDetailActivity>(activity);
        }

        /**
         * Login error and timeout take the same path: hide loading, toast, close.
         */
        @Override
        public void onRspGameLoginError() {
            if (activityRef == null) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().hideLoading();
            ToastUtils.showToast(activityRef.get().getApplicationContext(),
                    activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
            activityRef.get().closeActivity();
        }

        @Override
        public void onRspGameLoginTimeout() {
            LOG4.w("onRspGameLoginTimeout");
            if (activityRef == null) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().hideLoading();
            ToastUtils.showToast(activityRef.get().getApplicationContext(),
                    activityRef.get().getResources().getString(R.string.ko_game_lobby_tips_error));
            activityRef.get().closeActivity();
        }

        /**
         * Success runs the same entry check and entry request as a click when already logged in.
         */
        @Override
        public void onRspGameLoginSuccess() {
            if (activityRef == null) {
                return;
            }
            BattleDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.hideLoading();
            if (activity.checkRaceEntry()) {
                activity.requestEnterRace();
            }
        }

        /**
         * Only the codes handled below do anything; any other code is ignored and leaves the
         * loading overlay as it is.
         */
        @Override
        public void onLoginError(int error) {
            if (activityRef == null) {
                return;
            }
            BattleDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes 1606 and 1607 close the screen; the toast appears only if GameLobbyActivity is
            // on top.
            if (error == 1606 || error == 1607) {
                if (BattleDetailActivity.isActivityOnTop(activityRef.get(), GameLobbyActivity.class)) {
                    ToastUtils.showToast(activity.getApplicationContext(),
                            activity.getResources().getString(R.string.ko_game_lobby_tips_error));
                }
                activity.closeActivity();
            }
            // Code 15 is passed on as account error 16 with an empty message.
            if (error == 15) {
                activity.onAccountError(16, "");
            }
        }

        /**
         * The first mask, cast to int, is used as a game id. The game is launched only if it is
         * installed and its online type is 3.
         */
        @Override
        public void onBattleGameInfoReady(long asstMask, long gameMask, long chatroomMask) {
            if (activityRef == null) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            // getGameById returns null for a game that is not installed, in which case nothing is
            // launched.
            Game game = KoGameManager.getInstance().getGameById((int) asstMask);
            if (game != null && game.getOnlineType() == 3) {
                GameLauncher.launchGame(activityRef.get(), game, gameMask, chatroomMask,
                        "BattleDetailActivity");
            }
        }

        /**
         * For an installed game of online type 3, reports a single room entry with the logged-in
         * user's nickname, id and avatar URL, marked finished, together with an empty second
         * array.
         */
        @Override
        public void onGameRoomInfoReport() {
            if (activityRef == null) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            Game game = KoGameManager.getInstance().getGameById(activityRef.get().gameId);
            if (game != null && game.getOnlineType() == 3) {
                // The user id goes into the timestamp field and the avatar URL into the message
                // field of the one entry.
                com.calvilio.data.Result2[] rts = {new com.calvilio.data.Result2()};
                rts[0].detail = UserAccountManager.getAccountDirectory().getLoginUserNickName();
                rts[0].timestamp = UserAccountManager.getAccountDirectory().getLoginUserId();
                rts[0].message = UserAccountManager.getAccountDirectory().getLoginUserHeardUrl();
                rts[0].finished = true;
                try {
                    com.calvilio.listener.EngineProxy.Holder.INSTANCE.reportRoom(rts, new com.calvilio.data.BarInfo[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the game's lobby: screen value 1 opens GameLobbyActivity and any other value opens
     * GameLobbyLandsActivity. It does nothing until the game info has loaded.
     */
    public static final class EnterGameClickListener implements View.OnClickListener {

        private WeakReference<BattleDetailActivity> activityRef;
        int gameId;

        private EnterGameClickListener(BattleDetailActivity activity, int gameId) {
            activityRef = new WeakReference<BattleDetailActivity>(activity);
            this.gameId = gameId;
        }

        /**
         * Used as the earn button in the gold prompt from checkRaceEntry.
         */
        @Override
        public void onClick(View v) {
            if (activityRef == null) {
                return;
            }
            BattleDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.game == null) {
                return;
            }
            if (activity.game.getGameScreen() == 1) {
                GameLobbyActivity.startLobby(activity, gameId);
            } else {
                GameLobbyLandsActivity.startLobbyLands(activity, gameId);
            }
        }
    }

    /**
     * Checks the player against the race thresholds and the gold part of the cost. A failed bound
     * shows a toast and returns false, and too little gold opens a dialog and returns false.
     */
    private boolean checkRaceEntry() {
        // Without the detail there is nothing to check, so entry goes ahead.
        if (battleDetail == null) {
            return true;
        }

        // Stay 0 and empty when the game config has not loaded; goldName then appears empty in the
        // toasts and the prompt.
        int goldId = 0;
        String goldName = "";
        GameConfig gameConfig = GameDataManager.getInstance().getGameInfo(gameId);
        if (gameConfig != null) {
            goldId = gameConfig.getGold();
            GameConfig.GameProduct gameProduct = gameConfig.findGoldProduct();
            if (gameProduct != null) {
                goldName = gameProduct.productName;
            }
        }

        // =================================获得游戏属性的相关数据
        PlatformConfig arenaInfo = GameDataManager.getInstance().arenaInfo;
        // The platform config is required to name experience, so without it entry is refused with
        // the start-failed toast.
        if (arenaInfo == null) {
            ToastUtils.showToast(this,
                    getResources().getString(R.string.ko_novice_start_battle_failed));
            return false;
        }

        // 经验值的相关数据
        int experienceId = arenaInfo.getExperience();
        // The experience, gold and grade ids are compared with each threshold's element id to pick
        // the asset being checked.
        String experienceName = arenaInfo.findProperty(experienceId).name;

        int gradeId = GameDataManager.getInstance().getArenaLevel();
        String gradeName = GameDataManager.getInstance().getCurrentGradeReward().name;

        // ================================判断阈值的相关信息================================
        boolean goldNotEnough = false;
        // A min or max of 0 means that side is not checked. Min 100, max 0 with 80 experience
        // gives the too-low toast.
        if (battleDetail.threshold != null) {
            for (EventInfo.EventThreshold threshold : battleDetail.threshold) {
                if (threshold == null) {
                    continue;
                }
                // Without an asset snapshot, a threshold on experience, gold or grade refuses
                // entry; thresholds on other elements are skipped.
                if (playerAssets == null && (experienceId == threshold.elementId
                        || goldId == threshold.elementId || gradeId == threshold.elementId)) {
                    ToastUtils.showToast(this,
                            getResources().getString(R.string.ko_novice_start_battle_failed));
                    return false;
                }
                // 阈值中是经验值
                if (experienceId == threshold.elementId) {
                    // 阈值中经验的最大值
                    if (threshold.maxCount != 0
                            && playerAssets.experience.getValue() > threshold.maxCount) {
                        // Above the maximum, the toast names the element and the limit.
                        ToastUtils.showToast(
                                this,
                                getString(R.string.ko_thresholds_tips_high2, experienceName,
                                        threshold.maxCount));
                        return false;
                    }
                    // 经验不够的时候
                    if (threshold.minCount != 0
                            && playerAssets.experience.getValue() < threshold.minCount) {
                        ToastUtils.showToast(
                                this,
                                getString(R.string.ko_thresholds_tips_low2, threshold.minCount,
                                        experienceName));
                        return false;
                    }
                }
                // 阈值里是金币的情况
                if (goldId == threshold.elementId) {
                    // Too much gold refuses entry with a toast; too little only marks
                    // goldNotEnough, so the player gets the exchange prompt instead.
                    if (threshold.maxCount != 0
                            && playerAssets.gold.getValue() > threshold.maxCount) {
                        ToastUtils.showToast(
                                this,
                                getString(R.string.ko_thresholds_tips_high2, goldName,
                                        threshold.maxCount));
                        return false;
                    }
                    if (threshold.minCount != 0
                            && playerAssets.gold.getValue() < threshold.minCount) {
                        // The break ends the threshold loop, so thresholds listed after a failed
                        // gold minimum are not checked.
                        goldNotEnough = true;
                        break;
                    }
                }

                // 阈值里是荣誉
                if (gradeId == threshold.elementId) {
                    // The grade threshold is compared with the player's mmr value.
                    if (threshold.maxCount != 0
                            && playerAssets.mmr.getValue() > threshold.maxCount) {
                        ToastUtils.showToast(
                                this,
                                getString(R.string.ko_thresholds_tips_high2, gradeName,
                                        threshold.maxCount));
                        return false;
                    }
                    if (threshold.minCount != 0
                            && playerAssets.mmr.getValue() < threshold.minCount) {
                        ToastUtils.showToast(
                                this,
                                getString(R.string.ko_thresholds_tips_low2, threshold.minCount,
                                        gradeName));
                        return false;
                    }
                }
            }
        }

        // 报名费中包含金币且金币不够
        if (battleDetail.cost != null && battleDetail.cost.length > 0) {
            // A gold cost above the player's gold also opens the prompt; costs in other elements
            // are not checked here.
            for (EventInfo.EventCost item : battleDetail.cost) {
                if (item != null && item.elementId == goldId
                        && playerAssets.gold.getValue() < item.count) {
                    goldNotEnough = true;
                    break;
                }
            }
        }

        // Opens the coin prompt and returns false, so the race is not entered.
        if (goldNotEnough) {
            String tips = getString(R.string.ko_tip_coin_not_enough);
            String content =
                    getString(R.string.ko_currency_not_encough, game.getName(), goldName);
            String exchange = getString(R.string.ko_currency_exchange);
            String toEarn = getString(R.string.ko_currency_earn);

            // Made before the dialog so the button handlers below can call them.
            final View.OnClickListener goOnListener = new EnterGameClickListener(this, gameId);
            final View.OnClickListener toMallListener =
                    new GamePropsActivtiy.MallClickListener(this, gameId);

            final PromptDialog dialog = new PromptDialog(this);
            // The back key is blocked, so the dialog closes through its buttons or its close view.
            dialog.setInterruptBackKey(true);
            dialog.setTitle(tips);
            dialog.setCancelButtonBackground(R.drawable.ko_prompt_dialog_bt_bg_selector);
            dialog.setMessage(content);
            // The confirm button carries the earn label and opens the game lobby; both buttons
            // then dismiss.
            dialog.addConfirmButton(toEarn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goOnListener != null) {
                        goOnListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            // The cancel button carries the exchange label and opens the mall through
            // GamePropsActivtiy's listener.
            dialog.addCancelButton(exchange, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toMallListener != null) {
                        toMallListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
            dialog.initView();
            dialog.showCloseView();
            return false;
        }
        return true;
    }

    /**
     * Shows again the three images that status 5 hides; every other handled status calls this.
     */
    private void showRaceViews() {
        findViewById(R.id.battle_detail_iv_bg2).setVisibility(View.VISIBLE);
        findViewById(R.id.battle_detail_iv_shader).setVisibility(View.VISIBLE);
        findViewById(R.id.battle_detail_iv_header).setVisibility(View.VISIBLE);
    }

    /**
     * An inner class, so it reads gameId and redraws the button on the activity. Events for other
     * games are ignored.
     */
    private final class GameStateListener implements KoGameManager.GameStatusListener {

        /**
         * Every event handled here for this game redraws the start button from KoGameManager's
         * current status, not from the event's own data.
         */
        @Override
        public void onGameInstallSuccess(Game game) {
            if (game.getID() == gameId) {
                updateStartButton();
            }
        }

        @Override
        public void onGameInstallFailed(Game game, int errorCode, String msg) {
            if (game.getID() == gameId) {
                updateStartButton();
            }
        }

        @Override
        public void onGameDownloadPaused(Game game, DownloadInfo downloadInfo) {
            if (game.getID() == gameId) {
                updateStartButton();
            }
        }

        @Override
        public void onGameDownloadFinished(Game game) {
            if (game.getID() == gameId) {
                updateStartButton();
            }
        }

        @Override
        public void onGameDownloadWaiting(Game game) {
            if (game.getID() == gameId) {
                updateStartButton();
            }
        }

        @Override
        public void onGameDownloadCanceled(Game game) {
            if (game.getID() == gameId) {
                updateStartButton();
            }
        }

        @Override
        public void onGameDeleted(Game game) {
            if (game.getID() == gameId) {
                updateStartButton();
            }
        }

        @Override
        public void onGameDownloadStatusChanged(Game game, DownloadInfo downloadInfo) {
            if (game.getID() == gameId) {
                updateStartButton();
            }
        }

        /**
         * Adding a download, a failed add, a failed download and zip progress leave the button as
         * it is.
         */
        @Override
        public void onAddDownloadGameSuccess(Game game) {

        }

        @Override
        public void onGameUninstalled(Game game) {
            if (game.getID() == gameId) {
                updateStartButton();
            }
        }

        @Override
        public void onAddDownloadGameFailed(Game game, int errorCode, String msg) {

        }

        @Override
        public void onGameDownloadFailed(Game game, int errorCode, String msg) {

        }

        @Override
        public void onZipStatusChanged(int gameID, int status, long total, long progress, String message) {

        }
    }
}
