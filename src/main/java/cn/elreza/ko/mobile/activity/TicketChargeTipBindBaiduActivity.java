/*
 * Prompts the user to link an AccountProxy.TYPE_BAIDU account, acting as its own LoginCallback for
 * AccountManager. The go button starts login(this, type, this). Any activity result is forwarded
 * to AccountManager.handleActivityResult with the same callback. onStatus and onLoggedOut both end
 * with a success toast, a bag refresh through BagManager.requestBag(0) and finish().
 * onAccountBound asks in a PromptDialog whether to bind using the returned bindResult string.
 * Login and bind failures only show a toast, leaving the screen open so the user can try again.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.AccountManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.proxy.AccountProxy;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.util.ToastUtils;

public class TicketChargeTipBindBaiduActivity extends KoCoreBaseActivity implements View.OnClickListener, AccountManager.LoginCallback {

    private static final Logger LOG = Logger.getLogger(TicketChargeTipBindBaiduActivity.class);

    /**
     * Opens this prompt with an explicit intent and no extras.
     */
    public static void clearInputMethodViews(Context context) {
        Intent intent = new Intent(context, TicketChargeTipBindBaiduActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ko_ticket_charge_tip_baidu_activity);
        initActionBar();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The close icon and the go button are the only views given a click listener here.
        View closeView = findViewById(R.id.ko_close_iv);
        View goView = findViewById(R.id.ko_ticket_charge_tip_baidu_go);
        closeView.setOnClickListener(this);
        goView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if(viewID == R.id.ko_close_iv) {
            // Closing goes through onBackPressed, so it behaves exactly like the back key.
            this.onBackPressed();
        }
        if(viewID == R.id.ko_ticket_charge_tip_baidu_go) {
            // The activity is passed both as the context for the login and as the callback that
            // receives its outcome.
            AccountManager.getInstance().login(this, AccountProxy.TYPE_BAIDU, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaching this activity is forwarded with the same callback, so a login flow
        // that returns through an activity result can still report back here.
        AccountManager.getInstance().handleActivityResult(this, requestCode, resultCode, data, this);
    }

    @Override
    public void onAccountChanged(int accountID) {
    }

    @Override
    public void onStatus(int loginType) {
        // On success the bag is re-requested before the screen closes.
        ToastUtils.showToast(TicketChargeTipBindBaiduActivity.this, "绑定成功!");
        BagManager.getInstance().requestBag(0);
        finish();
    }

    @Override
    public void onAccountBound(String bindResult) {
        // Skips the dialog once the activity is finishing, since its window may already be gone.
        if (!TicketChargeTipBindBaiduActivity.this.isFinishing()) {
            final PromptDialog dialog = new PromptDialog(this);
            dialog.setMessage(getResources().getString(R.string.ko_tip_show_dialog_sure_exit_msg));
            dialog.addConfirmButton(getResources().getString(R.string.ko_account_third_login), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Binds with the bindResult string received in onAccountBound; the outcome
                    // returns through this same LoginCallback.
                    AccountManager.getInstance().bindAccount(TicketChargeTipBindBaiduActivity.this, bindResult, TicketChargeTipBindBaiduActivity.this);
                    dialog.dismiss();
                }
            });
            // Cancel only dismisses the dialog; the prompt screen stays open.
            dialog.addCancelButton(getResources().getString(R.string.ko_account_guest_login), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.initView();
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onBindFailure(int loginType, String reason, int errorCode) {
        // Bind and login failures get different toasts, and neither one closes the screen.
        ToastUtils.showToast(this, "绑定失败!");
    }

    @Override
    public void onFailure(int loginType, String reason, int errorCode) {
        ToastUtils.showToast(this, "登录失败!");
    }

    @Override
    public void onLoggedOut(int currentLoginType) {
        // the account proxy reports a finished bind here (as to the login screen): confirmed as in onStatus
        onStatus(currentLoginType);
    }
}
