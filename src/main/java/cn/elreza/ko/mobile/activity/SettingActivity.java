/*
 * Builds the settings screen: it wires rows to one click handler, toggles a stored Wi-Fi download
 * preference, checks for app updates and drives account switching through AccountManager, which
 * calls back into this activity as its LoginCallback. onCreate sets the layout and then calls
 * initActionBar, which looks up the views that onResume and onClick use later. When AccountManager
 * reports a completed switch through onLoggedOut, the bag, missions, user info, mail refresh and
 * sign-in state are rebuilt for the current user id. The user-info, mail and sign-day listeners
 * hold the activity through weak references, and onDestroy unregisters the user-info and update
 * listeners.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.api.SignDayManager;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.bnet.user.UserInfoManager;
import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.data.MissionStep;
import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.download.DownloadManager;
import cn.elreza.ko.entry.ActionInfo;
import cn.elreza.ko.entry.PushMessage;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.AccountManager;
import cn.elreza.ko.mobile.MobileArena;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.helper.CallbackRegistry;
import cn.elreza.ko.mobile.mail.MailManager;
import cn.elreza.ko.mobile.mail.MailRefreshTask;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.support.update.UpdateChecker;
import cn.elreza.ko.support.update.UpdateInfo;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.report.TaskReporter;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends KoCoreBaseActivity implements View.OnClickListener, AccountManager.LoginCallback {
    private static final Logger logger = Logger.getLogger(SettingActivity.class);
    private final String appKey = "YOUR_APP_KEY";
    private final String accountType = "basic";
    private Intent intent = null;
    private Button wifiToggle;
    private UserInfoManager.UserInfoListener accountStateListener;
    private WeakAccountListener accountListener = null;
    private View changeUserView;//更换用户布局
    private TextView bindLogoView;//绑定账号标签
    private TextView loginChangeView;//显示登录方式
    private TextView personalInfoTip = null;

    /**
     * Created on the first update-check click and reused by later clicks; it is set back to null
     * in onDestroy and when a check finds an update, so the next click builds a new one.
     */
    UpdateCheckListener updateCheckListener;

    @Override
    public final void closeActivity() {
        super.closeActivity();
    }

    /**
     * Starts this screen as a plain activity from any context; a null context does nothing.
     */
    public static void clearInputMethodViews(Context context) {
        if (context != null) {
            Intent launchIntent = new Intent(context, SettingActivity.class);
            context.startActivity(launchIntent);
        }
    }

    /**
     * When the caller is HomeActivity it starts this screen for a result with request code 274, so
     * HomeActivity's onActivityResult receives the outcome; other contexts get a plain start and a
     * null context is ignored.
     */
    public static void launchForResult(Context context) {
        if (context != null) {
            if ((context instanceof HomeActivity)) {
                ((HomeActivity) context).startActivityForResult(new Intent(context, SettingActivity.class),
                        274);
            } else {
                context.startActivity(new Intent(context, SettingActivity.class));
            }
        }
    }

    @Override
    protected final void initActionBar() {
        super.initActionBar();
        ActionBarView actionbar = (ActionBarView) findViewById(R.id.ko_actionbar);
        actionbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        updateActionBarTitle(getString(R.string.ko_setting));


        // These lookups must happen here, before onResume, because onResume sets wifiToggle's
        // background and onLoggedOut changes bindLogoView's visibility.
        wifiToggle = (Button) findViewById(R.id.toggle_setting_wifi);
        changeUserView = findViewById(R.id.setting_change_user);
        bindLogoView = (TextView) findViewById(R.id.ko_baidu_account_bind_logo);

        // Guest accounts see the bind label; other accounts get INVISIBLE rather than GONE, so the
        // label keeps its space in the layout.
        if (UserAccountManager.getInstance().isGusetAccount()) {
            bindLogoView.setVisibility(View.VISIBLE);
        } else {
            bindLogoView.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.activity_setting_feedback).setOnClickListener(this);
        findViewById(R.id.toggle_setting_wifi).setOnClickListener(this);
        findViewById(R.id.activity_setting_personal_info).setOnClickListener(this);
        findViewById(R.id.setting_check_update).setOnClickListener(this);
        // The APK test and web game demo entries are shown and clickable only in debug builds and
        // are removed from the layout otherwise.
        if (BuildInfo.isDebugBuild()) {
            findViewById(R.id.setting_apk_test).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_apk_test).setOnClickListener(this);
            findViewById(R.id.setting_webgame_demo).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_webgame_demo).setOnClickListener(this);
        } else {
            findViewById(R.id.setting_apk_test).setVisibility(View.GONE);
            findViewById(R.id.setting_webgame_demo).setVisibility(View.GONE);
        }
        // loginChangeView is only assigned when flag C is set; otherwise it stays null and
        // refreshLoginLabel does nothing.
        if (Flags.FlagHolder.isFlagC()) {
            changeUserView.setOnClickListener(this);
            loginChangeView = (TextView) findViewById(R.id.set_login_change);
            refreshLoginLabel();
        } else {
            changeUserView.setVisibility(View.INVISIBLE);
        }
        // In state 2 the update row is hidden, so its click branch in onClick cannot be reached
        // from the screen.
        if (Flags.State.isState2()) {
            findViewById(R.id.setting_check_update).setVisibility(View.GONE);
        }

        // 初始化个人信息按钮的完整度提示
        personalInfoTip = (TextView) findViewById(R.id.activity_setting_personal_info_tip);
    }

    /**
     * Chooses the label from the guest state. For a non-guest account it also sends a task report,
     * and it does so on every call: from onResume, from the dialog's confirm button and from
     * onLoggedOut.
     */
    final void refreshLoginLabel() {
        if (loginChangeView != null) {
            if (!UserAccountManager.getInstance().isGusetAccount()) {
                loginChangeView.setText(R.string.ko_tip_show_gusetaccount_baidu);
                ActionInfo info = new ActionInfo();
                info.actionId = "1031001";
                TaskReporter.reportTask(getApplicationContext(), info);
            } else {
                loginChangeView.setText(R.string.ko_tip_show_bind_baidu);
            }


        }
    }

    @Override
    public void onClick(View view) {

        // Three outcomes under flag A: a user who is not logged in gets showTips(0); a logged-in
        // non-guest gets a confirmation dialog; a guest starts a login directly if a network is
        // available. Without flag A, the third-party login screen opens instead, with argument 2.
        if (view.getId() == R.id.setting_change_user || view.getId() == R.id.ko_baidu_account_bind_logo) {
            StatsReporter.init();
            StatsReporter.reportEvent("setting_change_user_btn");

            if (Flags.FlagHolder.isFlagA()) {

                if (!UserAccountManager.getInstance().isLogin()) {
                    showTips(0);
                } else if (!UserAccountManager.getInstance().isGusetAccount()) {
                    if (!isFinishing()) {
                        final PromptDialog dialog = new PromptDialog(this);
                        final String accountThirdLogin = getResources().getString(R.string.ko_account_third_login);
                        dialog.setMessage(getResources().getString(R.string.ko_tip_show_dialog_change_account_msg));
                        // The confirm button starts a login with getCounter and refreshes the
                        // label at once, so the label shows the state before login completes;
                        // onLoggedOut refreshes it again when the callback arrives.
                        dialog.addConfirmButton(getResources().getString(R.string.ko_account_guest_login), new SafeClickListener() {
                            @Override
                            public void onNoDoubleClick(final View view) {
                                AccountManager.getInstance().login(SettingActivity.this,
                                        Flags.FlagHolder.getCounter(), SettingActivity.this);
                                refreshLoginLabel();
                                dialog.dismiss();
                            }
                        });
                        dialog.addCancelButton(accountThirdLogin, new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // initView is called after show, so it runs once the dialog is displayed.
                        dialog.initView();
                    }
                } else {
                    // 无法连接网络，则弹出提示
                    if (!NetWorkManager.getInstance().hasNetwork()) {
                        ToastUtils.showToast(getApplication(), getResources().getString(R.string.ko_tip_no_net));
                    } else {
                        AccountManager.getInstance().login(SettingActivity.this,
                                Flags.FlagHolder.getMaxCount(), SettingActivity.this);
                    }
                }
            } else {
                KoThirdLoginActivity.launch(this, 2);
            }
        } else if (view.getId() == R.id.setting_about) {
            StatsReporter.init();
            StatsReporter.reportEvent("setting_about_btn");
            startActivity(new Intent(this, SettingAboutActivity.class));
        } else if (view.getId() == R.id.activity_setting_feedback) {
            StatsReporter.init();
            StatsReporter.reportEvent("setting_feedback_btn");
            startActivity(new Intent(this, SettingFeedbackActivity.class));
        } else if (view.getId() == R.id.setting_lyt_wifi || view.getId() == R.id.toggle_setting_wifi) {
            StatsReporter.init();
            StatsReporter.reportEvent("setting_wifi_btn");

            // Inverts the stored preference, which reads as true when unset. For example, an unset
            // key reads true, flag becomes false, false is stored, the close drawable is shown and
            // metered downloads are allowed.
            boolean flag = !SharedPreferenceUtils.getBoolean(this, "com.elreza.kosdk.activity.SettingActivity_WIFI", true);
            SharedPreferenceUtils.setBoolean(this, "com.elreza.kosdk.activity.SettingActivity_WIFI", flag);

            if (SharedPreferenceUtils.getBoolean(this, "com.elreza.kosdk.activity.SettingActivity_WIFI", true)) {
                wifiToggle.setBackgroundResource(R.drawable.set_open);
            } else {
                wifiToggle.setBackgroundResource(R.drawable.set_close);
            }

            // Metered downloads are allowed exactly when the Wi-Fi-only preference is off, so the
            // download manager follows the new setting before the network state is rechecked.
            DownloadManager.getInstance().setMeteredAllowed(!flag);
            handleNetworkAvailable(NetWorkManager.getInstance().isNetworkGood());
        } else if (view.getId() == R.id.setting_apk_test) {
            StatsReporter.init();
            StatsReporter.reportEvent("setting_apk_test_btn");
            startActivity(new Intent(this, ShowApksActivity.class));
        } else if (view.getId() == R.id.setting_webgame_demo) {
            startActivity(new Intent(this, ShowH5GamesActivity.class));
        } else if (view.getId() == R.id.setting_check_update) {
            StatsReporter.init();
            StatsReporter.reportEvent("setting_check_update_btn");

            // The listener is registered before checkUpdate starts, so a result delivered by the
            // check reaches it; the loading view stays up until one of the listener's callbacks
            // hides it.
            if (updateCheckListener == null) {
                updateCheckListener = new UpdateCheckListener();
            }
            UpdateChecker.getInstance().addListener(updateCheckListener);
            showShankLoading(false, null);
            UpdateChecker.getInstance().checkUpdate(getApplication(), MobileArena.getInstance().getType(),
                    ServerConfigsManager.getServerConfigs().snsKoboxServer, "mix/app", "upgrade.do");
        } else if (view.getId() == R.id.activity_setting_personal_info) {
            StatsReporter.init();
            StatsReporter.reportEvent("setting_personal_info_btn");
            UserInfoActivity.start(SettingActivity.this);
        }
    }

    /**
     * Counts three checks (a valid real name, a contact phone or QQ, a valid address), giving a
     * score from 0 to 3 that indexes the tips array. For example, a valid name plus a QQ number
     * with no valid address gives 2, which is 80%. A user who is not logged in gets the unfilled
     * label instead.
     */
    private void updateProfileCompletenessTip() {
        if (!UserAccountManager.getInstance().isLogin()) {
            personalInfoTip.setText("未填写");
        } else {
            int percent = 0;
            if (UserInfoManager.isRealNameValid(UserInfoManager.getName(SettingActivity.this))) {
                percent++;
            }
            String contact = UserInfoManager.getContactPhone(this);
            String qq = UserInfoManager.getQq(this);
            if (!TextUtils.isEmpty(contact) || !TextUtils.isEmpty(qq)) {
                percent++;
            }
            if(UserInfoManager.isAddressValid(UserInfoManager.getAddress(this))) {
                percent++;
            }

            // At most three increments keep the index between 0 and 3, so a logged-in profile with
            // nothing filled still shows the 40% entry.
            String[] tips = {"完成度40%", "完成度60%", "完成度80%", "完成度100%"};
            personalInfoTip.setText(tips[percent]);
            // The mission report is sent on every call that reaches a full score, including repeat
            // calls from onResume and the refresh listener.
            if (percent == 3) {
                MissionManager.getInstance().reportMission(new RequestKey(6), false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initActionBar, because every findViewById in it searches
        // this layout.
        super.onCreate(savedInstanceState);
        autoLoginEnabled = false;
        setContentView(R.layout.activity_setting);
        initActionBar();
        KoCoreBaseActivity.refreshUserData();
        // accountListener is kept for SignDayManager.onUserChanged in onLoggedOut. The user-info
        // listener is set on UserInfoManager here and cleared in onDestroy.
        accountListener = new WeakAccountListener(SettingActivity.this);

        accountStateListener = new WeakRefreshListener(SettingActivity.this);
        UserInfoManager.setListener(accountStateListener);
    }

    @Override
    protected void onDestroy() {
        // Removing the update listener matters because UpdateCheckListener is an inner class that
        // holds the activity, and the UpdateChecker singleton would otherwise keep it reachable.
        super.onDestroy();
        UserInfoManager.clearListener();
        accountStateListener = null;
        if (updateCheckListener != null) {
            UpdateChecker.getInstance().removeListener(updateCheckListener);
            updateCheckListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the preference each time the screen returns, using the same true default as the
        // toggle in onClick, so the drawable matches what is stored.
        boolean flag = SharedPreferenceUtils.getBoolean(this, "com.elreza.kosdk.activity.SettingActivity_WIFI", true);
        if (flag) {
            wifiToggle.setBackgroundResource(R.drawable.set_open);
        } else {
            wifiToggle.setBackgroundResource(R.drawable.set_close);
        }

        // The label, the completeness tip and the bag request are refreshed only for a logged-in
        // user; personalInfoTip is already set, because initActionBar ran in onCreate.
        if (UserAccountManager.getInstance().isLogin()) {
            refreshLoginLabel();
            updateProfileCompletenessTip();

            BagManager.getInstance().requestBag(0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 refreshes the completeness tip whatever the request code was. Request 1
        // with result 1 closes this screen. Every other result goes to AccountManager, with this
        // activity as the login callback.
        if(resultCode == 2) {
            updateProfileCompletenessTip();
        } else {
            if (requestCode == 1 && resultCode == 1) {
                finish();
            } else {
                // 登录回调
                AccountManager.getInstance().handleActivityResult(this, requestCode, resultCode, data, this);
            }
        }
    }

    @Override
    public final void onStatus(int status) {

    }

    @Override
    public final void onCancelled() {

    }

    @Override
    public final void onFailure(int code, String msg, int status) {
    }

    @Override
    public final void onAccountChanged(int status) {
    }

    @Override
    public final void onBindFailure(int code, String msg, int status) {
        // Only bind failures are reported from the error callbacks; the other AccountManager
        // callbacks above take no action.
        StatsReporter.init();
        StatsReporter.reportResult(code, msg, status);
    }

    @Override
    public final void onLoggedOut(int status) {

        // Every per-user reload below uses the id UserAccountManager reports at the moment this
        // callback runs.
        int currentUserId = UserAccountManager.getInstance().getLoginUserId();

        BagManager.getInstance().init(this, currentUserId);
        BagManager.getInstance().requestBag(0);
        StatsReporter.init();
        StatsReporter.reportLogout(currentUserId);

        //刷新任务列表
        MissionManager.getInstance().reload();
        // 刷新用户信息;
        UserInfoManager.requestUserInfo(this, new UserInfoManager.UserInfoCallback() {
            @Override
            public void onFinished() {
                updateProfileCompletenessTip();
            }
        });

        // One mail listener is created per activity and reused each time this callback runs.
        if (phoneListener == null) {
            phoneListener = new WeakEntryListListener(SettingActivity.this);
        }
        // 重新启动邮件的定时刷新
        MailManager mailManager = MailManager.getInstance();
        // Any pending refresh task is removed before a new one is posted, so repeated calls do not
        // stack periodic refreshes, and old notices are cleared before the reload.
        if (mailManager.refreshTask != null) {
            mailManager.handler.removeCallbacks(mailManager.refreshTask);
        }
        if (mailManager.notices != null) {
            mailManager.notices.clear();
        }
        // new Handler() binds to the calling thread's Looper, which here is the main thread that
        // delivers this callback.
        if (mailManager.handler == null) {
            mailManager.handler = new Handler();
        }
        // The new task first runs after refreshInterval, while loadNotices fetches notices at
        // once.
        mailManager.refreshTask = new MailRefreshTask(mailManager, this, phoneListener);
        mailManager.handler.postDelayed(mailManager.refreshTask, mailManager.refreshInterval);
        if (mailManager.notices == null) {
            mailManager.notices = new ArrayList<>();
        }
        mailManager.loadNotices(this, phoneListener);
        refreshLoginLabel();

        // Registered listeners are notified only after the bag, missions, mail and label have been
        // reset for the new user.
        CallbackRegistry.getInstance().notifyListeners();
        SignDayManager.getInstance().onUserChanged(getApplicationContext(), accountListener);
        StatsReporter.init();
        StatsReporter.reportResult(0, "success", status);

        // Repeats the bind-label rule from initActionBar, because the guest state may have changed
        // with the login.
        if (UserAccountManager.getInstance().isGusetAccount()) {
            bindLogoView.setVisibility(View.VISIBLE);
        } else {
            bindLogoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAccountBound(final String account) {
        // The dialog is skipped when the activity is finishing, since it needs a live window to
        // show.
        if (!isFinishing()) {
            final PromptDialog dialog = new PromptDialog(this);
            dialog.setMessage(getResources().getString(R.string.ko_tip_show_dialog_sure_exit_msg));
            // Confirming starts a login with getMaxCount, the same count the guest branch of
            // onClick uses; cancelling only dismisses the dialog.
            dialog.addConfirmButton(getResources().getString(R.string.ko_account_third_login), new SafeClickListener() {
                @Override
                public void onNoDoubleClick(final View view) {
                    AccountManager.getInstance().login(SettingActivity.this,
                            Flags.FlagHolder.getMaxCount(), SettingActivity.this);
                    dialog.dismiss();
                }
            });
            dialog.addCancelButton(getResources().getString(R.string.ko_account_guest_login), new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent event) {
                    return false;
                }
            });
            dialog.show();
            dialog.initView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeActivity, which defers to the base class, instead of the default
        // finish.
        closeActivity();
    }

    /**
     * Registered with UserInfoManager, it holds the activity weakly so the listener does not keep
     * it reachable; it skips the update once the activity is collected or finishing.
     */
    private static final class WeakRefreshListener implements UserInfoManager.UserInfoListener {
        WeakReference<SettingActivity> activityRef;

        public WeakRefreshListener(SettingActivity activity) {
            activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public final void onSucceed() {
            SettingActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.updateProfileCompletenessTip();
            }
        }
    }

    private MailManager.MailListListener phoneListener;

    /**
     * Given to MailManager's refresh task and notice loads; it holds the activity weakly and
     * checks that it is still reachable before posting to its UI thread.
     */
    private static final class WeakEntryListListener implements MailManager.MailListListener {
        private WeakReference<SettingActivity> activityRef;

        public WeakEntryListListener(SettingActivity activity) {
            activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public final void onNotice(PushMessage notice) {

        }

        @Override
        public final void onNotices(List<PushMessage> notices) {
            final SettingActivity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }

        @Override
        public final void onError(String message) {

        }
    }

    /**
     * Passed to SignDayManager on user change. When sign-in data changes and a reward can be
     * obtained, it opens KoSignActivity through its clearInputMethodViews launcher, provided the
     * activity is still referenced.
     */
    public static final class WeakAccountListener implements SignDayManager.SignDayListener {
        private WeakReference<SettingActivity> activityRef;

        public WeakAccountListener(SettingActivity activity) {
            this.activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public final void onDataChanged() {
            SettingActivity activity = this.activityRef.get();
            if (activity != null) {
                SignDayManager signDayManager = SignDayManager.getInstance();
                boolean mCanObtain = signDayManager.canObtain();
                if (mCanObtain) {
                    KoSignActivity.clearInputMethodViews(activity);
                }
            }
        }

        @Override
        public final void onStatusChanged(int status) {
            SettingActivity activity = this.activityRef.get();
            if (activity != null) {
                if (status != 0) {
                    return;
                } else {
                }
            }
        }

        @Override
        public final void onRewardObtained(MissionStep step) {

        }
    }

    /**
     * Handles UpdateChecker callbacks. Because it is an inner class it holds the activity, so it
     * is removed after every check result and in onDestroy.
     */
    private final class UpdateCheckListener implements UpdateChecker.UpdateListener {
        @Override
        public final void onDownloadCancel2() {
            // A cancelled download also hides the loading view shown when the check started.
            hideShankLoading();
        }

        @Override
        public final void onDownloadFail(int type, String errorMessage) {
        }

        @Override
        public final void onDownloading2(long currentRate, long currentSpeed, long fileSize) {
        }

        @Override
        public final void onCheckFail(String msg) {
            hideShankLoading();
            // A failure removes the listener but keeps the field, so the next click registers the
            // same instance again.
            UpdateChecker.getInstance().removeListener(updateCheckListener);
            ToastUtils.showToast(getApplication(), getString(R.string.ko_setting_update_checking_fail, msg));
        }

        @Override
        public final void onCheckSuccess(boolean isNeedUpdate, UpdateInfo updateInfo) {
            // When an update is needed, the field is also cleared and AppInfo2 shows the update.
            // When the app is current, only a toast appears and the listener instance is kept for
            // reuse.
            if (isNeedUpdate) {
                UpdateChecker.getInstance().removeListener(updateCheckListener);
                SettingActivity.this.updateCheckListener = null;
                AppInfo2.getInstance().showUpdate(updateInfo);
            } else {
                ToastUtils.showToast(getApplication(), R.string.ko_setting_update_is_latest);
                UpdateChecker.getInstance().removeListener(updateCheckListener);
            }
            // The loading view is hidden after either outcome.
            hideShankLoading();
        }

        @Override
        public final void onDownloadFinish(String path) {
        }
    }
}
