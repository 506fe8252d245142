/*
 * A tip screen that picks one of two layouts from the "type" intent extra. Type 0 shows the
 * account-binding prompt and starts logins. Any other value shows a sign-in tip with an option to
 * create a shortcut. The activity is also the AccountManager.LoginCallback for the logins it
 * starts, so results arriving through onStatus, onFailure, onLoggedOut and the bind dialog mostly
 * end by calling finish(). Activity results are forwarded to AccountManager, except request 1 with
 * result 1, and onDestroy dismisses any open bind dialog.
 */
package cn.elreza.ko.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.bag.BagManager;
import cn.elreza.ko.api.MissionManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.Flags;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.AccountManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.helper.ShortcutHelper;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;

public class TaskTipsActivity extends KoCoreBaseActivity implements AccountManager.LoginCallback {

	private static final Logger logger = Logger.getLogger(TaskTipsActivity.class);
    /**
     * Assigned only in the type 0 branch and stays null for the sign layout, which is why the
     * label handler checks it.
     */
    CheckBox shortcutCheckBox;
    private ImageView closeButton;
    /**
     * Starts true. It changes only through the checkbox listener, which is attached only when no
     * shortcut exists yet.
     */
    boolean needShortcut = true;

    /**
     * Created lazily in onAccountBound, reused on later calls, and released in onDestroy.
     */
    private PromptDialog promptDialog3;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Inherited flag, turned off right after the base class has been created.
        autoLoginEnabled = false;
        // A missing extra defaults to 0, which selects the account layout.
        int type = getIntent().getIntExtra("type", 0);
        super.initActionBar();
        if (type == 0) {
            //account
            SharedPreferenceUtils.setBoolean(this, String.valueOf(UserAccountManager.getAccountDirectory().getLoginUserId()), true);
            setContentView(R.layout.activity_bindbaidu_tips);
            Button bindBtn = (Button) findViewById(R.id.bindBt);
            shortcutCheckBox = (CheckBox) findViewById(R.id.is_need_craete_shortcut);
            bindBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Login starts only when the max count equals 2; for any other value the click
                    // does nothing.
                    if (2 == Flags.flagHolder.getMaxCount() || 2 == Flags.flagHolder.getMaxCount()) {
                        // Without a network, a toast is shown instead of starting the login.
                        if (!NetWorkManager.getInstance().hasNetwork()) {
                            ToastUtils.showToast(getApplication(),
                                    getResources().getString(R.string.ko_tip_no_net));
                        } else {
                            // Passes this activity as the callback, so the login outcome returns
                            // through onStatus, onFailure and the other callback methods below.
                            AccountManager.getInstance().login(
                                    TaskTipsActivity.this, Flags.flagHolder.getMaxCount(), TaskTipsActivity.this);
                        }
                    }
                }
            });
            // Tapping the label flips the checkbox, so the text behaves like part of the box.
            TextView createShortcutTxt = (TextView) findViewById(R.id.is_need_craete_shortcut_txt);
            createShortcutTxt.setOnClickListener(new SafeClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (shortcutCheckBox != null) {
                        shortcutCheckBox.setChecked(!shortcutCheckBox.isChecked());
                    }
                }

            });
        } else {
            setContentView(R.layout.activity_sign_tip);
            CheckBox shortCutCheck = (CheckBox) findViewById(R.id.if_NeedShortCut);
            Button signBtn = (Button) findViewById(R.id.sign_task_bt);
            LinearLayout shortcutLinearLayout = (LinearLayout) findViewById(R.id.shortcut_tip);
            ImageView windowSignImg = (ImageView) findViewById(R.id.activity_sign_tip_window_sign_img);
            ImageUtils.getInstance().showImageFromLazyRes("window_sign_img.png", windowSignImg);
            // When a shortcut named after the app already exists, the whole shortcut row is
            // hidden, no listener is attached, and needShortcut keeps its default of true.
            if(ShortcutHelper.hasShortcut(this,
                    getResources().getString(R.string.app_name))){
                shortcutLinearLayout.setVisibility(View.GONE);
            } else {
                shortCutCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            needShortcut = true;
                        } else {
                            needShortcut = false;
                        }
                    }
                });
            }
            signBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    boolean shortcutWanted = needShortcut;
                }
            });
        }

        // Looked up after either layout has been set, so both layouts must contain close_bt, or
        // the next line throws a NullPointerException.
        closeButton = (ImageView) findViewById(R.id.close_bt);
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        // Written on every creation, whichever layout was chosen.
        SharedPreferenceUtils.setInt(this, "HAS_TIP_CREATE_SHORTCUS", 1);
	}


    @Override
    public final void onStatus(int status) {
        // Only status 0 closes the screen; any other status leaves it open.
        if (status == 0) {
            finish();
        }
    }

    @Override
    public final void onFailure(int code, String description, int status) {
        // Any login failure closes the screen, whatever the code or status.
        finish();
    }

    /**
     * Bind failures, account changes and cancellations leave the screen as it is.
     */
    @Override
    public final void onBindFailure(int code, String description, int status) {

    }

    @Override
    public final void onAccountChanged(int status) {

    }

    @Override
    public final void onLoggedOut(int status) {
        // If a user is still logged in when this arrives, the bag and missions are refreshed
        // before the screen closes.
        if (UserAccountManager.getAccountDirectory().isLogin()) {
            BagManager.getInstance().requestBag(0);
            MissionManager.getInstance().reload();
        }
        finish();
    }

    @Override
    public final void onCancelled() {

    }

    @Override
    public final void onAccountBound(final String message) {
        // Skips the dialog once the activity is finishing, since showing a dialog on a window that
        // is going away fails.
        if (!isFinishing()) {
            if (promptDialog3 == null) {
                promptDialog3 = new PromptDialog(this);
            }
            promptDialog3.setMessage(getResources().getString(R.string.ko_tip_show_dialog_sure_exit_msg));
            // Confirming binds the account with the message received by this callback, again using
            // this activity as the callback.
            promptDialog3.addConfirmButton(getResources().getString(R.string.ko_account_third_login),
                    new SafeClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            AccountManager.getInstance().bindAccount(
                                    TaskTipsActivity.this, message, TaskTipsActivity.this);
                        }
                    }
            );
            // Declining just closes the screen without binding.
            promptDialog3.addCancelButton(getResources().getString(R.string.ko_account_guest_login),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }
            );
            // Returning false leaves every key, including back, to the dialog's default handling.
            promptDialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            promptDialog3.show();
            promptDialog3.initView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with result 1 closes the screen directly. Every other result goes to
        // AccountManager, which may report back through the callback methods above.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        } else {
            AccountManager.getInstance().handleActivityResult(
                    this, requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed only if it is still showing. The reference is then cleared in
        // all cases, so nothing points to the dialog after destruction.
        if (promptDialog3 != null && promptDialog3.isShowing()) {
            promptDialog3.dismiss();
            promptDialog3.cancel();
        }
        promptDialog3 = null;
        super.onDestroy();
    }
}
