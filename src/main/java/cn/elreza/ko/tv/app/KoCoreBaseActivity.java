/*
 * Base activity that ties the lifecycle to login, network watching, download prompts, loading
 * dialogs, error and empty-data pages, and a first-use guide overlay. onCreate fetches AppInfo2
 * and builds a network listener that onResume registers and onPause unregisters. Network changes
 * flow through onNetworkStateChanged into handleNetworkAvailable. Login results return through
 * LoginResultListener into onAccountError or onLoginSucceeded, and the latter launches a
 * start-game id stored in preferences. Static fields carry an external game from onActivityResult
 * to the next onResume, which launches it in place of the usual resume work.
 */
package cn.elreza.ko.tv.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.elreza.ko.KOActivity;
import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.api.SignDayManager;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.common.ResourceLoader;
import cn.elreza.ko.download.DownloadManager;
import cn.elreza.ko.download.task.DownloadTask;
import cn.elreza.ko.download.task.DownloadTaskManager;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.ActivityStack;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.report.KoReporter;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.content.ContextCompat;
import cn.elreza.ko.tv.dialogs.DownloadPromptDialog;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.dispatch.StatusBarHelper;
import cn.elreza.ko.tv.extras.DebugFlags;
import cn.elreza.ko.tv.launch.GameLauncher;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.DeviceUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.ko.widget.dialog.KOShankLoadingDialog;
import cn.elreza.tv.gamebox.KoTipsActivity;
import cn.elreza.widgets.KOLoadingDialog;
import cn.elreza.widgets.RaceNoNetworkDialog;

import com.calvilio.user.sdk.core.UserManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * Activity基类
 */
public class KoCoreBaseActivity extends KOActivity {

    public static final Logger LOG = Logger.getLogger(KoCoreBaseActivity.class);

    /**
     * Static pair, set by onActivityResult and consumed by the next onResume of any
     * KoCoreBaseActivity. That onResume clears the flag before launching, so the game starts once.
     */
    public static boolean hasExternalGame = false;
    public static int externalGameId = 0;
    private KOLoadingDialog loadingDialog;
    /**
     * Created lazily by showShankLoading and set to null by hideShankLoading, so a show after a
     * hide builds a new dialog from the new arguments.
     */
    private KOShankLoadingDialog shankLoadingDialog;
    /** 网络状态监听 */
    private NetworkChangeListener networkChangeListener;
    /** 新手引导相关变量 */
    private FrameLayout guideLayout;
    private View guideView;
    private static final int GUIDE_TYPE_ACCOUNT_INFO = 1;
    private static final int GUIDE_TYPE_MALL = 2;
    public static final int GUIDE_TYPE_START_GAME = 3;
    /** 提示框 */
    private PromptDialog promptDialog;

    /**
     * Assigned in onCreate. startStoredGame's callback and setTvAppFlag dereference it, so they
     * must not run before onCreate.
     */
    protected AppInfo2 tvAppManager;

    /** 用于自定义界面阻塞keyEvent之用 */
    protected boolean keyEventBlocked;

    /** 点击下载提示框 */
    protected Dialog clickDownloadDialog;
    /** 切换网络提示框 */
    protected Dialog changedDownloadDialog;

    /** 实例是否从保存的状态中恢复 */
    protected boolean instanceRestored = false;

    private int initialState = 0;
    private int alternateState = 1;

    public ActionBarView actionBarView;

    /**
     * 返回按钮的点击监听
     */
    private BackClickListener backClickListener = new BackClickListener();
    /** 是否自动登录 */
    public boolean autoLoginEnabled = true;
    /**
     * 网络获取数据错误时显示的提示页面
     */
    protected View networkFailTipView = null;
    /**
     * 网络请求返回数据为空时显示的提示页面
     */
    public View noDataView = null;
    /**
     * 菊花提示框
     */
    protected View loadingView = null;

    /** 没有网络时的提示框 */
    private RaceNoNetworkDialog noNetworkDialog = new RaceNoNetworkDialog();

    /** 设置网络操作 */
    protected Button networkSettingButton = null;
    protected Button refreshButton = null;

    /** 恢复页面时是否重新打开上次未完成的游戏下载 */
    public boolean autoDownloadEnabled = true;

    public int timeoutMillis = 1000;

    public long lastActionTime = 0;
    public boolean suppressDeviceInit = false;

    public boolean trackingDisabled = false;

    /**
     * Read from the child result together with externalGameId, but unlike that field it belongs to
     * one instance.
     */
    private String externalResourceId = "";
    private int pendingCount = 0;

    /**
     * 返回键的listener
     */
    private final class BackClickListener implements View.OnClickListener {
        /**
         * Wired by showNoDataView to the no-data page's back button.
         */
        @Override
        public void onClick(View v) {
            finishWithResult();
        }
    }

    /**
     * Finishes with result code 4369 and passes back the intent this activity was started with, so
     * the caller gets its own extras back.
     */
    public void finishWithResult() {
        setResult(4369, getIntent());
        finish();
    }

