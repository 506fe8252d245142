/*
 * Provides the shared base for game-screen fragments hosted in a KoCoreBaseActivity: it tracks the
 * host, shows and hides a loading dialog, reacts to network changes and sends login results back
 * to the host. onCreate builds a NetChangeListener that onResume registers and onPause
 * unregisters, so network callbacks reach the fragment only between those two calls; they go to
 * onNetworkChanged and then onWifiStateChanged, which subclasses override. onResume also lazily
 * inflates the no-network tip views. When autoDownload is set, it also takes the last failed game
 * recorded by KoGameManager and opens the download screen for it. Login goes through
 * AccountResultListener, which holds the host weakly and reports every account result.
 */
package cn.elreza.ko.tv.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.elreza.ko.BaseFragment;
import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.report.KoReporter;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.Fragment;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.widget.dialog.KOShankLoadingDialog;
import cn.elreza.tv.gamebox.KoTipsActivity;

import com.calvilio.user.sdk.core.UserManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

@SuppressWarnings("unused")
public abstract class AbstractGameFragment extends BaseFragment {

    private static final Logger LOG = Logger.getLogger(AbstractGameFragment.class);
    private ButtonClickListener clickListener = new ButtonClickListener();
    /**
     * 根布局
     */
    protected ViewGroup contentView;
    /**
     * 网络监听
     */
    private NetChangeListener networkListener;
    /**
     * 无网络提示布局
     */
    protected View networkTipView = null;
    protected View tipView = null;
    /**
     * 网络设置按钮
     */
    protected Button settingButton = null;
    /**
     * 刷新按钮
     */
    protected Button refreshButton = null;
    /**
     * 自动下载
     */
    protected boolean autoDownload = true;
    /**
     * 应用对象
     */
    protected AppInfo2 app;
    /**
     * 当前 activity
     */
    public Activity activity;
    /**
     * 加载 dialog
     */
    public KOShankLoadingDialog loadingDialog;
    /**
     * 提示框
     */
    public PromptDialog promptDialog;
    /**
     * 顶部导航条
     */
    public ActionBarView actionBar;

    /**
     * 判断当前网络下是否可以下载
     *
     * @return true 当前网络允许下载, false 当前网络不允许下载
     */
    public static boolean isDownloadAllowed(Context context) {
        // The Wi-Fi setting defaults to true when unset; with it off, downloading is refused on
        // every network type.
        boolean WIFI = SharedPreferenceUtils.getBoolean(context, "com.elreza.kosdk.activity.SettingActivity_WIFI", true);
        int currentNetWorkType = NetWorkManager.getInstance().getCurrentNetWorkType();
        // Downloading needs the setting on and a network type other than 0, 2 or 7; with the
        // setting on, type 1 gives true and type 2 gives false.
        return WIFI && currentNetWorkType != 2 && currentNetWorkType != 0 && currentNetWorkType != 7;
    }

    public View findView(int resId) {
        return null;
    }

    /**
     * Does not launch anything itself: it passes the game to the activity's showDownloadPromptOn3G
     * with the flag false and leaves launching to that method.
     */
    public static void startGame(KoCoreBaseActivity activity, Game game) {
        activity.showDownloadPromptOn3G(game, false);
    }

    /**
     * 按钮点击监听
     */
    private final class ButtonClickListener implements View.OnClickListener {

        /**
         * 点击事件
         *
         * @param view 点击的 view
         */
        @Override
        public final void onClick(final View view) {
            // The click goes to the host returned by getHostActivity, not to the activity field,
            // and the host finishes with its result.
            final KoCoreBaseActivity hostActivity = getHostActivity();
            hostActivity.finishWithResult();
        }
    }

    /**
     * Has no body in this class; clicks on ResetClickListener end in this call.
     */
    protected static void reset() {

    }

    /**
     * 显示加载 dialog
     *
     * @param resId 显示内容
     */
    public final void showLoading(final String resId) {
        // Skipped while the fragment is being removed. The dialog is built once and reused, so a
        // later call with different text shows the existing dialog unchanged until hideLoading2
        // clears it.
        if (!isRemoving()) {
            if (loadingDialog == null) {
                loadingDialog = KOShankLoadingDialog.createRaceDialog(getHostActivity(), true, resId);
            }
            // Also avoids calling show on a dialog that is already visible.
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
        }
    }

