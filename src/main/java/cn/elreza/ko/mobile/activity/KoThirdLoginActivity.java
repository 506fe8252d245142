/*
 * Runs the login screen: onCreate decides from the start_from extra and the current session
 * whether to show the two login buttons, auto-login with the stored account type, or resolve the
 * flow at once. Auto-login results come back through AccountResultListener, and all AccountManager
 * login and bind results come back through this activity's LoginCallback methods. Binding and home
 * entry are queued as UiHandler messages so they run on the main thread after the callback
 * returns. enterHomeAfterPermissions either closes the screen or, after a one-second delay and a
 * permission request, opens HomeActivity. startFrom, preLoginType, retryPending and the loading
 * dialog are shared by all of these paths.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.api.SignDayManager;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.AccountManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.CallbackRegistry;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.proxy.AccountProxy;
import cn.elreza.ko.proxy.ProxyFlags;
import cn.elreza.ko.report.KoReporter;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.FragmentActivity;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.dispatch.TvDispatcher;
import cn.elreza.ko.tv.extras.DebugFlags;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.ko.widget.dialog.KOShankLoadingDialog;
import cn.elreza.permission.AcpManager;
import cn.elreza.permission.AcpOptions;
import cn.elreza.permission.PermissionListener;

import com.calvilio.pay.PayConfig;
import com.calvilio.pay.manager.PaySDKManager;
import com.calvilio.user.sdk.core.UserManager;

import java.lang.ref.WeakReference;

/**
 * Acts both as the click listener for the two buttons and as the callback for AccountManager, so
 * every login call passes this instance as both context and callback.
 */
public class KoThirdLoginActivity extends FragmentActivity implements View.OnClickListener, AccountManager.LoginCallback {
    /**
     * Created lazily by showLoadingDialog and set back to null by hideLoadingDialog, so a later
     * show builds a fresh dialog.
     */
    private KOShankLoadingDialog loadingDialog;

    private static final Logger logger = Logger.getLogger(KoThirdLoginActivity.class);
    /**
     * Assigned in onCreate after the task-root check; every method that sends a message or posts a
     * task through it relies on that assignment.
     */
    private UiHandler uiHandler;
    /**
     * Keeps the most recently posted home-entry task so enterHomeAfterPermissions can remove it
     * before posting another, leaving at most one pending.
     */
    private Runnable enterHomeRunnable;
    private Button leftButton, rightButton;
    TextView accountTipsView;
    private RelativeLayout backgroundLayout;

    /**
     * 是否是第一次登陆
     */
    private boolean firstLogin;

    /**
     * Sets the intent action to the caller's package name, so the non-root check in onCreate
     * (which closes on a launcher intent or a null action) never fires for this path. A null
     * activity is ignored.
     */
    public static void launch(Activity activity, int startFrom) {
        if (activity != null) {
            Intent intent = new Intent(activity, KoThirdLoginActivity.class);
            intent.putExtra("start_from", startFrom);
            intent.setAction(activity.getPackageName());
            activity.startActivity(intent);
        }
    }

    /**
     * 启动来源
     */
    private int startFrom = 0;
    /**
     * 是否有ActivityResult回调
     */
    private boolean hasActivityResult = false;
    /**
     * 非任务栈底时从入口启动，已直接关闭
     */
    private boolean launchedFromLauncher = false;

    /**
     * Holds the activity weakly so a queued message cannot keep a destroyed activity alive; a
     * message that arrives after collection is logged and dropped.
     */
    private static final class UiHandler extends Handler {

        private WeakReference<KoThirdLoginActivity> activityRef;

        public UiHandler(KoThirdLoginActivity activity) {
            activityRef = new WeakReference<KoThirdLoginActivity>(activity);
        }

        // 0：绑定账号，1：按openId绑定账号，3：进入首页
        @Override
        public void handleMessage(Message msg) {
            KoThirdLoginActivity activity = activityRef.get();
            if (activity == null) {
                logger.w("UIHandler -> activity = null");
                return;
            }
            switch (msg.what) {
                case 0: {
                    activity.showLoadingDialog("账号登录中");
                    AccountManager accountManager = AccountManager.getInstance();
                    // Without a proxy, only a warning is logged and the loading dialog shown above
                    // stays up.
                    if (accountManager.accountProxy == null) {
                        AccountManager.LOG.w("loginAccount() mAccountProxy == null");
                    } else {
                        // The result of the bind comes back through onAccountBound or one of the
                        // failure callbacks of this activity.
                        accountManager.accountProxy.bindAccount(activity, activity);
                    }
                    break;
                }
                case 1: {
                    // The openId was stored in obj by onAccountBound.
                    String openId = (String) msg.obj;
                    AccountManager.getInstance().bindAccount(activity, openId, activity);
                    break;
                }
                case 3:
                    activity.enterHomeAfterPermissions();
                    break;
            }
        }
    }

