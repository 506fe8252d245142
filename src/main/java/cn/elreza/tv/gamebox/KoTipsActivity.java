/*
 * Presents a full-window account prompt whose text and buttons depend on the integer tipType
 * extra, which is 0 when absent, and sends button presses to the account login paths. The confirm
 * button picks between loginWithBaidu, autoLogin2 and the third-party login screen. It decides by
 * tipType, the current login state and Flags.FlagHolder.getMaxCount(). The cancel button clears
 * the stored account id and logs in as guest. As the AccountManager.LoginCallback, the activity
 * binds a reported account after a short delay, and in onLoggedOut it reloads bag, mission and
 * stats data before closing.
 */
package cn.elreza.tv.gamebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.AccountManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.proxy.AccountProxy;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.extras.DebugFlags;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;

/**
 * 百度账号切换提示
 *
 */
public class KoTipsActivity extends KoCoreBaseActivity implements View.OnClickListener, AccountManager.LoginCallback {

    private static final Logger LOGGER = Logger.getLogger(KoTipsActivity.class);

    private Button cancelButton;
    private Button confirmButton;
    private TextView messageText;
    private TextView titleText;
    /**
     * Read from the launching intent in onCreate; 0, 1, 2 and 3 each pick a layout, and any other
     * value is shown the same way as 1.
     */
    private int tipType = 0;

    /**
     * Always opens the prompt with tipType 1.
     */
    public static void launch(Activity activity){
        Intent intent = new Intent(activity, KoTipsActivity.class);
        intent.putExtra("tipType", 1);
        activity.startActivity(intent);
    }

    /**
     * Opens the third-party login screen and closes this dialog.
     */
    private void openThirdPartyLogin() {
        Intent intent = new Intent();
        // The target screen is named by a class string inside this app's package, so it is
        // resolved only when the intent is started.
        intent.setClassName(getApplicationContext().getPackageName(),
                "cn.elreza.ko.mobile.activity.KoThirdLoginActivity");
        intent.putExtra("start_from", 3);
        intent.setAction(getPackageName());
        // Finishing right after starting the login screen means this prompt is not left beneath
        // it.
        startActivity(intent);
        finish();
    }

    private void loginWithBaidu(){
        // Without a network only a toast is shown and no login starts; the activity is passed both
        // as the context and as the callback for the result.
        if(!NetWorkManager.getInstance().hasNetwork()){
            ToastUtils.showToast(this.getApplication(), this.getResources().getString(R.string.ko_tip_no_net));
        }else{
            AccountManager.getInstance().login(this, AccountProxy.TYPE_BAIDU, this);
        }
    }

    /**
     * The status, failure, bind-failure, account-changed and cancelled callbacks do nothing, so
     * after such an event the prompt stays as it was.
     */
    @Override
    public final void onStatus(int status) {

    }

    @Override
    public final void onFailure(int errorCode, String errorMessage, int accountType) {
    }

    @Override
    public final void onAccountBound(final String accountName) {
        // Posting through messageText runs the bind on the UI thread 200 ms later; messageText is
        // set in onCreate, so this relies on onCreate having run.
        messageText.postDelayed(new Runnable() {
            @Override
            public final void run() {
                KoTipsActivity.this.showShankLoading(false, "账号登录中...");

                AccountManager.getInstance().bindAccount(KoTipsActivity.this, accountName, KoTipsActivity.this);
            }
        }, 200);
    }

    @Override
    public final void onAccountChanged(int accountType) {

    }

    @Override
    public final void onBindFailure(int errorCode, String errorMessage, int accountType) {
    }

    /**
     * On this callback the bag is requested and set up again for the current login user id,
     * missions reload and the login is reported to stats; then the loading view is hidden and the
     * prompt closes.
     */
    @Override
    public final void onLoggedOut(int errorCode) {
        BagManager.getInstance().requestBag(0);
        MissionManager.getInstance().reload();
        int userId = UserAccountManager.getAccountDirectory().getLoginUserId();
        BagManager.getInstance().init(this,userId);

        StatsReporter.init();
        StatsReporter.reportLogin(userId);

        super.hideShankLoading();
        finish();
    }

    /**
     * Set to 1 when autoLogin2 starts a login from a stored account id.
     */
    private int pendingLogin = 0;

    @Override
    protected final void autoLogin2() {
        String spKey = "baidu_account_uuid";
        // The empty default makes a missing key behave like no stored account.
        String historyBaiduUuid = SharedPreferenceUtils.getString(this.getApplicationContext(), spKey, "");
        // With a stored id the login goes through loginWithBaidu and the prompt stays open for the
        // callbacks; otherwise the base auto-login runs and the prompt closes at once.
        if(!TextUtils.isEmpty(historyBaiduUuid)){
            pendingLogin = 1;
            loginWithBaidu();
        }else{
            super.autoLogin2();
            finish();
        }
    }

