/*
 * Shows a dialog-style screen that drives and displays one game's download and install, then
 * returns the game ID and resource package ID to the caller as its result. startDownload only
 * resolves the game through GameDownloader; its callback then either starts the game or opens this
 * screen through launch. onCreate starts or resumes the download and registers a status listener
 * on KoGameManager. Progress arrives through ActivityCallback, which holds only weak references,
 * and through ProgressHandler, which moves the bar from 90 toward 95 during install.
 * updateProgress never moves the bar backwards, and cleanUpAndFinish is the common exit: it
 * removes the listener and restores the KoGameManager flags that onCreate turned off.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.game.PluginLoader;
import cn.elreza.ko.download.vo.DownloadInfo;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.GameDownloader;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.DownGameProgress;
import cn.elreza.widgets.RaceNoNetworkDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 下载游戏的Activity
 */
public class DownLoadGameActivity extends KoCoreBaseActivity implements View.OnClickListener {
    /**
     * 日志对象
     */
    private final Logger logger = Logger.getLogger(DownLoadGameActivity.class);
    /**
     * 进度条
     */
    private DownGameProgress progressView = null;
    /**
     * 进度条上的文字
     */
    private TextView progressNumText = null;
    /**
     * 下载速度
     */
    private TextView speedText = null;
    /**
     * 文件大小
     */
    private TextView fileSizeText = null;
    /**
     * 安装状态
     */
    private TextView installStatusText = null;
    /**
     * 当前下载进度
     */
    private float nowProgress = 0;

    /**
     * 下载游戏对象
     */
    private Game game = null;
    /**
     * 关闭按钮
     */
    private ImageButton closeButton = null;
    /**
     * 取消按钮(下载完成)
     */
    private TextView cancelButton = null;
    /**
     * 确定按钮(下载完成)
     */
    private TextView sureButton = null;
    /**
     * 取消按钮(下载中)
     */
    private TextView cancelButtonSecondary = null;
    /**
     * 标题文字(安装中\下载中等)
     */
    private TextView titleText = null;

    /**
     * 根View
     */
    private View rootView = null;

    /**
     * 状态容器
     */
    private LinearLayout stateContainer = null;
    /**
     * 网络连接提示框2
     */
    private RaceNoNetworkDialog noNetworkDialog2 = new RaceNoNetworkDialog();

    /**
     * 安装进度定时器
     */
    private ProgressHandler progressHandler = null;

    /**
     * 是否延迟finish当前界面
     */
    private boolean delayFinish = false;

    /**
     * 外部传入的资源包ID
     */
    String externalResLid = "";


    /**
     * 检查网络后开始下载游戏
     */
    public static void startDownload(Context context, int gameId, String externalLid, GameDownloader.ActionCallback callback){

        // With no network, only a toast is shown; neither the downloader nor the callback's
        // onStart is invoked.
        if(!NetWorkManager.getInstance().hasNetwork()){
            ToastUtils.showToast(context, R.string.ko_network_not_available);

        }else {

            // This callback gets a context and the caller's callback but no activity, so its
            // progress methods do nothing and only onGameReady acts. Building it calls
            // callback.onStart() at once.
            GameDownloader.DownloadUi downloadUi = new ActivityCallback(context, null,callback);
            GameDownloader downloader = GameDownloader.getInstance();
            downloader.startDownload(context,downloadUi,gameId,externalLid);
        }
    }

