/*
 * Shows one game's detail screen and drives its start button through download, install, update and
 * launch. The static openDetail methods check the network and the game, start the screen with the
 * game and two flags as intent extras, and report an entry event. onCreate reads those extras,
 * looks up the views, binds the intent's game, and posts a request whose GameInfoCallback rebinds
 * the screen from server data and stores it in gameDetail. updateStartButton turns the
 * KoGameManager status code into a button state, and performStartAction turns the same code into
 * an action. A status listener added in onResume and removed in onPause, plus an event-bus
 * callback for online counts, keep the screen current.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.api.GameListManager;
import cn.elreza.ko.arena.task.OnlineNumberTask;
import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.entry.GameDetail;
import cn.elreza.ko.entry.JackpotResult;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.game.PluginLoader;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dispatch.EventBus;
import cn.elreza.ko.tv.dispatch.NumberFormatter;
import cn.elreza.ko.tv.dispatch.ResultSource;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.QualifyingStartGameButton;
import cn.elreza.widgets.RaceNoNetworkDialog;

import java.lang.ref.WeakReference;

/**
 * Holds one Game in the game field, and every listener compares incoming game ids against it. Both
 * the intent data and the server data feed the same views.
 */
public class GameDetailActivityS extends KoCoreBaseActivity implements View.OnClickListener {

    private static final Logger LOG = Logger.getLogger(GameDetailActivityS.class);
    private GameDetail gameDetail;
    /**
     * Read from the "isAutoDownload" extra. It is consulted only inside the needResetGame branch
     * of GameInfoCallback, where it runs the start action without a tap.
     */
    private boolean autoDownload;
    /**
     * When true, the server response replaces game with gameDetail.toGame() and redraws the button
     * before any automatic start.
     */
    private boolean needResetGame;
    /**
     * Set when status 1 is drawn. A later status 4 in updateStartButton then launches the game
     * once through performStartAction and clears the flag.
     */
    boolean downloading;
    private ImageButton deleteButton;
    private ImageView updateTipsView;
    private TextView cannotPlayTipView;

    /**
     * Opens the screen with needResetGame and isAutoDownload both false.
     */
    public static void openDetail(Context context, Game game, String startFrom) {
        openDetailWithFlags(context, game, startFrom, false, false);
    }