    @Override
    public final void onCancelled() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.d("requestCode:" + requestCode + ";resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry extras go to AccountManager with this activity as callback; all
        // others are only logged.
        if (data != null && data.getExtras() != null) {
            AccountManager.getInstance().handleActivityResult(this, requestCode, resultCode, data, this);
        } else {
            LOGGER.e("onActivityResult error" + resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass is never called, so back does not close this prompt by itself. It acts
        // only when getMaxCount() is 2: tipType 0 retries autoLogin2, and any other tipType clears
        // the stored id and logs in the guest account.
        if(2 == Flags.FlagHolder.getMaxCount()){
           if(tipType == 0)
           {
               autoLogin2();
           }
           else
           {
               String spKey = "baidu_account_uuid";
                SharedPreferenceUtils.setString(this.getApplicationContext(), spKey, "");
               UserAccountManager.getAccountDirectory().loginGuestAccount(null);
           }
        }
    }

    @Override
    public void onClick(View v) {
        // The network check comes first, so with no connection neither button does anything but
        // show a toast.
        if(!NetWorkManager.getInstance().hasNetwork()){
            ToastUtils.showToast(this.getApplication(), this.getResources().getString(R.string.ko_tip_no_net));
            return;
        }
        if(v == cancelButton) {
            String spKey = "baidu_account_uuid";
            // Clearing the stored id before the guest login stops a later autoLogin2 from retrying
            // the old account.
            SharedPreferenceUtils.setString(this.getApplicationContext(), spKey, "");
            AccountManager.getInstance().login(this, AccountProxy.TYPE_GUEST, this);
        }
        else if(v == confirmButton)
        {
            LOGGER.d("KoMobileArenaConfig.AccountConfig.getDefaultAccountType():" + Flags.FlagHolder.getCounter());

            // Example: tipType 3 with getMaxCount() 8 goes straight to third-party login, whatever
            // the login state.
            if(tipType == 3 && 8 == Flags.FlagHolder.getMaxCount())
            {
                openThirdPartyLogin();
            }
            else
            {
                // With tipType 0, a user who is already logged in only gets the success toast, and
                // the prompt closes.
                if(tipType == 0 && UserAccountManager.getAccountDirectory().isLogin())
                {
                    ToastUtils.showToast(this.getApplication(), this.getResources().getString(R.string.ko_weixin_login_success));
                    finish();
                    return;
                }
                int maxCount = Flags.FlagHolder.getMaxCount();
                // Trace: when not logged in and maxCount is 2, tipType 0 runs autoLogin2 and any
                // other tipType runs loginWithBaidu; when logged in and maxCount is 2,
                // loginWithBaidu runs; any other maxCount opens third-party login.
                if(!UserAccountManager.getAccountDirectory().isLogin()){
                    if(2 == maxCount){
                        if(tipType == 0)
                        {
                            autoLogin2();
                        }
                        else
                        {
                            loginWithBaidu();
                        }
                    }

                    else{
                        openThirdPartyLogin();
                    }
                }else{
                    if(2 == maxCount){
                        loginWithBaidu();
                    }
                    else {
                        openThirdPartyLogin();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // DebugFlags is switched off before the base onCreate runs.
        DebugFlags.enabled = false;
        super.onCreate(savedInstanceState);
        this.autoLoginEnabled = false;
        setContentView(R.layout.ko_tips_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        tipType = getIntent().getIntExtra("tipType",0);
        String tips = getString(R.string.ko_account_re_login_tip);

        confirmButton = (Button)findViewById(R.id.prompt_dialog_bt_confirm);
        cancelButton = (Button)findViewById(R.id.prompt_dialog_bt_cancel);

        // tipType 0 shows only a retry button.
        if(tipType == 0)
        {
            cancelButton.setVisibility(View.GONE);
            confirmButton.setText(R.string.ko_retry_login);
            confirmButton.setOnClickListener(this);
        }
        else if(tipType == 2)
        {
            // tipType 2 shows both buttons: confirm leads to third-party login and cancel to guest
            // login.
            cancelButton.setVisibility(View.VISIBLE);
            tips = getString(R.string.ko_tip_show_baidu_account_changed_dialog_msg);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            confirmButton.setText(R.string.ko_account_third_login);
            cancelButton.setText(R.string.ko_account_guest_login);
        }
        else if(tipType == 1)
        {
            tips = getString(R.string.ko_race_account_conflict);
            // For tipType 1, both buttons show only when isState5() or isState2() holds; otherwise
            // only the retry button shows.
            if(Flags.State.isState5() || Flags.State.isState2())
            {
                cancelButton.setOnClickListener(this);
                confirmButton.setOnClickListener(this);
                confirmButton.setText(R.string.ko_account_third_login);
                cancelButton.setText(R.string.ko_account_guest_login);
            }
            else{
                cancelButton.setVisibility(View.GONE);
                confirmButton.setText(R.string.ko_retry_login);
                confirmButton.setOnClickListener(this);
            }
        }
        else if(tipType == 3)
        {
            // tipType 3 hides cancel even though it gets a listener, so only confirm can be
            // pressed.
            tips = getString(R.string.ko_third_account_has_change);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            confirmButton.setText(R.string.ko_account_change_account);
            cancelButton.setVisibility(View.GONE);
        }
        else
        {
            // Unknown tipType values get exactly the tipType 1 behaviour.
            tips = getString(R.string.ko_race_account_conflict);
            if(Flags.State.isState5() || Flags.State.isState2())
            {
                cancelButton.setOnClickListener(this);
                confirmButton.setOnClickListener(this);
                confirmButton.setText(R.string.ko_account_third_login);
                cancelButton.setText(R.string.ko_account_guest_login);
            }
            else{
                cancelButton.setVisibility(View.GONE);
                confirmButton.setText(R.string.ko_retry_login);
                confirmButton.setOnClickListener(this);
            }
        }

        // Looked up after the buttons; onAccountBound later posts its delayed bind through this
        // view.
        messageText = (TextView)findViewById(R.id.prompt_dialog_tv_message);
        titleText = (TextView)findViewById(R.id.prompt_dialog_tv_title);
        messageText.setText(tips);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