    /**
     * 启动下载游戏界面
     */
    public static void launch(Context context, Game game, String externalLid) {
        // Same network check as startDownload, so the screen is never opened offline.
        if(!NetWorkManager.getInstance().hasNetwork()){
            ToastUtils.showToast(context, R.string.ko_network_not_available);
            return;
        }

        // The context must be an Activity, because it is cast for startActivityForResult with
        // request code 1. The game and resource package ID travel as extras that onCreate reads
        // back.
        Intent intent = new Intent(context, DownLoadGameActivity.class);
        intent.putExtra(IntentKeys.gameKey, game);
        //传递资源包ID
        intent.putExtra("KOExtenal_resLID",externalLid);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    /**
     * 更新进度条
     */
    private void updateProgress(float progress) {
        // Only values at or above the highest so far change the bar and text, so a late 40 after
        // 55 cannot move it back. The speed and size lines below are refreshed either way.
        if (progress >= nowProgress) {
            nowProgress = progress;
            if (progressView != null) {

                // Values below 4 are drawn as 4 so the bar never looks empty; nowProgress keeps
                // the real value, since it was assigned first.
                if(progress < 4 ){
                    progress = 4;
                }
                progressView.setProgress(progress);
            }

            PluginLoader pluginLoader = PluginLoader.getInstance();
            // If the game is not bundled as an asset and its status is 0, the text says it is
            // waiting. In every other case it shows the downloading message.
            if (!pluginLoader.hasAsset(this, game.getID())) {
                DownloadInfo downloadInfo = KoGameManager.getInstance().getGameStatusById(game.getID());
                if (titleText != null) {
                    titleText.setText(getString(R.string.ko_game_download_title1));
                }
                if (downloadInfo != null && 0 == downloadInfo.status) {
                    if (progressNumText != null) {

                        progressNumText.setText(getString(R.string.ko_game_waiting_tips, game.getName()));

                    }

                } else {
                    if (progressNumText != null) {
                        progressNumText.setText(getString(R.string.ko_game_download_name, game.getName()));
                    }
                }

            } else {
                if (progressNumText != null) {
                    progressNumText.setText(getString(R.string.ko_game_download_name, game.getName()));
                }
            }

        }

        speedText.setVisibility(View.VISIBLE);
        fileSizeText.setVisibility(View.VISIBLE);

        DownloadInfo downloadInfo = KoGameManager.getInstance().getGameStatusInfo(game);
        if(downloadInfo != null){
            long dowloadSpeed = downloadInfo.downloadSpeed;
            // A speed of zero or less is shown as 100 bytes per second rather than as zero.
            if(dowloadSpeed <= 0){
                dowloadSpeed = 100;
            }
            String downLoadSpeedStr = FileSystemUtils.getHumanReadableSize(dowloadSpeed,false);
            String show = getResources().getString(R.string.ko_game_download_speed, downLoadSpeedStr);
            // Status 0 hides the speed line, matching the waiting text set above.
            if(downloadInfo.status == 0){
                speedText.setVisibility(View.GONE);
            }
            speedText.setText(show);
            // Shows what is left to fetch. For example, a length of 10,485,760 with 4,194,304
            // finished leaves 6,291,456 bytes. This replaces the total size that initActionBar
            // wrote.
            long leftSize = downloadInfo.length - downloadInfo.finished;
            String leftSizeStr =  FileSystemUtils.getHumanReadableSize(leftSize,false);
            fileSizeText.setText(leftSizeStr);

            // onCreate scales the downloaded share to at most 90. Above that, the speed and size
            // row gives way to the installing text.
            if(progress > 90){
                stateContainer.setVisibility(View.GONE);
                installStatusText.setVisibility(View.VISIBLE);
            }else {
                stateContainer.setVisibility(View.VISIBLE);
                installStatusText.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 显示安装失败
     */
    private void showInstallFailed(int errorCode) {
        // The install ticker is stopped first so that a pending tick cannot redraw the bar after
        // it is hidden.
        if (progressHandler != null) {
            progressHandler.removeMessages(1);
            progressHandler = null;
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (progressNumText != null && game != null) {
            progressNumText.setText(getString(R.string.ko_game_install_fail, game.getName(), String.valueOf(errorCode)));
        }
        if (titleText != null) {
            titleText.setText(getString(R.string.ko_game_download_title3));
        }
        // The secondary button stays the only visible button and now reads as an acknowledgment.
        // Tapping it still just runs cleanUpAndFinish.
        if (cancelButtonSecondary != null) {
            cancelButtonSecondary.setText(getString(R.string.ko_i_know));
        }
    }

    /**
     * 显示下载完成
     */
    private void showDownloadFinished(String externalLid) {

        // As in showInstallFailed, the ticker is stopped before the final state is drawn.
        if (progressHandler != null) {
            progressHandler.removeMessages(1);
            progressHandler = null;
        }
        //显示100%
        updateProgress(100);


        if(stateContainer != null){
            stateContainer.setVisibility(View.GONE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (progressNumText != null && game != null) {
            progressNumText.setText(getString(R.string.ko_game_download_finish, game.getName()));
        }
        if (titleText != null) {
            titleText.setText(getString(R.string.ko_game_download_title2));
        }
        // The sure and cancel buttons replace the in-progress cancel button.
        if (sureButton != null) {
            sureButton.setVisibility(View.VISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (cancelButtonSecondary != null) {
            cancelButtonSecondary.setVisibility(View.INVISIBLE);
        }
        // finishWithResult sets RESULT_OK and calls finish(), but finish() only schedules the
        // close, so the preference write below still runs.
        finishWithResult(externalLid);
        //KEY=游戏ID,VALUE=TRUE
        SharedPreferenceUtils.setBoolean(this, String.valueOf(game.getID()), true);

    }

    /**
     * 清理下载回调并关闭界面
     */
    private void cleanUpAndFinish() {

        // Clears every pending message of the ticker, not only the tick, including a pending close
        // request (message 2).
        if(progressHandler != null){
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }

        /**
         * 移除下载状态回调
         */
        GameDownloader downloader = GameDownloader.getInstance();
        // The instance is read before clearInstance so that its statusListener can still be
        // unregistered from KoGameManager below.
        GameDownloader.clearInstance();

        KoGameManager koGameManager = KoGameManager.getInstance();

        if(downloader.statusListener != null){
            koGameManager.removeGameStatusListener(downloader.statusListener);
        }
        // Restores the two flags that onCreate sets to false while this screen is open.
        koGameManager.recordLastPlayed = true;
        koGameManager.notifyEnabled = true;
        finish();
    }

    /**
     * 设置返回结果并关闭界面
     */
    final void finishWithResult(String lid) {
        // The caller of launch gets back the game ID and the resource package ID, under the same
        // key that launch used to pass the ID in.
        Intent intent = new Intent();
        intent.putExtra("KOExtenal_Game_ID", game.getID());
        intent.putExtra("KOExtenal_resLID", lid);

        setResult(Activity.RESULT_OK, intent);
        // The result must be set before cleanUpAndFinish calls finish(), or the caller will not
        // receive it.
        cleanUpAndFinish();

    }

    @Override
    public final void onNetworkStateChanged(boolean isConnected) {
        super.onNetworkStateChanged(isConnected);
        // The dialog follows the connection state: shown when it drops, dismissed when it returns.
        // The download itself is not touched here.
        if (!isConnected) {
            noNetworkDialog2.show(this);
        } else {
            noNetworkDialog2.dismiss();
        }
    }

    @Override
    protected final void initActionBar() {

        /**
         * 设置内容
         */
        setContentView(R.layout.activity_download_game);
        /**
         * 根View
         */
        rootView = findViewById(R.id.download_ui_root);
        //获取进度条
        progressView = (DownGameProgress) findViewById(R.id.download_game_progress_view);

        progressNumText = (TextView) findViewById(R.id.download_game_progress_num);
        fileSizeText = (TextView) findViewById(R.id.download_game_file_size);
        speedText = (TextView) findViewById(R.id.download_speed);

        /**
         * 状态容器
         */
        stateContainer = (LinearLayout) findViewById(R.id.down_state_containner);

        installStatusText = (TextView) findViewById(R.id.download_game_status_install);

        // The bar starts at 0 with the waiting text. game is non-null here because onCreate
        // returns before calling this when the intent has no game.
        progressView.setProgress(0);
        progressNumText.setText(getString(R.string.ko_game_waiting_tips, game.getName()));
        titleText = (TextView) findViewById(R.id.download_game_title_name);
        titleText.setText(getString(R.string.ko_game_download_title1));

        closeButton = (ImageButton) findViewById(R.id.download_game_close);
        sureButton = (TextView) findViewById(R.id.download_game_sure);
        cancelButtonSecondary = (TextView) findViewById(R.id.download_game_cancel_2);
        cancelButton = (TextView) findViewById(R.id.download_game_cancel_1);

        closeButton.setOnClickListener(this);
        cancelButtonSecondary.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        /**
         * 设置游戏大小
         */
        if (game != null) {
            // In the same form as the size left that updateProgress shows later (5,767,168 bytes: "5.5 M").
            String sizeStr = FileSystemUtils.getHumanReadableSize(game.getFileSize(), false);
            // This total-size text lasts only until the first updateProgress call, which writes
            // the remaining size without this format string.
            fileSizeText.setText(getResources().getString(R.string.ko_game_file_size, sizeStr));
        }

        /**
         * 设置控件显示状态
         */
        if (sureButton != null) {
            // During download only the secondary cancel button is visible; showDownloadFinished
            // swaps these.
            sureButton.setVisibility(View.INVISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
        if (cancelButtonSecondary != null) {
            cancelButtonSecondary.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, cleanUpAndFinish still runs so the status listener is
        // removed and the manager flags are restored.
        super.onBackPressed();
        cleanUpAndFinish();
    }

    @Override
    public void onClick(View v) {
        // Any close or cancel control leaves through cleanUpAndFinish without setting a result
        // here. Only the sure button calls finishWithResult.
        if (v == closeButton || v == cancelButton || v == cancelButtonSecondary) {
            cleanUpAndFinish();
        } else if (v == sureButton) {
            // Taps that come within timeoutMillis of the last accepted one are ignored, so a
            // double tap sends the result only once.
            long now = Calendar.getInstance().getTimeInMillis();
            if (now - lastActionTime > timeoutMillis) {
                lastActionTime = now;

                finishWithResult(externalResLid);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //不自动下载
        autoDownloadEnabled = false;

        // The game must come from the intent; without it the screen closes at once after a toast.
        game = (Game) getIntent().getSerializableExtra(IntentKeys.gameKey);
        if (game == null) {
            ToastUtils.showToast(this, getString(R.string.ko_game_msg_is_error));
            cleanUpAndFinish();
            return;
        }
        initActionBar();

        /**
         * 创建下载进度回调
         */
        GameDownloader.DownloadUi downloadUi = new ActivityCallback(null,this,null);

        // START_TYPE_SHOW picks the entry state: 1 shows the finished state, and 2 shows the
        // install failure with the code from "erroCode". Anything else, including the default 0,
        // starts or resumes the download.
        int startType = getIntent().getIntExtra("START_TYPE_SHOW",0);
        //外部资源包ID
        this.externalResLid = getIntent().getStringExtra("KOExtenal_resLID");


        if(startType == 1){

            // showDownloadFinished already finishes the screen with a result. The callback is
            // still attached to the shared downloader, and the early return skips the progress
            // setup and flag changes below.
            showDownloadFinished(externalResLid);

            /**
             * 重新设置回调
             */
            GameDownloader downloader = GameDownloader.getInstance();
            downloader.uiListener = downloadUi;
            return;

        }else if(startType == 2){
            // Unlike type 1, this branch goes on to the progress setup below and turns the manager
            // flags off.
            showInstallFailed(getIntent().getIntExtra("erroCode",0));

            /**
             * 重新设置回调
             */
            GameDownloader downloader = GameDownloader.getInstance();
            downloader.uiListener = downloadUi;

        }else {

            //发起正常下载
            GameDownloader.getInstance().startDownload(this,downloadUi,game.getID(),externalResLid);

            // The shared downloader gets this game and a new status listener bound to this
            // resource package ID.
            GameDownloader downloader = GameDownloader.getInstance();
            downloader.game = game;
            // The listener is registered before downloadGame or resumeDownload is called.
            // cleanUpAndFinish removes it again.
            downloader.statusListener = downloader.new DownloadStatusListener(externalResLid);
            KoGameManager.getInstance().addGameStatusListener(downloader.statusListener);
            Game managedGame = KoGameManager.getInstance().getGameById(downloader.game.getID());
            // A game that KoGameManager does not know yet is a first download. It gets the ROM
            // path for its type, then is copied from a bundled asset if PluginLoader has one, or
            // else downloaded.
            if (managedGame == null) {
                String filePath = StoragePathManager.getInstance(this).getRomsPath(this, downloader.game.getType());
                downloader.game.setFilePath(filePath);
                if (PluginLoader.getInstance().hasAsset(this, downloader.game.getID())) {
                    PluginLoader.getInstance()
                            .enqueue(this, downloader.game.getID(), downloader.game.getGameDownloadSaveFilePath(), new HomeActivity.CopyAssetGameCallback(this));
                } else {
                    KoGameManager.getInstance().downloadGame(downloader.game, externalResLid);
                }
                if (isNetworkAllowed()) {
                    showDownloadPromptOn3G(downloader.game, false);
                }
            } else {
                DownloadInfo gameInfo = KoGameManager.getInstance().getGameStatusById(managedGame.getID());
                // For a known game the stored status decides the step. Status 2 sets the bar to
                // 95. Status 4 starts an update, or calls onReset if checkGameUpdate finds none,
                // which finishes with a result. Status 7 shows the prompt or else resumes, and
                // other statuses change nothing here.
                switch (gameInfo.status) {
                    case 2:
                        if (downloader.uiListener != null) {
                            downloader.uiListener.onProgress(true, 95.0f);
                        }
                        break;
                    case 4:
                        if (KoGameManager.getInstance().checkGameUpdate(this, downloader.game)) {
                            String filePath = StoragePathManager.getInstance(this).getRomsPath(this, downloader.game.getType());
                            downloader.game.setFilePath(filePath);
                            KoGameManager.getInstance().updateGame(downloader.game);
                            if (isNetworkAllowed()) {
                                showDownloadPromptOn3G(downloader.game, false);
                            }
                            break;
                        }
                        if (downloader.uiListener != null) {
                            downloader.uiListener.onReset();
                        }
                        break;
                    case 7:
                        if (isNetworkAllowed()) {
                            showDownloadPromptOn3G(downloader.game, false);
                            break;
                        }
                        KoGameManager.getInstance().resumeDownloadGame(downloader.game.getID());
                        break;
                    default:
                        break;
                }
                //按已下载比例显示进度(下载部分最多到90%)
                if (downloader.isCurrentGame(game) && downloader.uiListener != null && gameInfo.length > 0) {
                    // Downloaded bytes fill at most 90 of the bar; for example, 30 of 60 MB gives
                    // 45. updateProgress keeps the highest value, so this does not undo the 95 set
                    // for status 2.
                    float progress = gameInfo.finished * 90.0f / gameInfo.length;
                    downloader.uiListener.onProgress(true, progress);
                }
            }

        }

        /**
         * 资源已可用时进度从90%开始
         */
        KoGameManager manager = KoGameManager.getInstance();
        // From here on only nowProgress is set, as the starting point that onResume draws; nothing
        // is drawn in this part.
        if (PluginLoader.getInstance().hasAsset(this, game.getID())) {
            nowProgress = 90.0f;
        }


        DownloadInfo info = manager.getGameStatusById(game.getID());
        if(info != null){
            switch (info.status){
                case 0:
                    long finished = info.finished;
                    long length = info.length;
                    if(length > 0){

                        // This overwrites any value set above with a 0–100 share in whole numbers
                        // by long division. For example, 123 of 1,000 bytes gives 12.
                        nowProgress = (finished*100)/length;
                    }
                    break;
                case 1:
                    if(info.length > 0){
                        nowProgress = (info.finished * 100)/info.length;
                    }
                    break;
                case 2:
                case 6:
                    // Statuses 2 and 6 start at 90, which makes onResume run the install ticker.
                    nowProgress = 90;
                    break;
            }
        }

        //不记录活动轨迹
        manager.recordLastPlayed = false;
        //设置不需要通知
        manager.notifyEnabled = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a 200 ms delay on a Handler of this thread: at 90 or more the bar is set to 90 and
        // the install ticker runs. Below 90 the saved value is redrawn, and at 0 nothing happens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (nowProgress > 0) {
                    logger.d("mNowProgress > 0 mNowProgress " + nowProgress);
                    if (nowProgress >= 90) {
                        updateProgress(90);
                        // An existing ticker is reused, and each resume sends it another tick
                        // message.
                        if (progressHandler == null) {
                            progressHandler = new ProgressHandler(DownLoadGameActivity.this);
                        }
                        progressHandler.sendEmptyMessage(1);
                    } else {
                        updateProgress(nowProgress);
                    }
                }
            }
        }, 200);

    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.d("onStop mIsDelayFinishAct " + delayFinish);
        // delayFinish starts false. When it is true, leaving the foreground closes the screen
        // through the normal cleanup.
        if (delayFinish) {
            cleanUpAndFinish();
        }
    }

    /**
     * 下载回调
     */
    public static final class ActivityCallback implements GameDownloader.DownloadUi{


        /**
         * Set only by startDownload's callback. It gets onStart when the callback is built and
         * onStop when the game is ready.
         */
        private GameDownloader.ActionCallback request = null;
        /**
         * Weak references let the downloader keep this callback without keeping a closed activity
         * alive. Each method does nothing once the referent is gone.
         */
        private WeakReference<DownLoadGameActivity> activityRef = null;
        private WeakReference<Context> contextRef = null;

        public ActivityCallback(Context context,DownLoadGameActivity downLoadGameActivity,GameDownloader.ActionCallback callback){
            this.request = callback;
            this.activityRef = new WeakReference<>(downLoadGameActivity);
            this.contextRef = new WeakReference<>(context);
            if(request != null){
                request.onStart();
            }
        }

        @Override
        public final void onReset() {
            // Used when the game is already present with no update, so the screen closes at once
            // with RESULT_OK.
            if (activityRef != null) {
                DownLoadGameActivity ac = activityRef.get();
                if (ac != null) {
                    ac.finishWithResult(ac.externalResLid);
                }
            }
        }

        @Override
        public final void onGameReady(Game game,String lid) {
            // Acts only for callbacks built by startDownload, which have both a request and a
            // context.
            if (request != null && contextRef != null) {
                request.onStop();
                Context context = contextRef.get();
                // null: no game could be built from the server's answer (GameDownloader has shown
                // its toast), so there is nothing to start or download.
                if ( context != null && game != null) {
                    // Type 9 games start directly, and only from a KoCoreBaseActivity context.
                    // Every other type opens this screen to download.
                    if(game.getType() == 9){

                        if(context instanceof KoCoreBaseActivity){

                            GameLauncher.startGame((KoCoreBaseActivity) context, game,lid, 0);
                        }
                    }else {

                        DownLoadGameActivity.launch(context, game,lid);
                    }
                }
            }
        }



        @Override
        public final void onFinished(boolean needInstall) {
            if (activityRef != null) {
                DownLoadGameActivity ac = activityRef.get();
                if (ac != null) {
                    // needInstall moves to the install stage at 90 and starts the ticker.
                    // Otherwise the download counts as failed, and the screen closes after a
                    // toast.
                    if (needInstall) {
                        ac.updateProgress(90);
                        if (ac.progressHandler == null) {
                            ac.progressHandler = new ProgressHandler(ac);
                        }
                        ac.progressHandler.sendEmptyMessage(1);
                    } else {

                        if (ac.game != null) {

                            ToastUtils.showToast(ac, ac.getString(R.string.ko_game_download_fail, ac.game.getName()));
                        }
                        ac.cleanUpAndFinish();
                    }
                }
            }
        }

        @Override
        public final void onProgress(boolean visible, float progress) {
            if (activityRef != null) {
                DownLoadGameActivity ac = activityRef.get();
                // Calls with visible set to false are dropped.
                if (ac != null && visible) {
                    ac.updateProgress(progress);
                }
            }
        }

        @Override
        public final void onError(boolean install, int errorCode,String lid) {
            if (activityRef != null) {
                DownLoadGameActivity ac = activityRef.get();

                if (ac != null) {
                    // install set to true leads to the finished state, which also closes with a
                    // result. false shows the failure with errorCode.
                    if (install) {
                        ac.showDownloadFinished(lid);
                    } else {
                        ac.showInstallFailed(errorCode);
                    }
                }
            }
        }
    }

    /**
     * 进度显示
     */
    private static final class ProgressHandler extends Handler {
        private WeakReference<DownLoadGameActivity> activityRef = null;
        /**
         * Each handler starts at 90 and rises by 1 per tick to at most 95.
         */
        private float progress = 90;

        public ProgressHandler(DownLoadGameActivity host) {
            this.activityRef = new WeakReference<>(host);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1:
                    // Tick 1 adds 1 and reschedules itself every 600 ms until it reaches 95. That
                    // draws 91 at once, then 92, 93 and 94, and 95 about 2.4 s later. One last
                    // redraw at 95 follows, and then it stops. The bar stays at 95 until the
                    // download reports finished or an error.
                    if (progress < 95) {
                        progress++;
                        sendEmptyMessageDelayed(1, 600);
                    }
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().updateProgress(progress);
                    }
                    break;
                // Message 2 closes the screen through the normal cleanup.
                case 2:


                    if (activityRef != null && activityRef.get() != null) {

                        activityRef.get().cleanUpAndFinish();
                    }

                    break;
            }

        }
    }


}
