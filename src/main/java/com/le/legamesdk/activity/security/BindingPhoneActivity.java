/*
 * Binds a phone number to the user named in the intent: the user requests an SMS verify code,
 * enters it or has it filled in, and submits. The verify button sends the code request and starts
 * the countdown codeUtil. The countdown's start callback disables the button and starts
 * codeReceiver, each tick shows the remaining time, and its end callback enables the button again
 * and stops the receiver. On a successful binding the screen finishes; when IS_HAS_NEXT was true
 * it first opens SetPasswordActivity with the phone and user id. onDestroy closes the countdown
 * and stops the receiver.
 */
package com.le.legamesdk.activity.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.le.legamesdk.utils.LePhoneManagerUtil;
import com.le.legamesdk.utils.VerifyCodeRequestUtil;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.le.tools.utils.LeVerifyCodeReceiver;
import com.le.tools.utils.LeVerifyCodeTimerUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

public class BindingPhoneActivity extends Activity {
    /**
     * Boolean extra; when absent it defaults to false, so the button shows the finish label and
     * the password step is skipped.
     */
    public static final String IS_HAS_NEXT = "IS_HAS_NEXT";
    private Context context;
    private boolean isHasNext;
    /**
     * Created once with the activity; initView replaces its listener on every run.
     */
    private LeVerifyCodeTimerUtil codeUtil = new LeVerifyCodeTimerUtil();
    /**
     * Started and stopped only by the countdown callbacks; those run after a click, so initView
     * has already created it.
     */
    private LeVerifyCodeReceiver codeReceiver;
    /**
     * Replaced in onCreate by the USER_ID extra, which is null when the extra is missing.
     */
    private String userId = "";
    /**
     * Kept as a field because the code receiver's listener, created only once, writes to whatever
     * this field holds.
     */
    private EditText verifyCodeEditText;
    private LeLogUtil log = LeLogUtil.getInstance("BindingPhoneActivity");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(ResourceUtil.getLayoutResource(this,
                "activity_binding_phone"));
        this.context = this;
        Intent intent = getIntent();
        this.isHasNext = intent.getBooleanExtra(IS_HAS_NEXT, false);
        this.userId = intent.getStringExtra("USER_ID");
        log.i("---onCreate---isHasNext = " + isHasNext + " userId = " + userId);
        initView();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initView();
    }

    /**
     * Called again on configuration change, so every listener is re-attached; the code receiver
     * is created only on the first call.
     */
    private void initView() {
        LeMainViewParent leMainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this,
                "le_main_view_parent"));
        leMainViewParent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this,
                "le_main_view_action_bar"));
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onBack() {
                // Back finishes only this screen through the activity manager; close goes through
                // closeAllActivity instead.
                LeActivityManager.finishActivity(BindingPhoneActivity.this);
            }

            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(BindingPhoneActivity.this);
            }
        });
        final EditText phoneEditText = (EditText) findViewById(ResourceUtil.getIdResource(this.context, "le_binding_phone_phone_edit"));
        this.verifyCodeEditText = (EditText) findViewById(ResourceUtil.getIdResource(this.context, "le_binding_phone_verify_code_edit"));
        final Button verifyButton = (Button) findViewById(ResourceUtil.getIdResource(this.context, "le_binding_phone_verify_code_btn"));
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEditText.getText().toString();
                // An empty phone only shows a toast, and the countdown is not started.
                if (!TextUtils.isEmpty(phone)) {
                    //去获取验证码
                    getVerifyCode(phone, VerifyCodeRequestUtil.VerifyCodeType.bindingPhone);
                    // The countdown starts as soon as the request is sent, not when it succeeds;
                    // the request's onError stops it.
                    codeUtil.start();
                } else {
                    Toast.makeText(
                            BindingPhoneActivity.this.context,
                            BindingPhoneActivity.this.getResources().getString(ResourceUtil.getStringResource(BindingPhoneActivity.this.context, "le_sdk_phone_is_not_none")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        codeUtil.setVerifyCodeListener(new LeVerifyCodeTimerUtil.VerifyCodeListener() {
            @Override
            public void onVerifyEnd() {
                verifyButton.setEnabled(true);
                codeReceiver.stop();
                Resources resources = BindingPhoneActivity.this.context.getResources();
                verifyButton.setText(resources.getString(ResourceUtil.getStringResource(BindingPhoneActivity.this.context, "title_activity_binding_phone_verify_code")));
            }

            @Override
            public void onVerifyStart() {
                verifyButton.setEnabled(false);
                codeReceiver.start();
            }

            @Override
            public void onVerifying(String temp) {
                // E.g. a resend label "Resend" with a tick value "45" shows "Resend(45)".
                String contentText = getResources().getString(ResourceUtil.getStringResource(BindingPhoneActivity.this.context, "le_sdk_resend"));
                verifyButton.setText(String.format("%s(%s)", contentText, temp));
            }
        });
        Button nextButton = (Button) findViewById(ResourceUtil.getIdResource(this.context, "le_binding_phone_next_button"));
        // Passes a string resource id, chosen by isHasNext, to setText.
        nextButton.setText(
                ResourceUtil.getStringResource(context, isHasNext ? "le_sdk_next_content" : "le_sdk_finish_content")
        );
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneEditText.getText().toString();
                String code = verifyCodeEditText.getText().toString();
                // Both fields are checked inside bindingPhone, not here.
                bindingPhone(phoneNumber, code);
            }
        });
        // Prevents a configuration change from creating and registering a second receiver.
        if (this.codeReceiver != null) {
            return;
        }
        this.codeReceiver = new LeVerifyCodeReceiver(this.context);
        this.codeReceiver.addListener(new LeVerifyCodeReceiver.VerifyCodeReceiverListener() {
            @Override
            public void onGetVerifyCode(String code) {
                // Empty codes are ignored; the cursor is moved to the end of the filled code.
                if (!TextUtils.isEmpty(code)) {
                    verifyCodeEditText.setText(code);
                    verifyCodeEditText.setSelection(verifyCodeEditText.getText().length());
                }
            }
        });
    }

    //绑定电话号码
    private void bindingPhone(final String phoneNumber, final String code) {
        // The phone is checked before the code, so at most one toast is shown per click.
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(
                    context,
                    getResources().getString(
                            ResourceUtil.getStringResource(context, "le_sdk_phone_is_not_none")),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(
                    context,
                    getResources().getString(
                            ResourceUtil.getStringResource(context, "le_sdk_verify_code_is_not_none")),
                    Toast.LENGTH_SHORT).show();
        } else {
            LePhoneManagerUtil util = new LePhoneManagerUtil(this.context);
            util.setLePhoneManagerListener(new LePhoneManagerUtil.LePhoneManagerListener() {
                @Override
                public void onSuccess(String desc) {
                    // Carries the bound phone and user id on to the password screen.
                    if (isHasNext) {
                        Intent intent = new Intent(context, SetPasswordActivity.class);
                        intent.putExtra("BOUND_PHONE", phoneNumber);
                        intent.putExtra("USER_ID", userId);
                        LeActivityManager.startActivity(BindingPhoneActivity.this, intent);
                    }
                    // Finishes on every success, including after starting the next screen.
                    LeActivityManager.finishActivity(BindingPhoneActivity.this);
                }

                @Override
                public void onError(String errorDesc) {
                    // On error the screen stays open so the user can retry.
                    Toast.makeText(context, errorDesc, Toast.LENGTH_SHORT).show();
                }
            });
            util.bindingPhone(phoneNumber, code, this.userId);
        }
    }

    //获取验证码
    private void getVerifyCode(final String phoneNumber, final VerifyCodeRequestUtil.VerifyCodeType verifyCodeType) {
        VerifyCodeRequestUtil requestUtil = new VerifyCodeRequestUtil(this.context);
        // The type is sent as its enum position in text form, so reordering VerifyCodeType changes
        // the value sent.
        requestUtil.getVerifyCode(phoneNumber, String.valueOf(verifyCodeType.ordinal()),
                this.userId, new VerifyCodeRequestUtil.VerifyCodeRequestListener() {
                    @Override
                    public void onSuccess(String desc) {

                    }

                    @Override
                    public void onError(String errorDesc) {
                        if (errorDesc != null) {
                            Toast.makeText(context, errorDesc, Toast.LENGTH_LONG).show();
                        }
                        // Stops the countdown the click started.
                        if (codeUtil != null) {
                            codeUtil.stop();
                        }
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the countdown and stops the code receiver; codeReceiver is null only if initView
        // never reached the point where it is created.
        if (this.codeUtil != null) {
            this.codeUtil.close();
        }
        if (this.codeReceiver != null) {
            this.codeReceiver.stop();
        }
    }
}