    /**
     * Returns after a toast, without starting anything, when there is no network or the game is
     * null. The extra keys written here must match the ones read in onCreate.
     */
    public static void openDetailWithFlags(Context context, Game game, String startFrom, boolean needResetGame, boolean isAutoDownload) {
        if (!NetWorkManager.getInstance().hasNetwork()) {
            // 网络未连接
            ToastUtils.showToast(context, R.string.ko_network_not_available);
            return;
        }
        if (game == null) {
            // 应用信息未返回；
            ToastUtils.showToast(context, R.string.ko_app_not_exist);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, GameDetailActivityS.class);
        intent.putExtra(IntentKeys.gameKey, game);
        intent.putExtra(IntentKeys.startFromKey, startFrom);
        intent.putExtra("isAutoDownload", isAutoDownload);
        intent.putExtra("needResetGame", needResetGame);
        // from the application's context (a notice, MailManager), as the notice's web page starts
        if (!(context instanceof android.app.Activity)) {
            // Android requires a new task flag when an activity is started from a context that is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        // The entry event is reported only on the path that actually started the screen, tagged
        // with the caller's startFrom value.
        EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.setEventId("enter_game_show_page");
        eventBuilder.put("from", startFrom);

        StatsReporter.getInstance().onEvent(eventBuilder);
    }

    /**
     * RESET游戏详情界面
     */
    public static void openDetailWithReset(Context context, Game game, String startFrom) {
        // needResetGame is true and autoDownload is false, so server data replaces the game but
        // nothing starts on its own.
        openDetailWithFlags(context, game, startFrom, true, false);
    }

    /**
     * Advances the install progress slowly while a plugin or asset is being installed. It holds
     * the activity through a WeakReference so that queued messages do not keep a closed screen
     * alive.
     */
    private static final class ProgressHandler extends Handler {
        private WeakReference<GameDetailActivityS> activityRef = null;
        /**
         * Starts at 90 to match the setProgressNum(90) its callers make. Downloads fill 0 to 90,
         * so installing covers the range from 90 to 95.
         */
        private float progress = 90.0f;

        public ProgressHandler(GameDetailActivityS activity) {
            this.activityRef = new WeakReference<GameDetailActivityS>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each message below 95 adds 1 and reschedules itself 600 ms later. Trace: 90
                // becomes 91, 92, 93, 94, 95 over five steps, about 3 seconds. The sixth message
                // only writes 95 and stops rescheduling.
                case 1: {
                    if (progress < 95) {
                        progress += 1;
                        sendEmptyMessageDelayed(1, 600);
                    }
                    // The next message has already been scheduled above, so a closed activity only
                    // skips the write and does not stop the chain early.
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().startButton.setProgressNum((int) progress);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaced each time an install starts. Each new handler counts from 90 on its own.
     */
    private GameDetailActivityS.ProgressHandler progressHandler = null;
    private Game game = null;
    /**
     * Activated on the event bus in onCreate. It is the key under which onlinePeopleCallback is
     * registered and later unregistered.
     */
    private OnlineNumberTask netStateListener;
    private GameDetailActivityS.OnlinePeopleCallback onlinePeopleCallback;
    private ImageView detailsImage = null;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private TextView sizeView;
    private TextView onlineNumView;
    private View divider;
    private QualifyingStartGameButton startButton = null;
    /**
     * Created lazily in onResume and reused, so the instance removed in onPause is the same one
     * that was added.
     */
    private GameDetailActivityS.DownloadStatusListener downloadListener;
    /**
     * A single dialog instance is shown on disconnect and dismissed on reconnect.
     */
    private RaceNoNetworkDialog noNetworkDialog = new RaceNoNetworkDialog();

    @Override
    protected final void onNetworkStateChanged(boolean isNetworkConnected) {
        super.onNetworkStateChanged(isNetworkConnected);
        if (!isNetworkConnected) {
            // 网络断开
            noNetworkDialog.show(this);
        } else {
            // 网络重新连接
            noNetworkDialog.dismiss();
        }
    }

    @Override
    public final void closeActivity() {
        EventBus.getInstance().unregisterListener(netStateListener, onlinePeopleCallback);
        onlinePeopleCallback = null;
        super.closeActivity();
    }

    @Override
    protected final void initActionBar() {
        super.initActionBar();
        actionBarView.setBackgroundColor(getResources().getColor(R.color.ko_transparent));
        actionBarView.setBackButtonListener(true, this);
        detailsImage = (ImageView) findViewById(R.id.game_show_details_img);
        startButton = (QualifyingStartGameButton) findViewById(R.id.game_show_do_start_game);

        iconView = (ImageView) findViewById(R.id.game_detail_iv_icon);
        nameView = (TextView) findViewById(R.id.game_detail_tv_name);
        descView = (TextView) findViewById(R.id.game_detail_tv_description);
        sizeView = (TextView) findViewById(R.id.game_detail_tv_gamesize);
        onlineNumView = (TextView) findViewById(R.id.game_detail_tv_onlinenum);

        divider = findViewById(R.id.game_detail_v_line);
        //卸载已下载的游戏按钮
        deleteButton = (ImageButton) findViewById(R.id.qualifying_button_delete);
        deleteButton.setOnClickListener(new DeleteClickListener());

        updateTipsView = (ImageView) findViewById(R.id.game_detail_iv_update_tips);
        cannotPlayTipView = (TextView) findViewById(R.id.game_detail_tv_game_can_not_play_tip);

        // Eligibility comes from the local game list, not from server detail. A game missing from
        // the list is treated as playable.
        Game gameInfo = GameListManager.getInstance().findGame(game.getID());
        if (gameInfo != null) {
            if ((gameInfo.getGameStatus() == 2 && gameInfo.isNewUser())
                    || gameInfo.getGameStatus() == 3
                    || gameInfo.isInBlacklist()) {
                startButton.setVisibility(View.GONE);
                cannotPlayTipView.setVisibility(View.VISIBLE);
            } else {
                // The click listener is attached only here, so a hidden button also has no
                // handler.
                startButton.setOnClickListener(this);
                cannotPlayTipView.setVisibility(View.GONE);
            }
        } else {
            startButton.setOnClickListener(this);
            cannotPlayTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeActivity so that the event-bus listeners are removed before the
        // screen ends.
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        // Only the start button is handled. Other views that use this listener, such as the back
        // button, do nothing here.
        if (v == startButton) {
            performStartAction();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_game_show);
        // A null game here leads to a toast and finish below.
        game = (Game) getIntent().getSerializableExtra(IntentKeys.gameKey);
        autoDownload = getIntent().getBooleanExtra("isAutoDownload", false);
        needResetGame = getIntent().getBooleanExtra("needResetGame", false);
        // Must run before bindGame and updateStartButton, because it looks up the views they
        // write to.
        initActionBar();
        if (game != null) {
            int gameId = game.getID();
            // Posts the game id to the server's getOnlineGameInfo.do with plaintext parameters and
            // response. GameInfoCallback parses the result as GameDetail.
            String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/getOnlineGameInfo.do";
            RawRequest request = new RawRequest(url);
            request.isParamRequireEncrypt = false;
            request.put("gameID", gameId);
            ResultWorker worker = new ResultWorker();
            worker.isResponseEncrypted = false;
            worker.doPostRequest(this, request, GameDetail.class, new GameDetailActivityS.GameInfoCallback());
        } else {
            ToastUtils.showToast(this, R.string.ko_game_not_exist);
            this.finish();
        }
        // Binds the intent's data first, so the screen is filled before the server answers.
        // bindGame ignores null.
        bindGame(game);
        updateStartButton();

        // The online-count task and its callback are registered on the event bus for the life of
        // the screen and unregistered in closeActivity, or in onDestroy when the screen ends
        // otherwise.
        netStateListener = new OnlineNumberTask(this);
        // The task is activated before its callback is registered against it.
        EventBus.getInstance().activate(netStateListener);
        onlinePeopleCallback = new GameDetailActivityS.OnlinePeopleCallback(this);
        EventBus.getInstance().registerListener(netStateListener, onlinePeopleCallback);
    }

    /**
     * On request errors or failed responses it only calls hideShankLoading, which leaves the
     * intent's data on screen.
     */
    private final class GameInfoCallback extends SimpleRequestCallback {

        private GameInfoCallback() {
        }

        @Override
        public final void onRequestError(int errorCode, String errorMsg) {
            super.onRequestError(errorCode, errorMsg);
            hideShankLoading();
        }

        @Override
        public final void onResponseFailure(Response response) {
            super.onResponseFailure(response);
            hideShankLoading();
        }

        @Override
        public final void onResponseSucceed(Object response) {
            Response resp = (Response) response;
            // A missing response or missing data ends here after hiding the loading state.
            if (resp == null || resp.data == null) {
                hideShankLoading();
                return;
            }

            ((GameDetail) resp.data).toGame();
            GameDetail gameDetail = (GameDetail) resp.data;

            if (gameDetail != null) {
                // Rebinds the views with server data, which overrides what the intent supplied.
                bindGame(gameDetail.toGame());
                //判断是否需要提示更新，即本地版本号不一致

                Game installedGame = KoGameManager.getInstance().getGameById(game.getID());
                // The update tip needs three things: an installed copy, a visible start button and
                // a different version code. Example: installed versionCode 12 and server 13 shows
                // the tip and relabels the button UPDATE with the server file size.
                if (installedGame != null) {
                    if (startButton.getVisibility() == View.VISIBLE) {
                        if (installedGame.getVersionCode() != gameDetail.gameVersionCode) {
                            {
                                updateTipsView.setVisibility(View.VISIBLE);
                                startButton.updateButtonDescribe(QualifyingStartGameButton.DState.UPDATE, getResources().getString(R.string.ko_game_update_tips, FileSystemBasicUtils.getHumanReadableSize(gameDetail.fileSize, false)));
                            }
                        }
                    }
                }
                // Kept for updateStartButton and the start action, which compare against or
                // prefer this server data.
                GameDetailActivityS.this.gameDetail = gameDetail;
                //更新详情页面
                String detailImageUrl = gameDetail.detailImage;
                // The detail image is loaded only for a non-empty URL, with 0 passed as the
                // placeholder.
                if (!TextUtils.isEmpty(detailImageUrl)) {
                    ImageUtils.getInstance().showImage(detailImageUrl, GameDetailActivityS.this.detailsImage, 0);
                }
                // Reloads the icon from the server's iconA. bindGame has already set an icon from
                // iconA or iconUrl.
                if (!TextUtils.isEmpty(gameDetail.iconA)) {
                    ImageUtils.getInstance().showImage(gameDetail.iconA, iconView, R.drawable.ko_game_default_ico);
                }
                // Replacing game means that later id checks, the button state and
                // performStartAction all use server data. autoDownload has an effect only on this
                // path.
                if (needResetGame) {
                    game = gameDetail.toGame();
                    updateStartButton();
                    if (autoDownload) {
                        performStartAction();
                    }
                }
            }
        }
    }

    /**
     * A null game leaves the views untouched. The size and divider show or hide together depending
     * on whether fileSize is positive, and the icon falls back to iconUrl when iconA is empty.
     */
    private void bindGame(Game gameInfo) {

        if (gameInfo == null) {
            return;
        }
        // 显示游戏信息...

        actionBarView.setActionBarTitle("");

        actionBarView.setBackButtonListener(true, this);
        nameView.setText(gameInfo.getName());
        descView.setText(gameInfo.getGameSlogan());
        if (gameInfo.getFileSize() > 0) {
            String fileSize = FileSystemUtils.getHumanReadableSize(gameInfo.getFileSize(), false);
            sizeView.setText(fileSize);
            sizeView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            sizeView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        String gameIconUrl = (!TextUtils.isEmpty(gameInfo.getIconA()) ? gameInfo.getIconA() : gameInfo.getIconUrl());
        ImageUtils.getInstance().showImage(gameIconUrl, iconView, R.drawable.ko_game_default_ico);
        // 在线人数
        if (gameInfo.getHistoryNum() > 0) {
            showOnlineNum(gameInfo.getHistoryNum());
        }
    }

    /**
     * Formats the count into the string resource, then colours the last three characters with
     * opaque 0xFF75CBFF. For a 20-character string, characters 17 to 19 are coloured.
     */
    private void showOnlineNum(int onlineNum) {
        String onlineStr = NumberFormatter.formatNumber(onlineNum);
        String value = getString(R.string.ko_game_online_num, onlineStr);
        SpannableStringBuilder style = new SpannableStringBuilder(value);
        style.setSpan(new ForegroundColorSpan(0xFF75CBFF), value.length() - 3, value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        onlineNumView.setText(style);
    }

    /**
     * Hides the delete button first, so only status 7 can show it. An uninstalled game of type 9
     * shows BATTLE, because it needs no download. Any other uninstalled game shows DOWNLOAD with
     * its size. An installed game defaults to BATTLE and is then overridden by its status code.
     */
    private void updateStartButton() {
        if (game != null) {
            if (deleteButton.getVisibility() == View.VISIBLE) {
                deleteButton.setVisibility(View.GONE);
            }
            Game installedGame = KoGameManager.getInstance().getGameById(game.getID());
            if (installedGame == null) {
                if (game.getType() == 9) {
                    startButton.updateButtonDescribe(QualifyingStartGameButton.DState.BATTLE, null);
                } else {
                    String gameSize = FileSystemUtils.getHumanReadableSize(game.getFileSize(), false);
                    startButton.updateButtonDescribe(QualifyingStartGameButton.DState.DOWNLOAD, gameSize);
                }
            } else {
                DownloadInfo downloadStatus = KoGameManager.getInstance().getGameStatusById(installedGame.getID());
                int downloadGameStatus = downloadStatus.status;
                startButton.updateButtonDescribe(QualifyingStartGameButton.DState.BATTLE, null);
                switch (downloadGameStatus) {
                    case 0: {
                        // Downloads fill 0 to 90 of the bar. Example: finished 50 MB of a 200 MB
                        // length gives 90 × 50 / 200 = 22.5, shown as 22.
                        float progressValue = (float) 90 * (float) downloadStatus.finished / (float) downloadStatus.length;
                        startButton.setProgressNum((int) progressValue);
                        startButton.updateButtonDescribe(QualifyingStartGameButton.DState.WAITING, null);
                        break;
                    }
                    case 1: {
                        downloading = true;
                        float progressValue = (float) 90 * (float) downloadStatus.finished / (float) downloadStatus.length;
                        // Shows the bytes still to fetch, length minus finished, and the speed
                        // with "/s" appended.
                        long restFileSize = downloadStatus.length - downloadStatus.finished;
                        long downLoadSpeed = downloadStatus.downloadSpeed;
                        String gameSize = FileSystemUtils.getHumanReadableSize(restFileSize, false);
                        String speedStr = FileSystemUtils.getHumanReadableSize(downLoadSpeed, false);
                        startButton.updateButtonDescribe(QualifyingStartGameButton.DState.DOWNLOADING, gameSize, speedStr + "/s");
                        startButton.setProgressNum((int) progressValue);
                        break;
                    }
                    case 2:
                    case 6:
                        //copy asset...
                        startButton.updateButtonDescribe(QualifyingStartGameButton.DState.INSTALLING, null);
                        startButton.setProgressNum(90);
                        // Status 2 and 6 share the installing state. Each call that sees them
                        // starts another handler at 90.
                        progressHandler = new GameDetailActivityS.ProgressHandler(this);
                        progressHandler.sendEmptyMessage(1);
                        break;
                    case 4: {
                        startButton.updateButtonDescribe(QualifyingStartGameButton.DState.BATTLE, null);
                        //判断当前游戏是否有更新
                        if (installedGame != null && gameDetail != null) {
                            if (installedGame.getVersionCode() == gameDetail.gameVersionCode) {
                                updateTipsView.setVisibility(View.GONE);
                            }
                        }
                        //可以进入对战
                        if (downloading) {
                            performStartAction();
                            downloading = false;
                        }

                        break;
                    }
                    case 7: {
                        float progressValue = (float) 90 * (float) downloadStatus.finished / (float) downloadStatus.length;
                        this.startButton.setProgressNum((int) progressValue);
                        String gameSize = FileSystemUtils.getHumanReadableSize(downloadStatus.length - downloadStatus.finished, false);
                        startButton.updateButtonDescribe(QualifyingStartGameButton.DState.PAUSED, gameSize, this.getString(R.string.ko_continue_download));
                        // The delete button is shown only for status 7, which is drawn as PAUSED
                        // with a continue label.
                        deleteButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Does nothing while the start button is hidden. Otherwise it reports the click and branches.
     * A type 9 game launches directly. A game unknown to KoGameManager is copied from a bundled
     * asset or downloaded. An installed game toggles pause for status 0 and 1, resumes for 7, and
     * updates or launches for 4.
     */
    private void performStartAction() {

        if (startButton.getVisibility() != View.GONE) {
            Game game = this.game;
            int gameId = game.getID();

            String gameIdStr = String.valueOf(gameId);
            StatsReporter.getInstance().reportClick(gameIdStr, "game_detail_download_btn");
            if (game.getType() == 9) {
                GameLauncher.startGame(this, game, "game_detail_download_btn", 0);
            } else {
                if (KoGameManager.getInstance().getGameById(gameId) == null) {
                    // 无此游戏下载记录
                    // 开始下载任务
                    String resourcesPath = StoragePathManager.getInstance(this).getRomsPath(this, game.getType());
                    // The storage path for the game type is set on the game before it is handed to
                    // PluginLoader or KoGameManager.
                    game.setFilePath(resourcesPath);
                    //需要先判断 asset是否存在，如果存在 直接copy asset内容...
                    int pluginId = game.getID();
                    // When the asset is bundled, no download happens. The button shows INSTALLING
                    // with the creeping 90 to 95 progress while PluginLoader copies it.
                    if (PluginLoader.getInstance().hasAsset(this, pluginId)) {
                        //安装业务逻辑插件...
                        startButton.updateButtonDescribe(QualifyingStartGameButton.DState.INSTALLING, null);
                        startButton.setProgressNum(90);
                        progressHandler = new GameDetailActivityS.ProgressHandler(this);
                        progressHandler.sendEmptyMessage(1);
                        PluginLoader.getInstance().enqueue(this, game.getID(), game.getGameDownloadSaveFilePath(),
                                new HomeActivity.CopyAssetGameCallback(this));
                    } else {
                        KoGameManager.getInstance().downloadGame(game, "game_detail_download_btn");
                        // The prompt is shown only after the download has been queued, and only
                        // when the base class's isNetworkAllowed returns true.
                        if (isNetworkAllowed()) {
                            showDownloadPromptOn3G(game, false);// 网络判断
                        }
                    }

                } else {
                    // Same status codes as updateStartButton.
                    int status = KoGameManager.getInstance().getGameStatusById(gameId).status;
                    // Status 0 or 1, drawn as waiting or downloading, means a tap pauses. Status 7
                    // resumes. Any other status besides 4 does nothing.
                    if (status != 1 && status != 0) {
                        if (status == 7) {
                            // 继续下载
                            KoGameManager.getInstance().resumeDownloadGame(gameId);
                            if (isNetworkAllowed()) {
                                showDownloadPromptOn3G(game, false); // 网络判断
                            }
                        } else if (status == 4) {
                            Game gameInfo = KoGameManager.getInstance().getGameById(gameId);
                            // Server data is preferred here because it carries the server's
                            // version code for checkGameUpdate.
                            if (gameDetail != null) {
                                gameInfo = gameDetail.toGame();
                            }
                            //可以进入对战
                            if (KoGameManager.getInstance().checkGameUpdate(this, gameInfo)) {
                                //检查该游戏 是否需要进行更新操作
                                String filePath = StoragePathManager.getInstance(this).getRomsPath(this, gameInfo.getType());
                                // The update target receives the same storage path rule as a new
                                // download.
                                gameInfo.setFilePath(filePath);
                                KoGameManager.getInstance().updateGame(gameInfo);
                                if (isNetworkAllowed()) {
                                    showDownloadPromptOn3G(gameInfo, false); // 网络判断
                                }
                            } else {
                                GameLauncher.startGame(this, gameInfo, "game_detail_download_btn", 0);
                            }
                        }
                    } else {
                        // 暂停下载
                        KoGameManager.getInstance().pauseDownloadGame(gameId);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if closeActivity has not already done so.
        if (onlinePeopleCallback != null) {
            EventBus.getInstance().unregisterListener(netStateListener, onlinePeopleCallback);
            onlinePeopleCallback = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Status changes while the screen is paused are not drawn. onResume redraws with
        // updateStartButton after re-adding the listener.
        if (downloadListener != null) {
            KoGameManager.getInstance().removeGameStatusListener(downloadListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same eligibility rule as initActionBar. Ineligible games get no status listener
        // and no button refresh.
        Game gameInfo = GameListManager.getInstance().findGame(game.getID());
        if (gameInfo == null
                || !((gameInfo.getGameStatus() == 2 && gameInfo.isNewUser())
                        || gameInfo.getGameStatus() == 3
                        || gameInfo.isInBlacklist())) {
            if (downloadListener == null) {
                downloadListener = new GameDetailActivityS.DownloadStatusListener();
            }
            KoGameManager.getInstance().addGameStatusListener(downloadListener);
            updateStartButton();
        }

    }

    /**
     * Redraws the button through updateStartButton for events about this screen's game, matched by
     * id. Zip, add-download and download-failed events are ignored.
     */
    private final class DownloadStatusListener implements KoGameManager.GameStatusListener {

        private DownloadStatusListener() {

        }

        @Override
        public final void onGameDownloadStatusChanged(Game gameInfo, DownloadInfo status) {
            // Compares against the current game field, which the reset path may have replaced with
            // server data that has the same id.
            int tempGameId = gameInfo.getID();
            if (tempGameId == game.getID()) {
                updateStartButton();
            }
        }

        @Override
        public final void onZipStatusChanged(int gameID, int status, long total, long progress, String message) {

        }

        @Override
        public final void onAddDownloadGameFailed(Game game, int statusCode, String errorMsg) {

        }

        @Override
        public final void onAddDownloadGameSuccess(Game game) {

        }

        @Override
        public final void onGameDeleted(Game game) {
            int tempGameId = game.getID();
            if (tempGameId == GameDetailActivityS.this.game.getID()) {
                updateStartButton();
            }
        }

        @Override
        public final void onGameDownloadCanceled(Game game) {
            int tempGameId = game.getID();
            if (tempGameId == GameDetailActivityS.this.game.getID()) {
                updateStartButton();
            }
        }

        @Override
        public final void onGameDownloadFailed(Game game, int failReason, String errorMsg) {

        }

        @Override
        public final void onGameDownloadFinished(Game game) {
            int tempGameId = game.getID();
            if (tempGameId == GameDetailActivityS.this.game.getID()) {
                updateStartButton();
            }
        }

        @Override
        public final void onGameDownloadPaused(Game game, DownloadInfo status) {
            int tempGameId = game.getID();
            if (tempGameId == GameDetailActivityS.this.game.getID()) {
                updateStartButton();
            }
        }

        @Override
        public final void onGameDownloadWaiting(Game game) {
            int tempGameId = game.getID();
            if (tempGameId == GameDetailActivityS.this.game.getID()) {
                updateStartButton();
            }
        }

        @Override
        public final void onGameInstallFailed(Game game, int status, String errorMsg) {
            int tempGameId = game.getID();
            if (tempGameId == GameDetailActivityS.this.game.getID()) {
                updateStartButton();
            }
        }

        @Override
        public final void onGameInstallSuccess(Game game) {
            int tempGameId = game.getID();
            if (tempGameId == GameDetailActivityS.this.game.getID()) {
                updateStartButton();
            }
        }

        @Override
        public final void onGameUninstalled(Game game) {
            int tempGameId = game.getID();
            if (tempGameId == GameDetailActivityS.this.game.getID()) {
                updateStartButton();
            }
        }

    }

    /**
     * A static class with a weak reference, so the event-bus registration does not hold the
     * activity. Each entry matching the game's id updates the count, and when several entries
     * match, the last one wins.
     */
    private static final class OnlinePeopleCallback extends EventBus.Listener {

        private WeakReference<GameDetailActivityS> activityRef;

        public OnlinePeopleCallback(GameDetailActivityS activity) {
            this.activityRef = new WeakReference<GameDetailActivityS>(activity);
        }

        @Override
        public final void onData(Class<? extends ResultSource> resultSource, Object data) {
            GameDetailActivityS activity = activityRef.get();
            if (activity != null) {
                // The bus data is expected to be a JackpotResult array. A null array is skipped.
                JackpotResult[] onlineList = (JackpotResult[]) data;
                if (onlineList != null) {
                    for (JackpotResult onlinePeopleInfo : onlineList) {
                        Game game = activity.game;
                        if (game != null) {
                            if (onlinePeopleInfo.gameId == game.getID()) {
                                activity.showOnlineNum(onlinePeopleInfo.number);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels this game's download, tagged with the delete button's source name. The button is
     * visible only in the paused state. When an onGameDownloadCanceled event for this game
     * arrives, the status listener redraws the start button.
     */
    public final class DeleteClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            String gameIdStr = String.valueOf(game.getID());
            StatsReporter.getInstance().reportClick(gameIdStr, "game_details_delete_game_btn");
            //卸载指定游戏...
            KoGameManager.getInstance().cancelDownloadGame(game.getID(), "game_details_delete_game_btn");
        }
    }

}