    /**
     * 网络改变
     *
     * @param isConnected 是否已连接
     */
    protected void onNetworkChanged(boolean isConnected) {
        // Only a connected state is forwarded, and onWifiStateChanged gets whether the current
        // network is Wi-Fi; a disconnect ends here.
        if (isConnected) {
            NetWorkManager netWorkManager = NetWorkManager.getInstance();
            onWifiStateChanged(netWorkManager.isWifiNetwork());
        }
    }

    /**
     * WiFi 改变
     *
     * @param enabled WiFi 状态
     */
    protected void onWifiStateChanged(boolean enabled) {

    }

    /**
     * 活动是否需要登录
     *
     * @return true 活动需要登录, false 活动不需要登录
     */
    public boolean needsLogin() {
        return false;
    }

    /**
     * 获取 Fragment 的宿主
     *
     * @return {@link cn.elreza.ko.tv.app.KoCoreBaseActivity}
     */
    public final KoCoreBaseActivity getHostActivity() {
        KoCoreBaseActivity hostActivity = null;
        // On any other host type it logs an error and returns null instead of throwing, so callers
        // receive null.
        if (getActivity() instanceof KoCoreBaseActivity) {
            hostActivity = (KoCoreBaseActivity) getActivity();
        } else {
            LOG.e("Fragment must be hosted in KoCoreBaseActivity or its desendant class.");
        }
        return hostActivity;
    }