    /**
     * 展示没有数据界面
     * @param message 刷新页面的提示信息
     */
    public final void showNoDataView(final String message) {
        // The page is looked up once and then cached. If the layout has no no_data_layout, a toast
        // appears and the method does nothing more.
        if (noDataView == null) {
            findNoDataView();
        }

        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
            // A null message keeps the text the layout already shows.
            if (message != null) {
                final TextView tip = (TextView) noDataView.findViewById(R.id.ko_no_data_tip_msg);
                tip.setText(message);
            }
            final Button backBtn = (Button) noDataView.findViewById(R.id.ko_no_data_back_bt);
            // The back button is wired to finishWithResult on every show; doing it again only
            // replaces the same kind of listener.
            backBtn.setOnClickListener(backClickListener);
        }
    }

    /**
     * 获取没有数据界面
     */
    public final void findNoDataView() {
        noDataView = findViewById(R.id.no_data_layout);
        if (noDataView == null) {
            ToastUtils.showToast(this, "mNoDataTipView == null");
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * The back button is wired only if the action bar exists and is visible at call time, so the
     * call has to come after setContentView and after any change to its visibility.
     */
    protected void initActionBar() {
        actionBarView = (ActionBarView) findViewById(R.id.ko_actionbar);
        if ((actionBarView != null) && (actionBarView.getVisibility() == View.VISIBLE)) {
            actionBarView.setBackButtonListener(true, this);
        }

    }

    /**
     * 更新标题
     * @param title
     */
    public final void updateActionBarTitle(final String title) {

        // Null or empty titles are ignored, and the previous title stays.
        if (actionBarView != null && !TextUtils.isEmpty(title)) {
            actionBarView.setActionBarTitle(title);
        }
    }

    /**
     * Hook for subclasses. Returning true makes handleNetworkAvailable show the network-change
     * dialog even when no auto-paused games or paused size are recorded.
     */
    public boolean isHandlingBack() {
        return false;
    }

    /**
     * 网络链接发生变化时调用
     *
     * @param isWifi
     */
    protected void onNetworkConnectionChanged(boolean isWifi) {
        // Default reaction to a new connection. An override that does not call through skips the
        // download handling below.
        handleNetworkAvailable(isWifi);
    }

    public final void handleNetworkAvailable(boolean pIsWifi) {

        // Wifi-only downloading counts as on when the preference was never written.
        boolean isWifiDownload = SharedPreferenceUtils.getBoolean(this, "com.elreza.kosdk.activity.SettingActivity_WIFI", true);
        LOG.d("onNetworkAvailable isWifiDownload " + isWifiDownload + " pIsWifi " + pIsWifi);
        if (isWifiDownload && !pIsWifi) { //只WIFI下载,当前网络不为WIFI

            List<Game> allPausedGames = KoGameManager.getInstance().getAutoPausedGames();
            DownloadManager downloadManager = DownloadManager.getInstance();
            // The paused size is read and then reset to 0, so a second change with no new pauses
            // sees 0. That change shows no dialog unless isHandlingBack returns true.
            long autoPauseds = downloadManager.lastPausedSize;
            downloadManager.lastPausedSize = 0L;
            LOG.i("autoPausedGameSize: " + allPausedGames.size() + " lastSize " + autoPauseds);

            // Example: three auto-paused games with a nonzero recorded size show the dialog. The
            // same three games with a recorded size of 0 do not.
            if ((!allPausedGames.isEmpty() && autoPauseds != 0) || isHandlingBack()) { //有等待下载的游戏时,弹出下载提示框

                ResourceLoader loader = ResourceLoader.getInstance();
                int type = ResourceLoader.getInstance().loadType;
                // With no lazy url there is nothing to pause: an error is logged and the dialog
                // check still runs.
                if (TextUtils.isEmpty(loader.lazyUrl)) {
                    ResourceLoader.LOG.e("lazy url isEmpty");
                } else {
                    DownloadTaskManager.getInstance().pauseTask(loader.lazyUrl);

                    //更新资源加载状态标识，用于联网后继续下载
                    loader.loadedStates.put(type, false);
                }

                // The change dialog opens only when neither the click prompt nor an earlier change
                // dialog is on screen, so prompts never stack.
                if ((clickDownloadDialog == null || !clickDownloadDialog.isShowing())
                        && (changedDownloadDialog == null || !changedDownloadDialog.isShowing())) {
                    //切换网络模式
                    changedDownloadDialog = DownloadPromptDialog.show3GChangedDialog(this, allPausedGames, autoPauseds);
                }
            }

        } else {
            // This branch runs when wifi-only is off or the network is wifi, and it closes any
            // open network-change prompt.
            if (changedDownloadDialog != null && changedDownloadDialog.isShowing()) {
                changedDownloadDialog.dismiss();
            }

            int type = ResourceLoader.getInstance().loadType;
            Object[] args = {type, ResourceLoader.getInstance().isLibraryLoaded(type), ResourceLoader.getInstance().isResourcesReady(type)};
            LOG.i("loadtype isLoaded ReleaseOrUpdate: " + args);
            // The loader is reset only for a non-negative type whose library is not loaded and
            // whose resources are not ready. A negative type leaves it alone.
            if (!ResourceLoader.getInstance().isLibraryLoaded(type) && type >= 0 && (!ResourceLoader.getInstance().isResourcesReady(type))) {
                ResourceLoader.getInstance();
                ResourceLoader.reset();
            }
        }
    }

    /**
     * 网络请求失败出错时重试
     */
    protected void onRetryRequested() {

    }

    /**
     * True only when the failure page has already been looked up and is visible.
     */
    public final boolean isNetworkFailShown() {
        return (null != networkFailTipView) && networkFailTipView.getVisibility() == View.VISIBLE;
    }

    public final void showNetworkFail() {
        // The views are looked up on first use; onResume also looks them up ahead of time.
        if (networkFailTipView == null) {
            initNetworkFailViews();
        }
        // Listeners are attached only when the page goes from hidden to visible, so repeated calls
        // while it is shown do nothing.
        if (networkFailTipView != null
                && networkFailTipView.getVisibility() != View.VISIBLE) {
            networkFailTipView.setVisibility(View.VISIBLE);

            // 设置网络失败界面上的按钮事件
            if (networkSettingButton != null) {
                networkSettingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openWifiSettings();
                    }
                });
            }

            if (refreshButton != null) {
                refreshButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Pressing dims the button to half opacity, and lifting or cancelling
                        // restores full opacity.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setAlpha(0.5f);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                v.setAlpha(1f);
                                break;
                            default:
                                break;
                        }

                        // Returning false lets the touch go on to the click listener set below.
                        return false;
                    }
                });
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page is hidden before the subclass retry hook runs, so a retry that
                        // fails again can show it once more through showNetworkFail.
                        hideNetworkFail();
                        onRetryRequested();

                    }
                });
            }
        }
    }

    public final void hideNetworkFail() {
        if (networkFailTipView != null) {
            networkFailTipView.setVisibility(View.GONE);
        }
    }

    private void initNetworkFailViews() {
        // Each of these may be null when the current layout lacks the id, and every caller checks
        // before use.
        networkFailTipView = findViewById(R.id.ko_network_connect_fail_lyt_tip);
        networkSettingButton = (Button) findViewById(R.id.ko_setting_network_bt);
        refreshButton = (Button) findViewById(R.id.ko_btn_refresh);
    }

    public void onAccountError(int status, String tips) {
        // Statuses 15 and 16 open the tips screen with type 1, and a negative status shows a
        // no-network toast. Every other status opens type 0.
        if (status == 15 || status == 16) {
            showTips(1);
        } else if (status < 0) {
            // 状态码小于0时提示没有网络
            ToastUtils.showToast(getApplication(), getString(R.string.ko_race_no_network_tips_str));
        } else {
            showTips(0);
        }
        // The login result is reported whichever branch ran.
        int curAccountType = UserAccountManager.getInstance().getAccountType();
        StatsReporter.getInstance();
        StatsReporter.reportLoginResult(status, tips, curAccountType);
    }

    protected void onLoginSucceeded() {
        // Order: the bag is set up and the stats user id is set first for the logged-in user. Then
        // missions reload and the success report goes out with the current account type.
        int userId = UserAccountManager.getInstance().getLoginUserId();
        BagManager.getInstance().init(this, userId);
        StatsReporter.getInstance();
        StatsReporter.setUserId(userId);

        MissionManager.getInstance().reload();
        int curAccountType = UserAccountManager.getInstance().getAccountType();
        StatsReporter.getInstance();

        StatsReporter.reportLoginResult(0, "success", curAccountType);

        // Runs only after login, so startStoredGame's isLogin check can pass here.
        startStoredGame();

        UserInfoManager.requestUserInfo(this, null);

        // Sign-day tracking is skipped when trackingDisabled is set, but user info is requested
        // either way.
        if (!trackingDisabled) {
            SignDayManager.getInstance().onUserChanged(getApplicationContext(), null);
        }
    }

    private void startStoredGame() {

        KoGameManager manager = KoGameManager.getInstance();
        // A stored id counts only when it is above 0 and the game manager already has an
        // application context. Otherwise nothing is fetched.
        final boolean gameValid = manager.appContext != null && SharedPreferenceUtils.getInt(manager.appContext, "startGameID", 0) > 0;
        if (gameValid && UserAccountManager.getInstance().isLogin()) {

            // The id is read now, so a later change to the preference does not change the pending
            // launch.
            final int gameId = SharedPreferenceUtils.getInt(KoGameManager.getInstance().appContext, "startGameID", 0);
            // The game list is fetched first, and the launch happens only in the success callback;
            // a failed fetch launches nothing.
            cn.elreza.ko.api.GameListManager.getInstance().fetchGameList(this, new SimpleRequestCallback() {
                @Override
                public void onResponseSucceed(Object bean) {
                    tvAppManager.startGameById(gameId);

                }
            });

        }
    }

    /**
     * The dialog is created with fight and traceStr on the first call only. Later calls before a
     * hide reuse that dialog and ignore new arguments.
     */
    public final void showShankLoading(boolean fight, String traceStr) {

        // A finishing activity shows nothing.
        if (isFinishing()) {
            return;
        }

        if (shankLoadingDialog == null) {
            shankLoadingDialog = KOShankLoadingDialog.createRaceDialog(this, fight, traceStr);
        }
        if (shankLoadingDialog != null && !shankLoadingDialog.isShowing() && !isFinishing()) {
            shankLoadingDialog.show();
        }

    }

    public final void hideShankLoading() {

        // While the activity is finishing, the method returns before dismissing, so the field
        // keeps its dialog.
        if (isFinishing()) {
            return;
        }

        if (shankLoadingDialog != null) {
            // If dismiss throws, the error is logged and the field is still cleared below.
            try {
                shankLoadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                LOG.e("hideSmallShankLoading: " + e);
            }
        }
        shankLoadingDialog = null;
    }

    public final void hideLoadingView() {
        // Without a loading view nothing happens, and the shank dialog is not hidden either.
        if (loadingView != null) {
            hideShankLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    public final void hideLoading() {
        // The shank dialog is hidden first, even for a finishing activity, before the early
        // return.
        hideShankLoading();
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                LOG.e("hideLoading:" + e);
            }
        }
        loadingDialog = null;
    }

    public final void showTips(int type) {
        // Opens KoTipsActivity with the given type in the tipType extra.
        Intent intent = new Intent(this, KoTipsActivity.class);
        intent.putExtra("tipType", type);
        startActivity(intent);
    }

    /**
     * 打开WIFI设置页面
     */
    public final void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public final boolean isNetworkAllowed() {
        // Uses the same wifi-only preference as handleNetworkAvailable, also defaulting to true.
        final boolean isWifiDownload = SharedPreferenceUtils.getBoolean(this//
                , "com.elreza.kosdk.activity.SettingActivity_WIFI"//
                , true);

        int curNetworkType = NetWorkManager.getInstance().getCurrentNetWorkType();
        // True only when wifi-only is on and the current network type is none of 2, 0 or 7. With
        // wifi-only off it always returns false.
        return isWifiDownload && curNetworkType != 2 && curNetworkType != 0 && curNetworkType != 7;
    }

    /**
     * 展示3G下载提示框
     *
     * @param game          游戏
     * @param finishOnClick 是否结束
     */
    public final void showDownloadPromptOn3G(Game game,final boolean finishOnClick) {
        LOG.i("show3gDownloadDialog " + game + " - " + finishOnClick);
        // Returns at once while a click prompt is already on screen, so only one exists.
        if (clickDownloadDialog != null && clickDownloadDialog.isShowing()) {
            return;
        }

        if (game == null) {
            LOG.e("show3gDownloadDialog game == null!!");
            return;
        }

        DownloadTask task = DownloadTaskManager.getInstance().getTask(game.getFileUrl());
        long fileSize;
        // Remaining bytes come from the task state when there is one: 100 MB total with 40 MB
        // downloaded gives the dialog 60 MB. Without a task or state, the game's full file size is
        // used.
        if (task != null && task.getState() != null) {
            fileSize = task.getState().totalSize - task.getState().downloadedSize;
        } else {
            fileSize = game.getFileSize();
        }
        clickDownloadDialog = DownloadPromptDialog.show3GClickDialog(this, game, fileSize);
        // Any dismissal, not only a button click, finishes the activity when finishOnClick is set.
        clickDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishOnClick) {
                    finish();
                }
            }
        });
    }

    /**
     * Login callback that holds the activity through a WeakReference, so a pending login does not
     * keep the activity reachable. Once the activity is collected, the result is dropped.
     */
    public static class LoginResultListener implements UserManager.OnAccountOperateResultListener {
        private WeakReference<KoCoreBaseActivity> activityRef;

        public LoginResultListener(KoCoreBaseActivity pActivity) {
            activityRef = new WeakReference<KoCoreBaseActivity>(pActivity);
        }

        /**
         * The three-argument variant is ignored; only the two-argument result is handled.
         */
        @Override
        public void onAccountOperateResult(int status, String message, String ext) {
        }

        @Override
        public void onAccountOperateResult(int status, String message) {
            // Any non-zero status is treated as an error and goes to onAccountError; 0 goes to the
            // success path.
            if (status != 0) {
                if (activityRef != null) {
                    final KoCoreBaseActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.onAccountError(status, message);
                    }
                }

            } else {
                if (activityRef != null) {
                    final KoCoreBaseActivity activity = activityRef.get();
                    if (activity != null) {
                        // For a guest account, the stored uuid preference is overwritten before
                        // success handling runs.
                        if (UserAccountManager.getInstance().isGusetAccount()) {
                            final String uid = "";
                            SharedPreferenceUtils.setString(activity, "baidu_account_uuid", uid);
                        }
                        activity.onLoginSucceeded();
                    }
                }
            }
        }
    }

    /**
     * A logged-in guest gets an immediate success on the calling thread, so listener must not be
     * null in that case.
     */
    public final void autoLoginWithCallback(final LoginResultListener listener) {
        final boolean logining = UserAccountManager.getInstance().isLogining();
        final boolean logined = UserAccountManager.getInstance().isLogin();
        if (logined && UserAccountManager.getInstance().isGusetAccount()) {
            listener.onAccountOperateResult(0, "success");
        } else {
            // Otherwise auto login runs only for a user who is already logged in, not in the
            // middle of logging in, and online. A logged-out user gets no call and no callback.
            if (!logining && logined && NetWorkManager.getInstance().hasNetwork()) {
                LOG.d("{}-autoLogin()", getClass().getSimpleName());
                UserAccountManager.getInstance().autoLogin(listener);
            }
        }
    }

    /**
     * Unlike autoLoginWithCallback, this runs only for a user who is not logged in. Results come
     * back to this activity through a new LoginResultListener.
     */
    protected void autoLogin2() {
        final boolean logining = UserAccountManager.getInstance().isLogining();
        final boolean logined = UserAccountManager.getInstance().isLogin();
        if (!logining && !logined && NetWorkManager.getInstance().hasNetwork()) {
            LOG.d("{}-autoLogin()", getClass().getSimpleName());
            UserAccountManager.getInstance().autoLogin(new LoginResultListener(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a positive game id records an external launch; any other result
        // leaves the earlier values as they were.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                int gameId = data.getIntExtra("KOExtenal_Game_ID", 0);

                if (gameId > 0) {
                    // Because these fields are static, whichever instance resumes next launches
                    // this game.
                    externalGameId = data.getIntExtra("KOExtenal_Game_ID", 0);
                    KoCoreBaseActivity.hasExternalGame = true;
                    externalResourceId = data.getStringExtra("KOExtenal_resLID");

                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super with zero animations, so the activity opens without a transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        LOG.d("{}.onCreate", getClass().getSimpleName());

        KOApplicationImpl.getInstance().onPrepare();

        if (null != savedInstanceState) {
            final Locale currentLocale = getResources().getConfiguration().locale;
            final String language = savedInstanceState.getString("current_language");
            // If the language saved by onSaveInstanceState differs from the current locale's, the
            // bundle is cleared so later restore steps see it empty. A missing saved language also
            // counts as different.
            final boolean languageChanged = currentLocale != null && !TextUtils.equals(language, currentLocale.getLanguage());
            if (languageChanged) {
                savedInstanceState.clear();
            }
        }

        tvAppManager = AppInfo2.getInstance();
        keyEventBlocked = false;
        if (BuildInfo.isDebug()) {
            DeviceUtils.logScreenInfo(this);
        }

        // Created once per instance; onResume registers it and onPause unregisters it.
        if (networkChangeListener == null) {
            networkChangeListener = new NetworkChangeListener();
        }
        // 添加Activity到堆栈
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {

        // An open prompt is dismissed and cancelled before the reference is dropped.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
            promptDialog.cancel();
        }
        promptDialog = null;
        networkChangeListener = null;
        LOG.d("{}.onDestroy", getClass().getSimpleName());
        super.onDestroy();

        // Runs after super.onDestroy, so input-method references to this activity's views are
        // cleared last.
        clearInputMethodViews(this);

    }

    /**
     * Uses reflection to null InputMethodManager's root, served and next-served view fields when
     * they hold a view whose context is host.
     */
    private static void clearInputMethodViews(Context host) {
        if (host == null) {
            return;
        }
        InputMethodManager mInputMethodManager = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager == null) {
            return;
        }
        final String[] keys = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (final String key : keys) {
            try {
                Field declaredMember = mInputMethodManager.getClass().getDeclaredField(key);
                if (!declaredMember.isAccessible()) {
                    declaredMember.setAccessible(true);
                }
                Object declaredMemberObject = declaredMember.get(mInputMethodManager);
                // A field holding null or a non-view is skipped, and the next key is tried.
                if (declaredMemberObject != null && declaredMemberObject instanceof View) {
                    View oldView = (View) declaredMemberObject;
                    // 只清除属于当前Activity的View引用，避免内存泄漏
                    if (oldView.getContext() != host) {
                        // The first view from another context ends the whole loop, so no key after
                        // it is examined.
                        break;
                    }
                    declaredMember.set(mInputMethodManager, null);
                }
            } catch (Throwable e) {
                // Any reflection error, such as a field missing on this platform version, is
                // printed, and the loop moves on to the next key.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG.d("{}.onNewIntent", getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        LOG.d("{}.onPause", getClass().getSimpleName());

        KoReporter.onPause(this);
        // Unregistered here and registered again in onResume, so network changes reach only the
        // activity in the foreground.
        if (networkChangeListener != null) {
            NetWorkManager.getInstance().unregisterNetWorkChangeListener(networkChangeListener);
        }

        AppInfo2.setResumed(false);

        super.onPause();
        ImageUtils.getInstance().clearMemoryCache();
        // Any shank loading dialog closes on pause unless the activity is already finishing.
        hideShankLoading();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        UserAccountManager.getInstance().onRestoreInstanceState(savedInstanceState);
        // Set only here and never reset in this class.
        instanceRestored = true;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        LOG.d("{}.onResume", getClass().getSimpleName());
        KoReporter.onResume(this);

        // A pending external game takes over this resume: the flag is cleared and the game is
        // launched. None of the usual steps run, including listener registration and
        // AppInfo2.setResumed(true).
        if (hasExternalGame) {
            hasExternalGame = false;

            GameLauncher.startGame(this, KoGameManager.getInstance().getGameById(externalGameId), externalResourceId, 0);
        } else {
            NetWorkManager.getInstance().registerNetWorkChangeListener(networkChangeListener);
            AppInfo2.setResumed(true);
            // Marks the app as not sleeping, which needs the tvAppManager assigned in onCreate.
            setTvAppFlag(false);
            // A stored start-game id is tried again on each resume, and it only launches for a
            // logged-in user.
            startStoredGame();
            if (autoLoginEnabled) {
                autoLogin2();
            }

            if (networkFailTipView == null) {
                initNetworkFailViews();
            }

            // 重新打开上次未完成的游戏下载界面
            if (autoDownloadEnabled && KoGameManager.getInstance().lastFailedGame != null) {
                Game game = KoGameManager.getInstance().lastFailedGame;
                // Cleared before the download screen opens, so each failed game is offered once.
                KoGameManager.getInstance().lastFailedGame = null;
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), "cn.elreza.ko.mobile.activity.DownLoadGameActivity");
                intent.putExtra(IntentKeys.gameKey, game);
                intent.putExtra("START_TYPE_SHOW", 2);
                intent.putExtra("erroCode", KoGameManager.getInstance().lastFailedCode);
                // Uses request code 1; this class's onActivityResult does not check request codes.
                this.startActivityForResult(intent, 1);
            }

            // With debug flags on, a non-guest user sees tips type 3 on every normal resume.
            if (DebugFlags.enabled && !UserAccountManager.getInstance().isGusetAccount()) {
                Intent intent = new Intent(this, KoTipsActivity.class);
                intent.putExtra("tipType", 3);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
            // Reset on every normal resume, but not on the external-game path.
            KoGameManager.getInstance().runningGameId = 0;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final View current = getWindow().getCurrentFocus();
        // Saves 0 when nothing has focus.
        final int viewId = (null != current) ? current.getId() : 0;
        outState.putInt("FocusID", viewId);
        // Read back in onCreate to detect a change of language.
        outState.putString("current_language", getResources().getConfiguration().locale.getLanguage());
        UserAccountManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        LOG.d("{}.onStart", getClass().getSimpleName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.d("{}.onStop", getClass().getSimpleName());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        LOG.d("{}.onWindowAttributesChanged", getClass().getSimpleName());
        super.onWindowAttributesChanged(params);
    }

    /**
     * Requests the bag only for a logged-in user; onNetworkStateChanged calls it after a
     * reconnect.
     */
    public static void refreshUserData() {

        if (UserAccountManager.getInstance().isLogin()) {
            BagManager.getInstance().requestBag(0);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // While keyEventBlocked is true, every key event, back included, is consumed here and
        // never reaches the views.
        return keyEventBlocked ? true : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return super.dispatchGenericMotionEvent(ev);
    }

    public final void setTvAppFlag(boolean sleeping) {
        this.tvAppManager.setSleeping(sleeping);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // 在后台线程中执行初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!suppressDeviceInit) {
                    StatusBarHelper.init(KoCoreBaseActivity.this);
                }
            }
        }).start();
    }

    final class NetworkChangeListener implements NetWorkManager.INetWorkChangeListener {
        @Override
        public void onNetWorkChanged(int netWorkType) {
            // The network type argument is ignored; only whether any network exists is passed on.
            KoCoreBaseActivity.this.onNetworkStateChanged(NetWorkManager.getInstance().hasNetwork());
        }
    }

    protected void onNetworkStateChanged(boolean isConnected) {
        // On connect, the no-network dialog closes and the wifi check runs. Missions are fetched
        // only if none are held, and user data refreshes only for a user logged in at this moment.
        if (isConnected) {
            noNetworkDialog.dismiss();
            onNetworkConnectionChanged(NetWorkManager.getInstance().isWifiNetwork());
            if (!MissionManager.getInstance().hasMissions()) {
                MissionManager.getInstance().fetchMissionList(null);
            }
            if (autoLoginEnabled) {
                autoLogin2();
            }
            if (UserAccountManager.getInstance().isLogin()) {
                refreshUserData();
            }
        } else {
            // Any loss of connectivity shows the no-network dialog, and the next connect dismisses
            // it.
            noNetworkDialog.show(this);
        }
    }

    /**
     * Guide callback: the highlight view calls its onClick with the anchor, and the close button
     * calls onGuideClick. It is non-static, so instances come from an activity.
     */
    public abstract class GuideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }

        public abstract void onGuideClick();
    }

    /**
     * Empty hook for subclasses to react to guide steps.
     */
    public void onGuideStep(int step) {

    }

    /**
     * Builds the frame image around an anchor. Types 1 and 3 enlarge the anchor size and move the
     * origin up and left, and type 2 uses a fixed square; any other type returns null.
     */
    public final View createGuideView(int left, int top, int width, int height, int type) {
        int leftMargin = 0;
        int topMargin = 0;
        int guideImageWidth = 0;
        int guideImageHeight = 0;
        int guideImageRes = 0;
        View guideImageView = null;
        switch (type) {
            case GUIDE_TYPE_ACCOUNT_INFO:
                guideImageView = new View(this);
                guideImageRes = R.drawable.ko_guide_account_info_bg;
                int dimen = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_220px);
                // Example: a 300-wide anchor at left 500, with offsets of 220 and 110 pixels,
                // gives a 520-wide image with a left margin of 390.
                guideImageWidth = width + dimen;
                dimen = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_160px);
                guideImageHeight = height + dimen;
                dimen = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_110px);
                leftMargin = left - dimen;
                dimen = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_80px);
                topMargin = top - dimen;
                break;
            case GUIDE_TYPE_MALL:
                guideImageView = new View(this);
                guideImageRes = R.drawable.ko_guide_mall_bt_bg;
                guideImageWidth = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_342px);
                guideImageHeight = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_342px);
                dimen = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_112px);
                leftMargin = left - dimen;
                dimen = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_112px);
                topMargin = top - dimen;
                break;
            case GUIDE_TYPE_START_GAME:
                guideImageView = new View(this);
                guideImageRes = R.drawable.ko_guide_start_game_bg;
                dimen = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_160px);
                guideImageWidth = width + dimen;
                dimen = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_160px);
                guideImageHeight = height + dimen;
                dimen = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_80px);
                topMargin = top - dimen;
                dimen = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_80px);
                leftMargin = left - dimen;
                // Only the start-game frame animates, and its scale animation starts as soon as
                // the view is built.
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.ko_guide_scale);
                guideImageView.startAnimation(anim);
                break;
        }
        if (guideImageView != null) {
            guideImageView.setBackgroundResource(guideImageRes);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(guideImageWidth, guideImageHeight);
            params.setMargins(leftMargin, topMargin, 0, 0);
            guideImageView.setLayoutParams(params);
        }
        return guideImageView;
    }

    /**
     * 设置指引页
     *
     * @param guideView 设置指引页
     */
    public final void attachGuideView(View guideView, int parentViewId) {
        // The guide goes into the grandparent of the view with parentViewId, and only when that
        // grandparent is a FrameLayout.
        final View parent = getWindow().getDecorView().findViewById(parentViewId);
        if (parent != null) {
            // Stored even when no FrameLayout is found; guideLayout then keeps whatever value it
            // had before.
            this.guideView = guideView;
            final ViewParent parentView = parent.getParent();
            if (parentView instanceof FrameLayout) {
                this.guideLayout = (FrameLayout) parentView;
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                this.guideView.setLayoutParams(params);
                guideLayout.addView(this.guideView);
            }

        }
    }

    /**
     * Draws a guide over anchor inside layout. It adds a frame from createGuideView when type is
     * above 0, then a snapshot of the anchor at its screen position, then a tip when tipType is
     * above 0.
     */
    public final void showGuideHighlight(View anchor, FrameLayout layout, int type, int tipType, GuideClickListener listener) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int statusHeight = getStatusBarHeight();
        int left = location[0];
        // Screen coordinates move up by the status bar height, which getStatusBarHeight reports as
        // 0 on KitKat and later.
        int top = location[1] - statusHeight;
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        if (type > 0) {
            View guideImageView = createGuideView(left, top, anchorWidth, anchorHeight, type);
            layout.addView(guideImageView);
        }
        final View highLightView = new View(this);
        // The white background is replaced two lines later by the anchor snapshot.
        highLightView.setBackgroundColor(getResources().getColor(R.color.white));
        final Bitmap bitmap = getViewBitmap(anchor);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        highLightView.setBackgroundDrawable(drawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(anchorWidth, anchorHeight);
        params.setMargins(left, top, 0, 0);
        highLightView.setLayoutParams(params);
        addViewAt(highLightView, left, top, anchorWidth, anchorHeight, layout);
        if (listener != null) {
            // Clicking the snapshot hides the overlay, removes the attached guide view, and passes
            // the anchor, not the snapshot, to the listener.
            highLightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout.setVisibility(View.GONE);
                    removeGuideView();
                    listener.onClick(anchor);
                }
            });
        }
        if (tipType > 0) {
            addGuideTip(layout, tipType, left, top, anchorWidth, anchorHeight);
        }
    }

    public final int getStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        return StatusBarHelper.getStatusBarHeight(this);
    }

    public final void removeGuideView() {
        // Only the view given to attachGuideView is removed; callers hide the overlay layout
        // themselves.
        if (guideLayout != null && guideView != null) {
            guideLayout.removeView(guideView);
        }

    }

    public final void addGuideCloseButton(final FrameLayout layout, final GuideClickListener listener) {
        final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        final int buttonWidth = getResources().getDimensionPixelSize(R.dimen.ko_dimen_160px);
        final int buttonHeight = getResources().getDimensionPixelSize(R.dimen.ko_dimen_180px);
        final int top = getResources().getDimensionPixelSize(R.dimen.ko_dimen_100px);
        final int dimen = getResources().getDimensionPixelSize(R.dimen.ko_dimen_60px);
        // The left margin right-aligns the button with a gap: a 1920-wide screen, a 160-wide
        // button and a 60 gap place it at 1700.
        final int guideImageBottomRightMargin = screenWidth - buttonWidth - dimen;
        int guideImageTopLeftMargin = top + 0;
        final ImageButton button = new ImageButton(this);
        button.setBackgroundResource(R.color.transparent);
        button.setImageResource(R.drawable.guide_close_btn_bg);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
        params.setMargins(guideImageBottomRightMargin, guideImageTopLeftMargin, 0, 0);
        button.setLayoutParams(params);
        addViewAt(button, guideImageBottomRightMargin, guideImageTopLeftMargin, buttonWidth, buttonHeight, layout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setVisibility(View.GONE);
                removeGuideView();
                // listener must not be null here. onGuideClick is the close path, separate from
                // the onClick the highlight view calls.
                listener.onGuideClick();
            }
        });
    }

    /**
     * Places a tip image by guide type. The account tip sits below the anchor, starting a third of
     * the way across it; the mall tip sits above at the same offset. The start-game tip sits
     * above, shifted left by a third of its own width.
     */
    public final void addGuideTip(FrameLayout layout, int type, int x, int y, int width, int height) {
        int tipTopMargin = 0;
        int tipLeftMargin = 0;
        int tipWidth = 0;
        int tipHeight = 0;
        int guideImageRes = 0;
        View guideImageView = null;
        switch (type) {
            case GUIDE_TYPE_ACCOUNT_INFO:
                guideImageView = new View(this);
                tipWidth = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_722px);
                tipHeight = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_392px);
                guideImageRes = R.drawable.ko_guide_account_info_tip;
                tipTopMargin = y + height;
                // Example: an anchor at x 300 and 300 wide gives a left margin of 400; integer
                // division drops any remainder.
                tipLeftMargin = width / 3 + x;
                break;
            case GUIDE_TYPE_MALL:
                guideImageView = new View(this);
                tipWidth = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_540px);
                tipHeight = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_216px);
                guideImageRes = R.drawable.ko_guide_mall_tip;
                tipTopMargin = y - tipHeight;
                tipLeftMargin = width / 3 + x;
                break;
            case GUIDE_TYPE_START_GAME:
                guideImageView = new View(this);
                tipWidth = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_632px);
                tipHeight = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_342px);
                guideImageRes = R.drawable.ko_guide_start_game_tip;
                tipTopMargin = y - tipHeight;
                // Example: x 600 with a 632-wide tip gives 600 - 210 = 390.
                tipLeftMargin = x - tipWidth / 3;
                break;
        }
        if (guideImageView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tipWidth, tipHeight);
            guideImageView.setBackgroundResource(guideImageRes);
            params.setMargins(tipLeftMargin, tipTopMargin, 0, 0);
            guideImageView.setLayoutParams(params);
        }
        layout.addView(guideImageView);
    }

    /**
     * The view is added first and its size and margins are set afterwards, which replaces any
     * params the caller had set.
     */
    private static void addViewAt(View view, int x, int y, int width, int height, FrameLayout layout) {
        layout.addView(view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(x, y, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Takes a snapshot of a view through its drawing cache, scaled to the view's size. A missing
     * cache or an OutOfMemoryError falls back to the default game icon bitmap.
     */
    private Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bmp;
        try {
            if (view.getDrawingCache() != null) {
                bmp = Bitmap.createScaledBitmap(view.getDrawingCache(), view.getWidth(), view.getHeight(), false);
            } else {
                bmp = ((BitmapDrawable) (ContextCompat.getDrawable(this, R.drawable.ko_game_default_ico))).getBitmap();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bmp = ((BitmapDrawable) (ContextCompat.getDrawable(this, R.drawable.ko_game_default_ico))).getBitmap();
        } finally {
            // The cache is turned off and freed in every case, so the view keeps no cached bitmap
            // after the call.
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        }
        return bmp;
    }

    /**
     * 通过反射替换WebView内部配置回调所持有的WindowManager
     */
    public static void setWebViewWindowManager(WindowManager windowManager) {
        // Follows WebView's mWebViewCore, then mBrowserFrame, then the static sConfigCallback, and
        // sets that callback's mWindowManager. If any field is missing, the exception is swallowed
        // and nothing changes.
        try {
            final Field mProviderField = WebView.class.getDeclaredField("mWebViewCore");
            final Class<?> WebViewCoreClass = mProviderField.getType();
            final Field mBrowserFrameField = WebViewCoreClass.getDeclaredField("mBrowserFrame");
            final Class<?> FrameLoaderClass = mBrowserFrameField.getType();
            final Field CALLBACK_FIELD = FrameLoaderClass.getDeclaredField("sConfigCallback");
            CALLBACK_FIELD.setAccessible(true);
            final Object androindSystemCallback = CALLBACK_FIELD.get(null);
            if (androindSystemCallback != null) {
                final Class<?> AndroidCallbackClass = CALLBACK_FIELD.getType();
                final Field mWindowManagerField = AndroidCallbackClass.getDeclaredField("mWindowManager");
                mWindowManagerField.setAccessible(true);
                mWindowManagerField.set(androindSystemCallback, windowManager);
            }
        } catch (Exception e) {

        }
    }

    /**
     * True only when the top activity of the most recent running task has clazz's name. A null
     * context or no task gives false.
     */
    public static boolean isActivityOnTop(final Context pContext, final Class<?> clazz) {
        if (pContext == null) {
            return false;
        }

        final ActivityManager am = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        if (taskInfos != null && taskInfos.size() > 0) {
            final ComponentName componentName = taskInfos.get(0).topActivity;
            if (clazz.getName().equals(componentName.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