    /**
     * Receives the result of UserAccountManager.autoLogin; the activity is held weakly, and once
     * it is collected only the stats flush at the end runs.
     */
    public static final class AccountResultListener implements UserManager.OnAccountOperateResultListener {

        private WeakReference<KoThirdLoginActivity> activityRef;

        public AccountResultListener(KoThirdLoginActivity activity) {
            this.activityRef = new WeakReference<KoThirdLoginActivity>(activity);
        }

        @Override
        public void onAccountOperateResult(int retCode, String retDescribe) {
            // Code 0 is success; resolveLoginFlow then reads the now-current session to choose the
            // next step.
            if (retCode == 0) {
                if (activityRef != null) {
                    final KoThirdLoginActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.resolveLoginFlow();
                    }
                }

            } else {
                if (activityRef != null) {
                    final KoThirdLoginActivity activity = activityRef.get();
                    if (activity != null) {
                        // Codes 15 and 16 take the quiet restart path below; every other failure
                        // shows a non-cancelable retry dialog.
                        if (retCode != 15 && retCode != 16) {

                            // 强制弹窗，不能取消，取消则结束activity
                            activity.hideLoadingDialog();
                            if (!activity.isFinishing()) {
                                final PromptDialog dlg = new PromptDialog(activity);
                                dlg.setMessage(activity.getResources().getString(R.string.ko_tip_show_dialog_bind_account_fail_msg));
                                dlg.setCancelable(false);
                                dlg.addConfirmButton(activity.getResources().getString(R.string.ko_try_again), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry builds a new listener so the next autoLogin
                                        // reports back into this same method.
                                        UserAccountManager.getInstance().autoLogin(new AccountResultListener(activity));
                                        dlg.dismiss();
                                    }
                                });
                                dlg.addCancelButton(activity.getResources().getString(R.string.ko_cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dlg.dismiss();
                                        activity.finish();
                                    }
                                });
                                dlg.show();
                                dlg.initView();
                            }
                            // The toast and failure report are sent even when the activity is
                            // finishing and no dialog was shown.
                            ToastUtils.showToast(activity, activity.getString(R.string.ko_tip_zhushou_login_fail_s, String.valueOf(retCode)));
                            StatsReporter.getInstance();
                            StatsReporter.reportLoginFailure(retCode, retDescribe, UserAccountManager.getInstance().getAccountType());
                        } else {
                            // With a stored type of 11, login restarts at once; otherwise the
                            // stored type is cleared in memory and a guest login is attempted
                            // after 200 ms.
                            if (activity.preLoginType == 11) {
                                activity.startLogin(true);
                            } else {
                                activity.preLoginType = 0;
                                // 延迟后重新登录
                                activity.accountTipsView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Marks this guest attempt as a retry so onLoggedOut, if
                                        // no account results, shows the buttons instead of
                                        // entering home or closing.
                                        activity.retryPending = true;
                                        AccountManager.getInstance().login(activity, AccountProxy.TYPE_GUEST, activity);
                                    }
                                }, 200L);
                                ToastUtils.showToast(activity, activity.getString(R.string.ko_tip_zhushou_login_fail_s, String.valueOf(retCode)));
                                StatsReporter.getInstance();
                                StatsReporter.reportLoginFailure(retCode, retDescribe, UserAccountManager.getInstance().getAccountType());
                            }
                        }
                    }
                }
            }
            // Flushed on success and on both failure paths alike.
            StatsReporter.getInstance();
            StatsReporter.flush();
        }


        /**
         * Ignores its arguments; results are handled only in the two-argument variant.
         */
        @Override
        public void onAccountOperateResult(int retCode, String retDescribe, String passData) {
        }
    }

    /**
     * Set before a guest retry and cleared each time showLoginButtons runs; onLoggedOut reads it
     * to pick between showing buttons and leaving.
     */
    boolean retryPending = false;

    /**
     * Preference key for the first-login flag; it is read with default true and then written false
     * in resolveLoginFlow and onLoggedOut when getMaxCount is 8.
     */
    private final String firstLoginKey = "privetix_first_login";

    /**
     * With showLoading true, logs in at once: for the channel matched by name, the getMaxCount
     * value is passed as the login type, and for any other channel the default login type is used.
     * With false it only reveals the buttons and waits for a click.
     */
    void startLogin(boolean showLoading) {
        if (showLoading) {
            if ("vivo".equalsIgnoreCase(AppUtils.getKOChannel(this))) {
                AccountManager.getInstance().login(this, Flags.FlagHolder.getMaxCount(), this);
            } else {
                AccountManager.getInstance().login(this, Flags.FlagHolder.getDefaultLoginType(), this);
            }
        } else {
            showLoginButtons();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set first because onResume runs after this callback and uses the flag to keep the
        // loading dialog up.
        this.hasActivityResult = true;
        // Request and result both equal to 1 close the screen without forwarding; any other result
        // goes to AccountManager so the login proxy can finish its flow.
        if (requestCode == 1 && resultCode == 1) {
            finish();
            return;
        }
        AccountManager.getInstance().handleActivityResult(this, requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the source is 1, 15 or 4, so the other flows cannot be left with
        // the back key.
        if (startFrom == 1 || startFrom == 15 || startFrom == 4) {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing while finishing. An existing dialog is reused as is, so only the call that
     * creates it sets the tips text.
     */
    private void showLoadingDialog(String tips) {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = KOShankLoadingDialog.createRaceDialog(this, false, tips);
            }
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Named forms of handler codes 0, 1 and 3; handleMessage and the senders use the literal
     * values.
     */
    public final int loginTypeNone = 0;
    public final int loginTypeOne = 1;
    public final int loginTypeThree = 3;

    /**
     * Dismiss errors are logged and swallowed and the reference is cleared, so a second call does
     * nothing. On a finishing activity the dialog is neither dismissed nor released.
     */
    void hideLoadingDialog() {
        logger.e("hideBigShankDialog:");
        if (!isFinishing() && loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                logger.e("hideSmallShankLoading:", e);
            }
            loadingDialog = null;
        }
    }

    /**
     * Applies the logged-in user across modules: bag and stats keyed by user id, missions
     * reloaded, registered listeners notified, payment config given open id and nickname, user
     * info requested with an empty completion, and sign-day state reset.
     */
    private void onLoginSuccess(int accountType) {
        int currentUserId = UserAccountManager.getInstance().getLoginUserId();
        // 初始化背包
        BagManager.getInstance().init(this, currentUserId);
        StatsReporter.getInstance();
        StatsReporter.setUserId(currentUserId);
        MissionManager.getInstance().reload();
        CallbackRegistry.getInstance().notifyListeners();
        PayConfig.priveTixOpenId = UserAccountManager.getInstance().getLoginUserOpenId();
        PayConfig.priveTixPayName = UserAccountManager.getInstance().getLoginUserNickName();
        UserInfoManager.requestUserInfo(this, new UserInfoManager.UserInfoCallback() {
            @Override
            public void onFinished() {
            }
        });
        // Key 9 carries the account type in its count field.
        RequestKey key = new RequestKey(9);
        key.count = accountType;
        MissionManager.getInstance().reportMission(key, false);
        SignDayManager.getInstance().onUserChanged(getApplicationContext(), null);
    }

    /**
     * Called once session state is known, from onCreate or after auto-login success. Sources other
     * than 1 and 4 never enter home here: 2 and 15 show the buttons, and the rest do nothing more.
     * Example: source 1, account type 5, getMaxCount 8, preLoginType 0 runs onLoginSuccess, turns
     * the proxy flag off and shows the buttons.
     */
    protected void resolveLoginFlow() {
        hideLoadingDialog();

        // Set here as well because the source 2 and 15 path skips onLoginSuccess, which also sets
        // them.
        PayConfig.priveTixOpenId = UserAccountManager.getInstance().getLoginUserOpenId();
        PayConfig.priveTixPayName = UserAccountManager.getInstance().getLoginUserNickName();
        if (startFrom != 1 && startFrom != 4) {
            if (startFrom == 2 || startFrom == 15) {
                // 展示登录按钮
                ProxyFlags.enabled = false;
                startLogin(false);
            }
        } else {
            int accountType = UserAccountManager.getInstance().getAccountType();
            if (accountType != 0) {
                onLoginSuccess(accountType);
                // Under flag 8, a stored type of 0 (also the default when nothing was saved) shows
                // the buttons with the proxy off; any other stored type turns the proxy on and
                // starts login at once.
                if (8 == Flags.FlagHolder.getMaxCount()) {
                    if (preLoginType == 0) {
                        ProxyFlags.enabled = false;
                        startLogin(false);
                    } else {
                        ProxyFlags.enabled = true;
                        startLogin(true);
                    }
                } else if (11 == Flags.FlagHolder.getMaxCount()) {
                    startLogin(true);
                } else {
                    enterHomeAfterPermissions();
                }
            } else if (!Flags.FlagHolder.isGuestLoginAllowed()) {
                if (8 == Flags.FlagHolder.getMaxCount()) {
                    onLoginSuccess(accountType);
                    // 检查是否首次登陆
                    firstLogin = SharedPreferenceUtils.getBoolean(this, firstLoginKey, true);
                    //重置值
                    SharedPreferenceUtils.setBoolean(this, firstLoginKey, false);
                }
                // For the matched channel, login always starts at once; elsewhere it starts only
                // when firstLogin is true, else the buttons show. firstLogin stays false unless
                // getMaxCount is 8.
                if ("vivo".equalsIgnoreCase(AppUtils.getKOChannel(this))) {
                    startLogin(true);
                } else {
                    startLogin(firstLogin);
                }
            } else {
                // Guest login allowed and no account: the empty session is applied and home is
                // entered.
                onLoginSuccess(accountType);
                enterHomeAfterPermissions();
            }
        }
    }


    /**
     * 申请权限后进入首页
     */
    private void enterHomeAfterPermissions() {
        hideLoadingDialog();
        // Cancels any entry posted earlier, so repeated calls within the delay start home only
        // once.
        uiHandler.removeCallbacks(enterHomeRunnable);
        // These sources close the screen and go back to whatever started it instead of opening
        // home.
        if (startFrom == 2 || startFrom == 3 || startFrom == 15 || startFrom == 4) {
            finish();
        } else {
            // Home entry waits 1000 ms before the permission request; the task is stored so the
            // next call can cancel it.
            uiHandler.postDelayed(enterHomeRunnable = new Runnable() {
                @Override
                public void run() {
                    AcpManager acpManager = AcpManager.getInstance(KoThirdLoginActivity.this);
                    AcpOptions.Builder builder = new AcpOptions.Builder();
                    builder.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.ACCESS_FINE_LOCATION", "android.permission.SEND_SMS",
                            "android.permission.READ_PHONE_STATE"};
                    // Home opens only when the request reports granted; on denial a toast is shown
                    // and the screen stays open with no further request from here.
                    acpManager.requestPermissions(builder.build(),
                            new PermissionListener() {
                                @Override
                                public void onGranted() {
                                    Intent homeIntentNative = new Intent(KoThirdLoginActivity.this, HomeActivity.class);
                                    Intent intent = getIntent();
                                    if (intent != null && intent.getExtras() != null) {
                                        // Copies every extra of the launching intent, start_from
                                        // included, to HomeActivity.
                                        homeIntentNative.putExtras(intent.getExtras());
                                    }
                                    startActivity(homeIntentNative);
                                    finish();
                                }

                                @Override
                                public void onDenied() {
                                    ToastUtils.showToast(KoThirdLoginActivity.this, "请您同意");
                                }
                            });
                }
            }, 1000L);
        }
    }

    /**
     * 授权后返回openid
     *
     * @param openId
     */
    @Override
    public void onAccountBound(String openId) {
        // Passes the openId to the handler so binding with it runs as a separate main-thread
        // message after this callback returns.
        Message msg = uiHandler.obtainMessage(1);
        msg.obj = openId;
        msg.sendToTarget();
    }

    /**
     * Shows the cancel toast and hides loading; type 11 closes the screen, and any other type
     * shows the buttons for another try.
     */
    @Override
    public void onAccountChanged(int accountType) {
        ToastUtils.showToast(this, getString(R.string.ko_weixin_cancel));
        hideLoadingDialog();
        if (accountType != 11) {
            showLoginButtons();
        } else {
            finish();
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure(int errCode, String errMsg, int accountType) {
        // Debug builds also show the raw code, account type and message.
        if (AppInfo2.getInstance().isDebug()) {
            ToastUtils.showToast(this, "code:" + errCode + " AccountType:" + accountType + " msg:" + errMsg);
        }
        // Error 1 with account type 1 shows the not-installed toast, and error 1 with any other
        // type shows nothing; every other error shows the generic failure toast. The buttons are
        // shown in all cases.
        if (errCode == 1) {
            switch (accountType) {
                case 1:
                    ToastUtils.showToast(this, R.string.ko_weixin_not_install);
                    break;
                default:
                    break;
            }
        } else {
            ToastUtils.showToast(this, R.string.ko_weixin_login_fail);
        }
        hideLoadingDialog();
        showLoginButtons();
    }

    @Override
    public void onBindFailure(int errCode, String errMsg, int accountType) {
        // For the matched channel, a bind failure shows nothing and home is entered anyway.
        if ("vivo".equalsIgnoreCase(AppUtils.getKOChannel(this))) {
            enterHomeAfterPermissions();
        } else {
            ToastUtils.showToast(this, getString(R.string.ko_tip_zhushou_login_fail_s, String.valueOf(errCode)));
            StatsReporter.getInstance();
            StatsReporter.reportLoginFailure(errCode, errMsg, UserAccountManager.getInstance().getAccountType());
            hideLoadingDialog();
            showLoginButtons();
        }
    }

    /**
     * Also ends any retry state. Returns true only when the left button was not visible and both
     * buttons were revealed with the bounce; a second call changes nothing and returns false.
     */
    private boolean showLoginButtons() {
        boolean ret = false;
        retryPending = false;

        if (leftButton.getVisibility() != View.VISIBLE) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            // One Animation instance drives both buttons so they move together.
            Animation anim = AnimationUtils.loadAnimation(KoThirdLoginActivity.this, R.anim.ko_bottom_in_bounce);
            leftButton.startAnimation(anim);
            rightButton.startAnimation(anim);
            ret = true;
        }
        return ret;
    }

    /**
     * Account type from the last session, read from the account_type preference in onCreate with
     * default 0; the auto-login listener may reset it to 0 before a guest retry.
     */
    int preLoginType;

    @Override
    public void onStatus(int accountType) {
        if (accountType != 0) {
            UserAccountManager.getInstance().setLoginAccountType(accountType);
            uiHandler.obtainMessage(0).sendToTarget();
        } else {
            if (preLoginType == 11) {
                startLogin(true);
            }
        }
    }

    @Override
    public void onLoggedOut(int lastAccountType) {
        // Runs before the account check, so modules are updated with the last type even when no
        // account is set.
        onLoginSuccess(lastAccountType);

        if (UserAccountManager.getInstance().getAccountType() != 0) {
            //登录成功
            RequestKey key = new RequestKey(9);
            key.count = lastAccountType;
            MissionManager.getInstance().reportMission(key, false);
            //进入首页
            uiHandler.obtainMessage(3).sendToTarget();
            // Under flag 8, a successful login clears the first-login flag so later launches show
            // the buttons rather than logging in at once.
            if (8 == Flags.FlagHolder.getMaxCount()) {
                SharedPreferenceUtils.setBoolean(this, firstLoginKey, false);
            }
        } else {
            hideLoadingDialog();
            if (retryPending) {
                // 处于重登
                showLoginButtons();
            } else {
                // No account and no retry: sources 1 and 4 still enter home, and any other source
                // closes the screen.
                if (startFrom == 1 || startFrom == 4) {
                    //进入首页
                    enterHomeAfterPermissions();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Left button under flag 8 turns the proxy off and uses channel login, else TYPE_QQ. Right
        // button uses relogin under flag 11, guest under 8, else TYPE_WEIXIN. Both show loading
        // first.
        if (v.getId() == R.id.ko_third_login_left) {
            showLoadingDialog("");
            if (8 == Flags.FlagHolder.getMaxCount()) {
                ProxyFlags.enabled = false;
                AccountManager.getInstance().login(this, AccountProxy.TYPE_CHANNEL, this);
            } else {
                AccountManager.getInstance().login(this, AccountProxy.TYPE_QQ, this);
            }
        }
        if (v.getId() == R.id.ko_third_login_right) {
            showLoadingDialog("");
            if (11 == Flags.FlagHolder.getMaxCount()) {
                AccountManager.getInstance().login(this, AccountProxy.TYPE_CHANNEL_RELOGIN, this);

            } else if (8 == Flags.FlagHolder.getMaxCount()) {
                AccountManager.getInstance().login(this, AccountProxy.TYPE_GUEST, this);
            } else {
                AccountManager.getInstance().login(this, AccountProxy.TYPE_WEIXIN, this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugFlags.enabled = false;
        super.onCreate(savedInstanceState);
        TvDispatcher.init(this);
        setContentView(R.layout.activity_ko_third_login);
        PaySDKManager.getInstance().doSDKinActivityOnCreate(this);

        // 不在任务栈底时，从桌面或外部入口启动则直接关闭
        if (!this.isTaskRoot()) {
            // A non-root instance started by the launcher main intent, by the named external
            // action, or with no action closes at once; launchedFromLauncher keeps onResume away
            // from views that are never set up.
            Intent mainIntent = getIntent();
            final String action = mainIntent.getAction();
            if ((mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) ||
                    "com.tencent.qqpimsecure.intent.action.OPEN".equals(action) || action == null) {
                // 直接关闭当前Activity
                launchedFromLauncher = true;
                finish();
                return;
            }
        }
        // Defaults to 1, so a start without the extra, such as from the launcher, takes the
        // source-1 path.
        startFrom = getIntent().getIntExtra("start_from", 1);
        uiHandler = new UiHandler(this);
        leftButton = (Button) this.findViewById(R.id.ko_third_login_left);
        leftButton.setOnClickListener(this);
        // Both buttons start hidden; only showLoginButtons reveals them.
        leftButton.setVisibility(View.GONE);
        rightButton = (Button) this.findViewById(R.id.ko_third_login_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        accountTipsView = (TextView) this.findViewById(R.id.ko_third_login_account_tips);
        backgroundLayout = (RelativeLayout) this.findViewById(R.id.ko_thrid_login_bg);
        // Under flag 8 the buttons get other backgrounds and the account tip is hidden.
        if (8 == Flags.FlagHolder.getMaxCount()) {
            // 替换登录按钮
            leftButton.setBackgroundResource(R.drawable.btn_third_login_privetix_selector);
            rightButton.setBackgroundResource(R.drawable.btn_third_login_kobox_selector);
            //隐藏提示文字
            accountTipsView.setVisibility(View.INVISIBLE);
        }
        if (11 == Flags.FlagHolder.getMaxCount()) {
            // 隐藏按钮
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            // 隐藏提示文字
            accountTipsView.setVisibility(View.INVISIBLE);
        }
        // The custom background is set on the outer layout; without it the inner layout is made
        // visible instead.
        if (Flags.State.useCustomBackground()) {
            backgroundLayout.setBackgroundResource(R.drawable.ko_third_login_bg);
        } else {
            findViewById(R.id.ko_third_login_lyt).setVisibility(View.VISIBLE);
        }
        preLoginType = SharedPreferenceUtils.getInt(this, "account_type", 0);
        // Source 3 shows the buttons with no login attempt.
        if (startFrom == 3) {
            // 页面即显示登录按钮
            startLogin(false);
        } else {
            boolean state = UserAccountManager.getInstance().isLogin();

            // Auto-login runs only when not logged in and a network is present. Otherwise the flow
            // is resolved at once from the current session, with no network call. It logs in the
            // account of the stored type, the one last signed in with.
            if (!state && NetWorkManager.getInstance().hasNetwork()) {
                UserAccountManager.getInstance().setLoginAccountType(preLoginType);
                // On code 0 the listener calls resolveLoginFlow, so both branches reach the same
                // resolution.
                UserAccountManager.getInstance().autoLogin(new AccountResultListener(this));
            } else {
                resolveLoginFlow();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed directly because hideLoadingDialog does nothing once the activity is
        // finishing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
        PaySDKManager.getInstance().doSDKinActivityOnDestory(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KoReporter.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KoReporter.onResume(this);
        // A screen closed in onCreate skips this block, since its views and handler were never set
        // up.
        if (!launchedFromLauncher) {
            // 有result，不关闭loading
            if (AccountManager.getInstance().accountProxy != null && !hasActivityResult) {
                hideLoadingDialog();
            }
            // Cleared so only the resume that directly follows a result keeps the dialog.
            hasActivityResult = false;
        }
    }

}