    /**
     * 关闭 dialog
     */
    public final void hideLoading2() {
        // Does nothing while the fragment is being removed, which leaves the dialog reference in
        // place.
        if (!isRemoving()) {
            if (loadingDialog != null) {
                // A failing dismiss is logged and swallowed, and the reference is cleared either
                // way, so the next showLoading builds a new dialog.
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.e("hideSmallShankLoading:", e);
                }
                loadingDialog = null;
            }
        }
    }

    /**
     * 登录：用保存的账号自动登录，结果交给宿主 activity（onLoginSucceeded / onAccountError）
     */
    public final void startLogin() {
        // Each call creates a new AccountResultListener that holds the host weakly, so a pending
        // login does not keep the activity reachable.
        UserAccountManager.getAccountDirectory().autoLogin(new AccountResultListener(getHostActivity()));
    }

    /**
     * 打开贴士页面
     */
    public void openTips() {
        final Intent i = new Intent(getHostActivity(), KoTipsActivity.class);
        i.putExtra("tipType", 0);
        startActivity(i);
    }

    /**
     * 刷新列表等
     */
    public void onRefresh() {}

    /**
     * Returns the simple name of the runtime subclass, which KoReporter uses as the page name for
     * entry and exit.
     */
    public String getTagName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the attached activity in a public field; unlike getHostActivity, this value is
        // not type-checked.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppInfo2.getInstance();
        // The listener is created once per instance and reused across resume and pause cycles.
        if (networkListener == null) {
            networkListener = new NetChangeListener();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // A visible prompt dialog is dismissed and cancelled. Then the loading dialog and the
        // network listener are dropped, and only after that does the superclass teardown run.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
            promptDialog.cancel();
        }
        promptDialog = null;
        hideLoading2();
        networkListener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After the superclass detach, reflection sets the support Fragment's private
        // mChildFragmentManager to null; if the field is missing or not accessible, detach fails
        // with a RuntimeException.
        try {
            Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManager.setAccessible(true);
            mChildFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding counts as a page exit and showing as a page entry for reporting; showing also
        // dismisses any leftover loading dialog.
        if (hidden) {
            KoReporter.onPageExit(getTagName());
        } else {
            KoReporter.onPageEntry(getTagName());
            hideLoading2();
        }
    }

    @Override
    public void onPause() {
        // The listener is unregistered before the superclass pause, so no network callback arrives
        // after pausing; the image memory cache is then emptied and loading is hidden.
        if (networkListener != null) {
            NetWorkManager.getInstance().unregisterNetWorkChangeListener(networkListener);
        }
        super.onPause();
        ImageUtils.getInstance().clearMemoryCache();
        hideLoading2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration pairs with the unregister in onPause.
        NetWorkManager.getInstance().registerNetWorkChangeListener(networkListener);
        // 初始化无网络图标
        if (networkTipView == null) {
            // The layout is inflated without a parent and only three of its child views are kept;
            // the null check makes this happen once per fragment instance.
            View settingView = LayoutInflater.from(getHostActivity()).inflate(R.layout.no_data_tip, null, false);
            networkTipView = settingView.findViewById(R.id.ko_network_connect_fail_lyt_tip);
            settingButton = (Button) settingView.findViewById(R.id.ko_setting_network_bt);
            refreshButton = (Button) settingView.findViewById(R.id.ko_btn_refresh);
        }

        // 存在待下载的游戏时打开下载页面
        if (autoDownload && KoGameManager.getInstance().lastFailedGame != null) {
            Game game = KoGameManager.getInstance().lastFailedGame;
            // The field is cleared before launching, so a given failed game opens the download
            // screen only once even if onResume runs again.
            KoGameManager.getInstance().lastFailedGame = null;
            Intent intent = new Intent();
            // The target is named by a class string in the host's package, with START_TYPE_SHOW 2
            // and the stored failure code; the result returns to this fragment under request code
            // 1.
            intent.setClassName(getHostActivity().getPackageName(), "cn.elreza.ko.mobile.activity.DownLoadGameActivity");
            intent.putExtra(IntentKeys.gameKey, game);
            intent.putExtra("START_TYPE_SHOW", 2);
            intent.putExtra("erroCode", KoGameManager.getInstance().lastFailedCode);
            this.startActivityForResult(intent, 1);
        }

    }

    @Override
    public void onStart() {
        // contentView is read from the window's android.R.id.content after the superclass start,
        // so it stays null before the first onStart.
        super.onStart();
        // 获取根布局
        contentView = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 网络改变监听
     */
    final class NetChangeListener implements NetWorkManager.INetWorkChangeListener {

        @Override
        public final void onNetWorkChanged(int netType) {
            // The netType argument is ignored, and connectivity is read again from NetWorkManager.
            boolean isConnected = NetWorkManager.getInstance().hasNetwork();
            AbstractGameFragment.this.onNetworkChanged(isConnected);
        }

    }

    /**
     * 账号操作回调处理类.
     */
    public static final class AccountResultListener implements UserManager.OnAccountOperateResultListener {

        /**
         * Held weakly, so a login that completes after the activity is collected skips the host
         * callbacks.
         */
        private WeakReference<KoCoreBaseActivity> activityRef;

        public AccountResultListener(KoCoreBaseActivity activity) {
            activityRef = new WeakReference<KoCoreBaseActivity>(activity);
        }

        /**
         * The three-argument result is ignored; only the two-argument form is handled.
         */
        @Override
        public final void onAccountOperateResult(int code, String message, String data) {}

        @Override
        public final void onAccountOperateResult(int code, String message) {
            // Code 0 means success. Any other code is passed with its message to the host's
            // onAccountError.
            if (code == 0) {
                if (activityRef != null) {
                    KoCoreBaseActivity activity = activityRef.get();
                    if (activity != null) {
                        // For a guest account, the stored account uuid preference is overwritten
                        // with an empty string.
                        if (UserAccountManager.getAccountDirectory().isGusetAccount()) {
                            SharedPreferenceUtils.setString(activity, "baidu_account_uuid", "");
                        }
                        // The host is notified first. Then the bag, the stats user id, the user
                        // info and the missions are set up for the logged-in user id.
                        activity.onLoginSucceeded();

                        int mLoginUserId = UserAccountManager.getAccountDirectory().getLoginUserId();
                        BagManager.getInstance().init(activity, mLoginUserId);
                        // 登陆成功，提交userId
                        StatsReporter.getInstance();
                        StatsReporter.submitUserId(mLoginUserId);
                        UserInfoManager.refreshUserInfo(activity);
                        MissionManager.getInstance().reload();
                    }
                }
            } else {
                // 取得失败，提示错误
                if (activityRef != null) {
                    KoCoreBaseActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.onAccountError(code, message);
                    }
                }
            }
            // 账号操作上报
            int accountType = UserAccountManager.getAccountDirectory().getAccountType();
            // Reporting runs for success and failure alike, even when the host has already been
            // collected.
            StatsReporter.getInstance();
            StatsReporter.reportAccountOperation(code, message, accountType);
        }
    }

    /**
     * Stores a fragment and a game but does not read them; a click only calls the static reset.
     */
    public static final class ResetClickListener implements View.OnClickListener {

        final AbstractGameFragment fragment;
        final Game game;

        public ResetClickListener(AbstractGameFragment fragment, Game game) {
            this.fragment = fragment;
            this.game = game;
        }

        @Override
        public final void onClick(final View view) {
            AbstractGameFragment.reset();
        }
    }
}
