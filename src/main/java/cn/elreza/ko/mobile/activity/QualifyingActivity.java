/*
 * Drives a qualifying-event screen for one game passed in through the launch intent. It shows the
 * standings list, the user's own rank bar, rule panels, a countdown outside battle time, and a
 * last-event marquee with a history panel. It also has a start button that downloads, pauses,
 * resumes, updates or launches the game. onCreate wires the views, registers a LocalGameListener
 * with KoGameManager and hands a RankCallback to a StandingsPresenter, whose callbacks then decide
 * which panels become visible. Every download status event for this game ends in
 * refreshGameButton, and the battleMode flag set by the countdown callbacks picks battle or
 * practice labels there.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.entry.QualifyingInfo;
import cn.elreza.ko.entry.StandingsInfo;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.game.PluginLoader;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.mail.RankRequestCallback;
import cn.elreza.ko.mobile.mail.StandingsPresenter;
import cn.elreza.ko.mobile.widgets.QualifyingOldRankView;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dispatch.NumberFormatter;
import cn.elreza.ko.tv.dispatch.TimeUtils;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.AvatarFrameImageView;
import cn.elreza.widgets.QualifyingCountDownView;
import cn.elreza.widgets.QualifyingGiftView;
import cn.elreza.widgets.QualifyingNumActionView;
import cn.elreza.widgets.QualifyingRuleView;
import cn.elreza.widgets.QualifyingStartGameButton;
import cn.elreza.widgets.QualifyingUserMsgView;
import cn.elreza.widgets.RaceNoNetworkDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class QualifyingActivity extends KoCoreBaseActivity implements View.OnClickListener {
    private static final Logger logger = Logger.getLogger(QualifyingActivity.class);
    /**
     * 淘汰赛的游戏对象
     */
    private Game game = null;
    /**
     * 淘汰赛的游戏id
     */
    private int gameId = 0;
    /**
     * 广告背景
     */
    private ImageView adBgView = null;
    /**
     * 榜单页面
     */
    private ListView rankListView = null;
    /**
     * 我的排名
     */
    QualifyingUserMsgView myRankView = null;
    /**
     * 人数更新view
     */
    private QualifyingNumActionView numActionView = null;
    /**
     * Entry to the race-record list; hidden in onCreate, and a click resets the gift state through
     * the presenter before opening the list.
     */
    private QualifyingGiftView giftView = null;
    /**
     * 背景图片,放在榜单页面的下方
     */
    View rankBgView = null;
    /**
     * Strip under the standings list; shown with the list in onResultReceived and hidden again by
     * showNoRankState.
     */
    private ImageView rankListBottomView = null;
    /**
     * 倒计时页面
     */
    private QualifyingCountDownView countDownView = null;
    /**
     * 暂无排名
     */
    private TextView noRankMsgView = null;
    /**
     * 历史榜单页面
     */
    QualifyingOldRankView oldRankView = null;
    /**
     * 小规则页面
     */
    private QualifyingRuleView smallRuleView = null;
    /**
     * 大规则页面
     */
    private QualifyingRuleView bigRuleView = null;
    /**
     * 规则数据
     */
    private String ruleText = null;
    /**
     * 立即报名按钮
     */
    private QualifyingStartGameButton startGameButton = null;
    /**
     * 用户历史排名大广告
     */
    View oldRankMarqueeView = null;
    /**
     * 删除按钮
     */
    private ImageButton deleteButton = null;
    /**
     * 下载进度条handler
     */
    private ProgressHandler progressHandler = null;
    /**
     * 当前淘汰赛是否处于比赛时间,否则为练习
     */
    boolean battleMode = true;

    /**
     * 本地游戏变化监听器
     */
    private LocalGameListener gameListener;
    /**
     * Loads rules, standings and last-event records and reports them through the RankCallback set
     * in onCreate; it is only created when the intent carried a game.
     */
    private StandingsPresenter rankPresenter;
    /**
     * 是否显示过规则页面
     */
    boolean ruleShown = false;
    /**
     * Shown while the network is down and dismissed when it returns, see onNetworkStateChanged.
     */
    private RaceNoNetworkDialog noNetworkDialog5 = new RaceNoNetworkDialog();

    /**
     * Passes the game as an extra under IntentKeys.gameKey, which onCreate reads back with
     * getSerializableExtra; without it onCreate finishes at once.
     */
    public static void launch(Context context, Game game) {
        Intent intent = new Intent();
        intent.setClass(context, QualifyingActivity.class);
        intent.putExtra(IntentKeys.gameKey, game);
        context.startActivity(intent);
    }

    /**
     * Rebuilds the start button from the download status of gameId. With no local record, an HTML
     * game shows BATTLE and any other type offers DOWNLOAD with its file size. Otherwise the
     * battle or practice label is set first and the status switch may override it: 0 waiting, 1
     * downloading, 2 installing, 4 installed, 7 paused; any other code keeps the mode label.
     * Download progress is scaled to 0–90, leaving 90–95 for the simulated install progress of
     * ProgressHandler.
     */
    private void refreshGameButton() {
        // The delete button belongs only to the paused state, so it is hidden first and case 7
        // shows it again.
        if (deleteButton.getVisibility() == View.VISIBLE) {
            deleteButton.setVisibility(View.GONE);
        }
        Game myGame = KoGameManager.getInstance().getGameById(gameId);
        if (myGame == null) {
            if (game.getType() == Game.TYPE_HTML) {
                startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.BATTLE, null);
            } else {
                // Size comes from the game metadata, since there is no local record to measure.
                String gameSize = FileSystemUtils.getHumanReadableSize(game.getFileSize(), false);
                startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.DOWNLOAD, gameSize);
            }
        } else {
            DownloadInfo downloadInfo = KoGameManager.getInstance().getGameStatusById(myGame.getID());
            int state = downloadInfo.status;
            // Simulated install progress only makes sense while status is 2; any other status
            // removes its pending messages and drops it, so a later install starts a fresh handler
            // from 90.
            if (state != 2 && progressHandler != null) {
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler = null;
            }
            // Mode label first; states 0, 1, 2 and 7 replace it with a progress or action label.
            if (battleMode) {
                startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.BATTLE, null);
            } else {
                startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.LIAN_XI, null);
            }
            switch (state) {
                case 0: {
                    // 等待下载
                    float percent = ((float) downloadInfo.finished * 90) / downloadInfo.length;
                    startGameButton.setProgressNum((int) percent);
                    startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.WAITING, null);
                    break;
                }
                case 1: {
                    // 下载中
                    float percent = ((float) downloadInfo.finished * 90) / downloadInfo.length;
                    // Label shows the bytes still to fetch and the current speed with a per-second
                    // suffix.
                    String gameSize = FileSystemUtils.getHumanReadableSize(downloadInfo.length - downloadInfo.finished, false);
                    String downloadSpeed = FileSystemUtils.getHumanReadableSize(downloadInfo.downloadSpeed, false);
                    startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.DOWNLOADING, gameSize, downloadSpeed + "/s");
                    startGameButton.setProgressNum((int) percent);
                    break;
                }
                case 2:
                    // 安装中
                    startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.INSTALLING, null);
                    // Started once per install: repeated status-2 events find the handler running
                    // and leave its progress alone instead of resetting it to 90.
                    if (progressHandler == null) {
                        startGameButton.setProgressNum(90);
                        progressHandler = new ProgressHandler(this);
                        progressHandler.sendEmptyMessage(ProgressHandler.MSG_PROGRESS);
                    }
                    break;
                case 4:
                    // 已安装
                    startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.BATTLE, null);
                    break;
                case 7: {
                    // 已暂停
                    float percent = ((float) downloadInfo.finished * 90) / downloadInfo.length;
                    startGameButton.setProgressNum((int) percent);
                    String gameSize = FileSystemUtils.getHumanReadableSize(downloadInfo.length - downloadInfo.finished, false);
                    startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.PAUSED, gameSize, getString(R.string.ko_continue_download));
                    // Only a paused download exposes the delete button, which cancels the download
                    // through DeleteClickListener.
                    deleteButton.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Minimum gap in milliseconds between accepted clicks on the rank bar, gift view and marquee.
     * All three share lastClickTime, so a click on one also blocks the others. Example: a click
     * accepted at 5000 ms makes a click at 5800 ms get dropped, since 800 is not greater than
     * 1000.
     */
    private int clickIntervalMs = 1000;
    private long lastClickTime = 0L;

    /**
     * Runs the base-class handling first, then shows the no-network dialog on loss and dismisses
     * it on reconnect.
     */
    @Override
    protected final void onNetworkStateChanged(boolean isNetworkConnected) {
        super.onNetworkStateChanged(isNetworkConnected);
        if (!isNetworkConnected) {
            noNetworkDialog5.show(this);
        } else {
            noNetworkDialog5.dismiss();
        }
    }

    /**
     * Drops every pending callback on the resume handler before closing, so a standings query
     * delayed in onResume cannot run afterwards; the handler is recreated on the next onResume.
     */
    @Override
    public final void closeActivity() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.closeActivity();
    }

    /**
     * No-rank layout: hides the list, its bottom strip, the countdown and the small rules, and
     * keeps the background, the no-rank message and the start button visible. Used by onNoRecord
     * and when the countdown ends.
     */
    public final void showNoRankState() {
        smallRuleView.setVisibility(View.INVISIBLE);//将小的规则页面不可见
        rankBgView.setVisibility(View.VISIBLE);//榜单背景可见
        rankListView.setVisibility(View.INVISIBLE);//榜单列表不可见
        rankListBottomView.setVisibility(View.INVISIBLE);//榜单底部不可见
        countDownView.setVisibility(View.INVISIBLE);//将倒计时不可见
        noRankMsgView.setVisibility(View.VISIBLE);//将未报名暂无排名提示页面可见
        startGameButton.setVisibility(View.VISIBLE);//显示“立即报名”
    }

    /**
     * 显示无排名数据的我的排名栏
     */
    public final void showMyRankNoData() {
        // The bar is made visible before filling it, because onCreate and onCountdown leave it
        // invisible.
        myRankView.setVisibility(View.VISIBLE);
        myRankView.setQualifyingMyRankNoData();
    }

    /**
     * 游戏已安装时,按当前模式恢复按钮状态
     */
    public final void restoreInstalledButtonState() {
        // Only status 4 changes the label. Waiting, downloading or paused states keep the labels
        // set by refreshGameButton, and a null status leaves the button unchanged.
        DownloadInfo downloadInfo = KoGameManager.getInstance().getGameStatusById(gameId);
        if (downloadInfo != null) {
            int state = downloadInfo.status;
            if (state == 4 && battleMode) {//已安装的恢复为battle
                startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.BATTLE, null);
            } else if (state == 4 && !battleMode) {//已安装的恢复为lianxi.
                startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.LIAN_XI, null);
            }
        }
    }

    /**
     * 倒计时结束监听器
     */
    public final class CountDownFinishListener implements QualifyingCountDownView.CountDownEndListener {

        /**
         * battleMode must flip before restoreInstalledButtonState so that an installed game shows BATTLE
         * rather than practice.
         */
        @Override
        public final void endCountDown() {
            battleMode = true;
            restoreInstalledButtonState();
            // Battle time has started without standings data, so the countdown gives way to the
            // no-rank layout and an empty rank bar.
            showNoRankState();
            showMyRankNoData();
        }
    }

    /**
     * Back closes overlays one at a time: the history panel first, also resetting its presenter
     * state, then the large rules panel. Only when neither is visible does it unregister the
     * presenter, detach the game listener and close.
     */
    @Override
    public void onBackPressed() {
        if (oldRankView.getVisibility() == View.VISIBLE) {
            oldRankView.setVisibility(View.GONE);
            rankPresenter.resetOldRank(this);
        } else if (bigRuleView.getVisibility() == View.VISIBLE) {
            bigRuleView.setVisibility(View.GONE);
        } else {
            rankPresenter.unregister();
            KoGameManager.getInstance().removeGameStatusListener(gameListener);
            closeActivity();
        }
    }

    /**
     * Dispatches on the identity of the clicked view. The rank bar, gift view and marquee are
     * throttled by clickIntervalMs, and the start button is not throttled.
     */
    @Override
    public void onClick(View v) {
        if (v == myRankView) {
            long currentMs = Calendar.getInstance().getTimeInMillis();
            if (currentMs - lastClickTime > clickIntervalMs) {
                lastClickTime = currentMs;
                UserHomeActivity.launch(this, UserAccountManager.getAccountDirectory().getLoginUserId());
            }
        } else if (v == giftView) {
            long currentMs = Calendar.getInstance().getTimeInMillis();
            if (currentMs - lastClickTime > clickIntervalMs) {
                lastClickTime = currentMs;
                rankPresenter.resetGift(this);
                RaceRecordListActivity.launch(this, gameId, "QualifyingAct");
            }
        } else if (v == startGameButton) {
            // The click is reported under the game id before any action is taken.
            String gamStr = String.valueOf(gameId);
            StatsReporter.getInstance();
            StatsReporter.reportEvent(gamStr, "qualifying_game_btn");
            // No local record yet, so the game is either set up from a bundled asset or
            // downloaded.
            if (KoGameManager.getInstance().getGameById(gameId) == null) {
                // The large rules panel opens by itself at most once per activity instance, on the
                // first start attempt for a game without a local record.
                if (bigRuleView.getVisibility() != View.VISIBLE && !ruleShown) {
                    //显示规则
                    bigRuleView.setVisibility(View.VISIBLE);
                    ruleShown = true;
                }
                // The target path depends on the game type and is set on the game before the asset
                // or download step uses it.
                String path = StoragePathManager.getInstance(this).getRomsPath(this, game.getType());
                game.setFilePath(path);
                // With a bundled asset the button jumps to INSTALLING at 90 and the simulated
                // progress runs while PluginLoader handles the enqueued asset, so no download is
                // started.
                if (PluginLoader.getInstance().hasAsset(QualifyingActivity.this, game.getID())) {
                    startGameButton.updateButtonDescribe(QualifyingStartGameButton.DState.INSTALLING, null);
                    startGameButton.setProgressNum(90);
                    progressHandler = new ProgressHandler(this);
                    progressHandler.sendEmptyMessage(ProgressHandler.MSG_PROGRESS);
                    PluginLoader.getInstance().enqueue(
                            this,
                            game.getID(),
                            game.getGameDownloadSaveFilePath(),
                            new HomeActivity.CopyAssetGameCallback(this)
                    );
                } else {
                    KoGameManager.getInstance().downloadGame(this.game, "qualifying_game_btn");
                    // isNetworkAllowed only controls whether the download prompt is shown; the
                    // download has already been queued.
                    if (isNetworkAllowed()) {
                        showDownloadPromptOn3G(this.game, false);
                    }
                }
            } else {
                // Existing record: status 0 or 1 pauses, 7 resumes, and 4 updates or launches; any
                // other status does nothing.
                int state = KoGameManager.getInstance().getGameStatusById(gameId).status;
                if (state == 1 || state == 0) {
                    KoGameManager.getInstance().pauseDownloadGame(gameId);
                } else if (state == 7) {
                    KoGameManager.getInstance().resumeDownloadGame(gameId);
                    if (isNetworkAllowed()) {
                        showDownloadPromptOn3G(game, false);
                    }
                } else if (state == 4) {
                    Game installedGame = KoGameManager.getInstance().getGameById(gameId);
                    // When checkGameUpdate returns true, the game is updated instead of launched,
                    // with the same path setup and prompt as a fresh download.
                    if (KoGameManager.getInstance().checkGameUpdate(this, game)) {
                        // 要更新
                        String path = StoragePathManager.getInstance(this).getRomsPath(this, game.getType());
                        game.setFilePath(path);
                        KoGameManager.getInstance().updateGame(game);
                        if (isNetworkAllowed()) {
                            showDownloadPromptOn3G(game, false);
                        }
                    } else {
                        // 不要更新
                        GameLauncher.startGame(this, installedGame, "qualifying_game_btn", 0);
                    }
                }
            }
        } else if (v == oldRankMarqueeView) {
            long currentMs = Calendar.getInstance().getTimeInMillis();
            if (currentMs - lastClickTime > clickIntervalMs) {
                lastClickTime = currentMs;
                rankPresenter.resetGift(this);
                String gamStr = String.valueOf(gameId);
                StatsReporter.getInstance();
                StatsReporter.reportEvent(gamStr, "qualifying_old_rank_tip_btn");
                // The marquee opens the history panel only when it is closed. It replays the
                // presenter's cached standingsData through its listener, which lands in
                // RankCallback.onRecordLoaded; with nothing cached, no panel appears.
                if (oldRankView.getVisibility() == View.GONE) {
                    StandingsPresenter presenter = rankPresenter;
                    if (presenter.listener != null && presenter.standingsData != null) {
                        presenter.listener.onRecordLoaded(presenter.standingsData);
                    }
                    rankPresenter.resetOldRank(this);
                }
            }
        }
    }

    /**
     * Finishes immediately when the intent has no game. Otherwise it wires every view, registers
     * the download listener, draws the first button state, hides the data-driven panels and asks
     * the presenter for rules and records. The panels stay hidden behind the loading indicator
     * until a RankCallback method picks a layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualifying);
        //1.获取游戏
        this.game = (Game) getIntent().getSerializableExtra(IntentKeys.gameKey);
        if (game == null) {
            finish();
        } else {
            gameId = game.getID();
            logger.debug("mGameID = " + gameId);
            //2.初始化控件
            //2.1初始化actionBar
            ActionBarView actionBar = (ActionBarView) findViewById(R.id.ko_actionbar);
            actionBar.setBackgroundColor(this.getResources().getColor(R.color.transparent));
            actionBar.setActionBarTitle(this.getString(R.string.ko_qualifying_title_name));
            //设置规则按钮
            actionBar.setRightBtImage2(R.drawable.btn_qualifying_rule_selector);
            // The second right action-bar button opens the large rules panel, but only after rule
            // text has arrived.
            actionBar.setRightBtnOnClickListener2(new RuleClickListener());
            actionBar.setBackButtonListener(true, this);
            //2.2初始化广告图片
            adBgView = (ImageView) findViewById(R.id.qualifying_ad_bg);
            //2.3passed rank user msg
            oldRankMarqueeView = findViewById(R.id.qualifying_old_rank_view_marquee);
            oldRankMarqueeView.setOnClickListener(this);
            //2.4 初始化列表
            rankListView = (ListView) findViewById(R.id.qualifying_rank_list);
            //2.5初始化我的排名页面
            myRankView = (QualifyingUserMsgView) findViewById(R.id.qualifying_show_my_rank);
            myRankView.setOnClickListener(this);
            // The avatar is set again in onResultReceived when standings arrive.
            myRankView.setCircularImageView(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
            //2.6初始化背景
            rankBgView = this.findViewById(R.id.qualifying_show_rank_bg);
            rankListBottomView = (ImageView) findViewById(R.id.qualifying_rank_list_bottom_iv);
            //2.7初始化倒计时页面
            countDownView = (QualifyingCountDownView) findViewById(R.id.qualifying_count_down_bg);
            countDownView.setVisibility(View.GONE);//最初不可见
            //2.8初始化未报名页面
            noRankMsgView = (TextView) findViewById(R.id.qualifying_rank_no_msg_bg);
            //2.9初始化人数更新view
            numActionView = (QualifyingNumActionView) findViewById(R.id.qualifying_num_action_view_bg);
            //2.9.1 初始化礼物Button和红点
            giftView = (QualifyingGiftView) findViewById(R.id.qualifying_gift_bg);
            giftView.setVisibility(View.GONE);
            //2.10初始化历史榜单的数据
            oldRankView = (QualifyingOldRankView) findViewById(R.id.qualifying_old_rank_view_bg);
            oldRankView.setVisibility(View.GONE);
            //2.11初始化小规则页面
            smallRuleView = (QualifyingRuleView) findViewById(R.id.qualifying_rule_view_small);
            smallRuleView.setCloseBtVisibility(View.GONE);
            smallRuleView.setVisibility(View.GONE);//最初不可见
            //2.12初始化大规则页面
            bigRuleView = (QualifyingRuleView) findViewById(R.id.qualifying_rule_view_big);
            bigRuleView.setCloseBtVisibility(View.VISIBLE);
            bigRuleView.setVisibility(View.GONE);//最初不可见
            //2.13删除按钮
            deleteButton = (ImageButton) findViewById(R.id.qualifying_button_delete);
            //2.14立即报名/游戏下载/开始联系 按钮
            startGameButton = (QualifyingStartGameButton) findViewById(R.id.qualifying_do_start_game);
            startGameButton.setOnClickListener(this);
            // Delete only matters in the paused state, where refreshGameButton makes this button
            // visible.
            deleteButton.setOnClickListener(new DeleteClickListener());
            //3.添加监听器
            gameListener = new LocalGameListener();
            // Registered before refreshGameButton, so a status change right after the first draw
            // still reaches the button. It is removed again in onBackPressed, onError and
            // onDestroy.
            KoGameManager.getInstance().addGameStatusListener(gameListener);
            refreshGameButton();
            //4.初始化所有页面的可见性为不可见.可见性需要进行数据加载后才能够得到精确设置
            oldRankMarqueeView.setVisibility(View.INVISIBLE);
            rankBgView.setVisibility(View.INVISIBLE);
            smallRuleView.setVisibility(View.INVISIBLE);
            myRankView.setVisibility(View.INVISIBLE);
            startGameButton.setVisibility(View.INVISIBLE);
            //5.显示进度条
            showShankLoading(true, "正在加载数据..");
            //6.初始化并获取数据
            rankPresenter = new StandingsPresenter(this, gameId, game.getStandInfo().standId);
            rankPresenter.listener = new RankCallback(this);
            rankPresenter.loadRuleAndRecord(this);
        }
    }

    /**
     * 安装过程中模拟进度条前进的handler
     */
    private static final class ProgressHandler extends Handler {
        private static final int MSG_PROGRESS = 1;
        /**
         * A queued message can outlive the activity; a cleared reference only skips drawing.
         */
        private WeakReference<QualifyingActivity> activityRef = null;
        /**
         * Each message adds one point and reposts itself 600 ms later while below 95. From 90: 91
         * at once, 92 at 600 ms, up to 95 at 2400 ms. The message at 3000 ms finds 95, draws it
         * and posts nothing more.
         */
        private float progress = 90;

        public ProgressHandler(QualifyingActivity context) {
            activityRef = new WeakReference<QualifyingActivity>(context);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (progress < 95) {
                        progress = progress + 1;
                        this.sendEmptyMessageDelayed(MSG_PROGRESS, 600);
                    }
                    // Progress keeps counting when the activity is gone; only the button update is
                    // skipped.
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().startGameButton.setProgressNum((int) progress);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Releases both rule views and detaches and nulls the download listener before the base class
     * tears down.
     */
    @Override
    protected void onDestroy() {
        if (smallRuleView != null) {
            smallRuleView.onDestroy();
        }
        if (bigRuleView != null) {
            bigRuleView.onDestroy();
        }
        setWebViewWindowManager(getWindowManager());
        if (gameListener != null) {
            KoGameManager.getInstance().removeGameStatusListener(gameListener);
            gameListener = null;
        }
        super.onDestroy();
    }

    /**
     * The first onResume follows onCreate, which already requested the data, so only later resumes
     * refresh the standings.
     */
    boolean firstResume = true;
    /**
     * Created lazily in onResume for the delayed standings query and cleared in closeActivity.
     */
    private Handler handler;

    /**
     * On returning to the screen during battle time, queries the current standings 2000 ms later
     * and passes the reply to the presenter through RankRequestCallback. In practice mode, or on
     * the first resume, nothing is requested.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!firstResume && battleMode) {
            // 延时向服务器查询最新淘汰赛排名
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The delayed task can fire after finishing has begun, or before the presenter
                    // exists, so both are checked.
                    if (rankPresenter != null && !isFinishing()) {
                        StandingsPresenter presenter = rankPresenter;
                        QualifyingActivity activity = QualifyingActivity.this;
                        // The request carries client channel and version, login user id and token,
                        // and the presenter's standId and rankType, the latter sent as gameID.
                        // isParamRequireEncrypt and isResponseEncrypted are both false for this
                        // call.
                        String url = ServerConfigsManager.getServerConfigs().snsKoboxServer
                                + "/arena/mp/standings/getCurrent.do";
                        RawRequest request = new RawRequest(url);
                        request.isParamRequireEncrypt = false;
                        request.put("pid", 13);
                        request.put("channel", AppUtils.getKOChannel(activity));
                        request.put("version", AppUtils.getVersionCode(activity));
                        request.put("versionName", AppUtils.getVersionName(activity));
                        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
                        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
                        request.put("standID", presenter.standId);
                        request.put("gameID", presenter.rankType);
                        ResultWorker worker = new ResultWorker();
                        worker.isResponseEncrypted = false;
                        worker.doPostRequest(activity, request, StandingsInfo.class,
                                new RankRequestCallback(presenter));
                    }
                }
            }, 2000);
        }
        firstResume = false;
    }

    /**
     * Receives every presenter outcome and decides which panels are shown. The activity is held
     * weakly and checked in the result callbacks before any data is bound.
     */
    private final class RankCallback implements StandingsPresenter.StandingsListener {

        private WeakReference<Context> activityRef = null;

        private RankCallback(Context context) {
            activityRef = new WeakReference<Context>(context);
        }

        @Override
        public final void onError() {
            // A load failure ends the screen: a toast, then the same teardown as the back path,
            // plus hiding the loading view.
            ToastUtils.showToast(QualifyingActivity.this, getResources().getString(R.string.ko_qualifying_request_fail));
            rankPresenter.unregister();
            KoGameManager.getInstance().removeGameStatusListener(gameListener);
            hideLoadingView();
            closeActivity();
        }

        @Override
        public final void onRankUpdate(int onlineUserNumber) {
            numActionView.setUpdateNumWithAction(onlineUserNumber);
        }

        /**
         * A countdown means the event is outside battle time: practice mode is set, the countdown
         * and small rules are shown, and the my-rank bar is hidden. battleMode must change before
         * restoreInstalledButtonState so that an installed game shows practice.
         */
        @Override
        public final void onCountdown(int day, int hour, int min) {
            // The loading indicator is hidden first because a countdown is a complete answer with
            // no standings to wait for.
            hideShankLoading();
            battleMode = false;
            restoreInstalledButtonState();
            rankBgView.setVisibility(View.INVISIBLE);
            countDownView.setVisibility(View.VISIBLE);
            smallRuleView.setVisibility(View.VISIBLE);
            myRankView.setVisibility(View.INVISIBLE);
            startGameButton.setVisibility(View.VISIBLE);
            countDownView.setCountDownTime(day, hour, min);
            countDownView.setCountDownEndListener(new CountDownFinishListener());
        }

        @Override
        public final void onResultReceived(final StandingsInfo standingsInfo) {
            hideShankLoading();
            // A cleared reference means there is nothing to bind into; the loading indicator is
            // already hidden above.
            if (activityRef == null || activityRef.get() == null) {
                logger.debug("前台报名页面的activity为空");
                return;
            }
            logger.debug("onResultReceived:");
            final int ranking = standingsInfo.myRank.rank;
            final String point = String.format("%s", standingsInfo.myRank.gold);
            StandingsInfo.RankUser myRank = standingsInfo.myRank;
            // Only the first reward is shown, and only when its count is above zero and its name
            // is non-empty. Example: count 3 with a name gives the formatted reward with 3 and
            // that name, while count 0 gives the default text.
            final String reward = myRank.rewards.size() > 0 && myRank.rewards.get(0).productNum > 0
                    && !TextUtils.isEmpty(myRank.rewards.get(0).productName)
                    ? getResources().getString(R.string.ko_qualifying_show_reward,
                            myRank.rewards.get(0).productNum, myRank.rewards.get(0).productName)
                    : getResources().getString(R.string.ko_qualifying_my_reward_default_data);
            QualifyingActivity.this.myRankView.setQualifyingMyRankHasData();
            QualifyingActivity.this.myRankView.setCircularImageView(UserAccountManager.getAccountDirectory().getLoginUserHeardUrl());
            QualifyingActivity.this.myRankView.setQualifyingRankMyRankingNum(ranking);
            QualifyingActivity.this.myRankView.setQualifyingMyIntegralNum(point);
            QualifyingActivity.this.myRankView.setQualifyingMyRankAwardName(reward);
            // Switches from the no-rank layout to the standings layout.
            rankBgView.setVisibility(View.VISIBLE);
            rankListView.setVisibility(View.VISIBLE);
            rankListBottomView.setVisibility(View.VISIBLE);
            noRankMsgView.setVisibility(View.INVISIBLE);
            myRankView.setVisibility(View.VISIBLE);
            startGameButton.setVisibility(View.VISIBLE);
            // Each result gets a new adapter, replacing the whole previous list.
            RankListAdapter adapter = new RankListAdapter(activityRef.get(), standingsInfo);
            rankListView.setAdapter(adapter);
        }

        @Override
        public final void onDataLoaded(QualifyingInfo qualifyInfo) {
            // 广告图片
            ImageUtils.getInstance().showImageAsBackground(qualifyInfo.currentInfo.picA, adBgView);
            // 更新最近的记录
            if (qualifyInfo.lastRecord != null && qualifyInfo.lastRecord.list != null && qualifyInfo.lastRecord.list.size() != 0) {
                QualifyingInfo.QualifyingRank rank = qualifyInfo.lastRecord.list.get(0);
                // endTime must be a decimal long string, since Long.parseLong throws otherwise; it
                // is shown as month and day.
                final long time = Long.parseLong(qualifyInfo.lastRecord.endTime);
                String dateText = TimeUtils.formatMonthDay(time);
                if (rank == null) {
                    QualifyingActivity.this.oldRankMarqueeView.setVisibility(View.GONE);
                } else {
                    // Each part gets the same font color and the whole string is parsed as HTML
                    // into the marquee text, ending with the full stop.
                    String userName1 = "<font color='#ffee7a'>" + getString(R.string.ko_qualifying_congratulation) + "</font>";
                    String userName2 = "<font color='#ffee7a'>" + rank.userName + "</font>";
                    String dateString = "<font color='#ffee7a'>" + getString(R.string.ko_qualifying_congratulation2, dateText) + "</font>";
                    String reward = "<font color='#ffee7a'>" + rank.getRewardText(QualifyingActivity.this) + "</font>";
                    ((TextView) oldRankMarqueeView.findViewById(R.id.qualifying_old_rank_view_marquee_txt)).setText(
                            Html.fromHtml(
                                    userName1 +
                                            userName2 +
                                            dateString
                                            +
                                            reward
                                            + "。"
                            )
                    );
                    QualifyingActivity.this.oldRankMarqueeView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public final void onNotice(String rule) {
            ruleText = rule;
            smallRuleView.loadRule(ruleText);
            bigRuleView.loadRule(ruleText);
        }

        @Override
        public final void onNoRecord() {
            // The presenter found no standings for the user, so the no-rank layout and an empty
            // rank bar are shown.
            hideShankLoading();
            showNoRankState();
            showMyRankNoData();
        }

        @Override
        public final void onRecordLoaded(QualifyingInfo qualifyInfo) {
            hideShankLoading();
            if (activityRef == null || activityRef.get() == null) {
                logger.debug("前台报名页面的activity2为空");
                return;
            }
            if (qualifyInfo == null) {
                logger.debug(qualifyInfo);
                return;
            }
            String icon = qualifyInfo.lastRecord.myRank.icon;
            int oldTime = qualifyInfo.lastRecord.myRank.rank;
            String score = String.format("%s", qualifyInfo.lastRecord.myRank.gold);
            String awardType = qualifyInfo.lastRecord.myRank.getRewardText(QualifyingActivity.this);
            QualifyingActivity.this.oldRankView.updateQualifyingShowMyOldRank(
                    icon, oldTime, score, awardType,
                    QualifyingActivity.this);
            QualifyingActivity.this.oldRankView.updateQualifyOldRankGameName(qualifyInfo.lastRecord.standTitle, gameId);
            QualifyingActivity.this.oldRankView.setVisibility(View.VISIBLE);
            QualifyingActivity.this.oldRankView.updateQualifyingOldRankList(activityRef.get(), qualifyInfo);
            QualifyingActivity.this.oldRankView.setCloseOnClickListener(new CloseClickListener());
        }

    }

    /**
     * Close goes through resetOldRank, the same call used by the back path and the marquee click.
     */
    public final class CloseClickListener extends SafeClickListener {
        @Override
        public final void onNoDoubleClick(View v) {
            rankPresenter.resetOldRank(QualifyingActivity.this);
        }
    }

    /**
     * 按下位置落在历史榜单内时将其关闭
     *
     * @param event 触屏事件
     * @return 父类的处理结果
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only gets touches that no view consumed. A down event inside the history
        // panel's bounds closes it, edges included.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = oldRankView;
            boolean inside;
            if (view != null) {
                float x = event.getX();
                float y = event.getY();
                // The bounds come from the view's getTop, getBottom, getLeft and getRight and are
                // compared directly with the event coordinates.
                float top = view.getTop();
                float bottom = view.getBottom();
                float left = view.getLeft();
                float right = view.getRight();
                inside = x >= left && x <= right && y >= top && y <= bottom;
            } else {
                inside = false;
            }
            if (inside) {
                oldRankView.setVisibility(View.GONE);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 点击后打开指定用户的主页
     */
    public static final class UserHomeClickListener implements View.OnClickListener {
        private int userId = 0;
        private WeakReference<KoCoreBaseActivity> activityRef;

        public UserHomeClickListener(KoCoreBaseActivity activity, int userId) {
            this.activityRef = new WeakReference<KoCoreBaseActivity>(activity);
            this.userId = userId;
        }

        /**
         * Throttled by the base activity's lastActionTime and timeoutMillis, which all listeners
         * bound to that activity share; a cleared reference drops the click.
         */
        @Override
        public final void onClick(View v) {
            KoCoreBaseActivity context = activityRef.get();
            if (context != null) {
                long currentMs = Calendar.getInstance().getTimeInMillis();
                if (currentMs - context.lastActionTime > context.timeoutMillis) {
                    context.lastActionTime = currentMs;
                    UserHomeActivity.launch(context, userId);
                }
            }
        }
    }

    /**
     * Cancels this game's download; the button is redrawn only when a status event for the game
     * reaches LocalGameListener.
     */
    public final class DeleteClickListener extends SafeClickListener {
        @Override
        public final void onNoDoubleClick(View v) {
            StatsReporter.getInstance();
            StatsReporter.reportEvent(String.valueOf(game.getID()), "qualifying_game_delete_btn");
            KoGameManager.getInstance().cancelDownloadGame(game.getID(), "qualifying_game_delete_btn");
        }
    }

    /**
     * 游戏下载安装中的消息监听器
     */
    private final class LocalGameListener implements KoGameManager.GameStatusListener {

        /**
         * Every callback filters by gameId and redraws the whole button from the current status
         * rather than from the event's own data; onZipStatusChanged does nothing.
         */
        @Override
        public final void onAddDownloadGameFailed(Game game, int errorCode, String errorMsg) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onAddDownloadGameSuccess(Game game) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onGameDeleted(Game game) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onGameDownloadCanceled(Game game) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onGameDownloadFailed(Game game, int errorCode, String errorMsg) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onGameDownloadFinished(Game game) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onGameDownloadPaused(Game game, DownloadInfo status) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onGameDownloadStatusChanged(Game game, DownloadInfo status) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onGameDownloadWaiting(Game game) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onGameInstallFailed(Game game, int errorCode, String errorMsg) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onGameInstallSuccess(Game game) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onGameUninstalled(Game game) {
            if (game.getID() == gameId) {
                refreshGameButton();
            }
        }

        @Override
        public final void onZipStatusChanged(int gameID, int status, long total, long progress, String message) {

        }

    }

    /**
     * Binds the standingsList of one StandingsInfo. The shown rank is the list position plus one,
     * so the list order decides the ranks.
     */
    private final class RankListAdapter extends BaseAdapter {

        public RankListAdapter(Context context, StandingsInfo standingsInfo) {
            this.inflater = LayoutInflater.from(context);
            this.rankItems = standingsInfo.standingsList;
        }

        private LayoutInflater inflater;
        private List<StandingsInfo.StandingEntry> rankItems;

        @Override
        public final int getCount() {
            // A null list counts as empty.
            return rankItems == null ? 0 : rankItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return rankItems == null ? null : rankItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            RankItemHolder holder;
            // View recycling: the holder is stored in the view's tag on inflate and read back on
            // reuse.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.item_qualifying_user_rank, parent, false);
                holder = new RankItemHolder(itemView);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (RankItemHolder) itemView.getTag();
            }
            StandingsInfo.StandingEntry rankItem = rankItems.get(position);
            logger.debug("position=" + position + " icon=" + rankItem.icon);
            // Binding is skipped when the recycled row last showed this same position;
            // holder.position starts at -1, so a fresh row always binds.
            if (position != holder.position) {
                holder.position = position;
                // Positions 0–2 get medal icons and the light overlay; from position 3 on a number
                // is shown instead, e.g. position 4 shows 5.
                if (position < 3) {
                    holder.rightLightView.setBackgroundResource(R.drawable.qualifying_item_one_to_three);
                    holder.rankingText.setVisibility(View.GONE);
                    holder.rankingIcon.setVisibility(View.VISIBLE);
                    // 1-3名行有一层浅色背景
                    holder.topLightView.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        holder.rankingIcon.setImageResource(R.drawable.ko_rank_icon_num1);
                    } else if (position == 1) {
                        holder.rankingIcon.setImageResource(R.drawable.ko_rank_icon_num2);
                    } else if (position == 2) {
                        holder.rankingIcon.setImageResource(R.drawable.ko_rank_icon_num3);
                    }
                } else {
                    holder.rightLightView.setBackgroundResource(R.drawable.qualifying_item_four_to_ten);
                    holder.rankingIcon.setVisibility(View.GONE);
                    holder.rankingText.setVisibility(View.VISIBLE);
                    holder.rankingText.setText(String.format("%s", position + 1));
                }
                // current just show first reward
                Context context = getActivity();
                // Same first-reward rule as the my-rank bar: a positive count and a non-empty
                // name, otherwise the default text.
                String reward = rankItem.rewards.size() > 0 && rankItem.rewards.get(0).productNum > 0
                        && !TextUtils.isEmpty(rankItem.rewards.get(0).productName)
                        ? context.getResources().getString(R.string.ko_qualifying_show_reward,
                                rankItem.rewards.get(0).productNum, rankItem.rewards.get(0).productName)
                        : context.getResources().getString(R.string.ko_qualifying_my_reward_default_data);
                String icon = rankItem.icon;
                String userName = rankItem.userName;
                int gold = rankItem.gold;
                holder.userIcon.showAvatarImage(R.drawable.home_my_one);
                holder.userIcon.showAvatarImage(icon);
                holder.userName.setText(userName);
                // Gold is formatted through NumberFormatter from its decimal string.
                holder.userMoney.setText(NumberFormatter.formatNumber(String.format("%s", gold)));
                holder.awardName.setText(reward);
            }
            // The click listener is rebuilt on every call, even when binding was skipped, so a row
            // always opens the user at its current position.
            itemView.setOnClickListener(
                    new UserHomeClickListener(
                            QualifyingActivity.this,
                            rankItems.get(position).userId
                    )
            );
            return itemView;
        }

        private QualifyingActivity getActivity() {
            return QualifyingActivity.this;
        }

        private final class RankItemHolder {

            private View itemBg;
            View rightLightView;
            TextView rankingText;
            AvatarFrameImageView userIcon;
            View topLightView;
            ImageView rankingIcon;
            TextView userMoney;
            /**
             * Position of the data this row last showed, compared in getView to skip rebinding.
             */
            int position = -1;
            TextView userName, awardName;

            public RankItemHolder(View itemView) {
                itemBg = itemView.findViewById(R.id.qualifying_rank_item_bg);
                rightLightView = itemView.findViewById(R.id.qualifying_rank_item_right_light);
                rankingText = (TextView) itemView.findViewById(R.id.qualifying_rank_ranking_tv);
                rankingIcon = (ImageView) itemView.findViewById(R.id.qualifying_rank_ranking_iv);
                userIcon = (AvatarFrameImageView) itemView.findViewById(R.id.qualifying_rank_user_icon);
                userName = (TextView) itemView.findViewById(R.id.qualifying_rank_user_name);
                userMoney = (TextView) itemView.findViewById(R.id.qualifying_rank_user_money);
                awardName = (TextView) itemView.findViewById(R.id.qualifying_rank_award_name);
                topLightView = itemView.findViewById(R.id.qualifying_rank_top_light);
            }
        }
    }

    /**
     * Reports the click and opens the large rules panel only when rule text has arrived; before
     * onNotice the click does nothing visible.
     */
    public final class RuleClickListener extends SafeClickListener {
        @Override
        public final void onNoDoubleClick(View view) {
            logger.trace("qualifying_rule_tip_btn");
            String gameIdStr = String.valueOf(gameId);
            StatsReporter.getInstance();
            StatsReporter.reportEvent(gameIdStr, "qualifying_rule_tip_btn");
            if (!TextUtils.isEmpty(ruleText)) {
                bigRuleView.setVisibility(View.VISIBLE);
            }
        }
    }
}
