/*
 * Shows the bound phone number, lets the user request a verification code for it and submit that
 * code, and finishes with a result code telling the caller whether the check was cancelled or
 * succeeded. onCreate reads the phone, verify type and user id from the launching intent, and
 * initView wires the action bar, both buttons, the countdown timer and the code receiver.
 * Requesting a code starts codeUtil. Its start and end callbacks start and stop codeReceiver,
 * which copies an incoming code into the edit field. A failed request stops the countdown, and
 * onDestroy closes the timer and stops the receiver.
 */
package com.le.legamesdk.activity.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.utils.VerifyCodeRequestUtil;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.le.tools.utils.LeVerifyCodeReceiver;
import com.le.tools.utils.LeVerifyCodeTimerUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 验证绑定手机界面
 *
 */
public class VerifyBoundPhoneActivity extends Activity {

	/*绑定手机*/
	public static final String BOUND_PHONE = "BOUND_PHONE";
	/*校验类型*/
	public static final String VERIFY_TYPE = "VERIFY_TYPE";
	/*取消*/
	public static final int RESULT_CODE_VERIFY_CANCEL = 1000;
	/*成功*/
	public static final int RESULT_CODE_VERIFY_SUCCESS = 1001;
	/*失败*/
	public static final int RESULT_CODE_VERIFY_ERROR = 1002;
	
	/*验证码监听广播*/
	private LeVerifyCodeReceiver codeReceiver;
	/*验证码倒计时*/
	private LeVerifyCodeTimerUtil codeUtil = new LeVerifyCodeTimerUtil();
	/*绑定手机*/
	private String boundPhone;
	/*类型*/
	private int type;
	/*userID*/
	private String userId = "";
	/*Log类*/
	private LeLogUtil log = LeLogUtil.getInstance("VerifyBoundPhoneActivity");
	/*上下文*/
	private Context context;
	/*是否绑定*/
	private boolean isHasBoundPhone;

	/**
	 * 校验验证码
	 */
	private void checkPhoneVerifyCode(String boundPhone, String verifyCode, int type){
		// The verify type is sent as its decimal string, so type 2 becomes "2". On success the
		// screen finishes with RESULT_CODE_VERIFY_SUCCESS and no data. On error only a toast
		// appears, so the user stays here and can retry.
		new VerifyCodeRequestUtil(context).checkPhoneVerifyCode(boundPhone, verifyCode, type + "", userId,
				new VerifyCodeRequestUtil.VerifyCodeRequestListener() {
					@Override
					public void onSuccess(String result) {
						LeActivityManager.finishActivityResult(VerifyBoundPhoneActivity.this, RESULT_CODE_VERIFY_SUCCESS, null);
					}

					@Override
					public void onError(String error) {
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * 发送验证码
	 */
	private void getVerifyCode(String boundPhone, int type){
		// Runs right after codeUtil.start(), so the countdown is already running while this
		// request is in flight.
		new VerifyCodeRequestUtil(context).getVerifyCode(boundPhone, type + "", userId,
				new VerifyCodeRequestUtil.VerifyCodeRequestListener() {
					@Override
					public void onSuccess(String result) {
						// 不做处理
					}

					@Override
					public void onError(String error) {
						// A null error text skips the toast, but the countdown is still stopped,
						// so the resend button does not wait out a timer for a code the request
						// did not report as sent.
						if (error != null) {
							Toast.makeText(context, error, Toast.LENGTH_LONG).show();
						}
						if (codeUtil != null) {
							codeUtil.stop();
						}
					}
				});
	}
	
	/**
	 * 初始化布局
	 */
	private void initView(){
		// 窗口大小
		LeMainViewParent leParentView = (LeMainViewParent)findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
		// Also runs again after every configuration change, because onConfigurationChanged calls
		// initView.
		leParentView.refreshView();
		
		// 顶部栏
		LeMainViewActionBar actionBar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
		// Back finishes only this screen with the cancel result, while close asks
		// LeActivityManager to close all activities.
		actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {

			@Override
			public void onBack() {
				LeActivityManager.finishActivityResult(VerifyBoundPhoneActivity.this, RESULT_CODE_VERIFY_CANCEL, null);
			}

			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(VerifyBoundPhoneActivity.this);
			}
		});

		// 绑定手机号
		final TextView unbindPhoneTextView = (TextView)findViewById(ResourceUtil.getIdResource(context, "le_unbind_phone_phone_text"));
		// 状态信息
		final TextView verifyInfo = (TextView)findViewById(ResourceUtil.getIdResource(context, "le_unbind_verify_info"));
		// 验证码
		final EditText verifyCodeEditText = (EditText)findViewById(ResourceUtil.getIdResource(context, "le_unbind_phone_verify_code_edit"));
		// 完成按钮
		Button unbindPhoneEndButton = (Button)findViewById(ResourceUtil.getIdResource(context, "le_unbind_phone_next_button"));
		unbindPhoneEndButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isHasBoundPhone is fixed once in onCreate. The click then still requires a
				// non-empty code, plus a non-empty boundPhone, before sending the check.
				if (isHasBoundPhone) {
					String verifyCode = verifyCodeEditText.getText().toString();
					if (!TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(boundPhone)) {
						checkPhoneVerifyCode(boundPhone, verifyCode, type);
					} else {
						Toast.makeText(context, getString(ResourceUtil.getStringResource(context, "le_sdk_verify_code_is_not_none")), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_not_none")), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Without a bound phone the text view keeps its layout text, and both buttons only show
		// the phone-missing toast.
		if (isHasBoundPhone) {
			unbindPhoneTextView.setText(boundPhone);
		}
		
		// 验证码按钮
		final Button unbindPhoneVerifyCodeButton = (Button)findViewById(ResourceUtil.getIdResource(context, "le_unbind_phone_verify_code_btn"));
		unbindPhoneVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isHasBoundPhone) {
					codeUtil.start();
					// The number is read back from the text view, which holds boundPhone whenever
					// this branch is reached.
					getVerifyCode(unbindPhoneTextView.getText().toString(), type);
				} else {
					Toast.makeText(context, getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_not_none")), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		codeUtil.setVerifyCodeListener(new LeVerifyCodeTimerUtil.VerifyCodeListener() {

			@Override
			public void onVerifyStart() {
				// codeReceiver has no null check here. It is assigned at the end of the first
				// initView call, and this callback only follows a button click made after that.
				codeReceiver.start();
				verifyInfo.setText(context.getResources().getString(ResourceUtil.getStringResource(context, "le_verify_info_start")));
				unbindPhoneVerifyCodeButton.setEnabled(false);
			}

			@Override
			public void onVerifying(String timer) {
				String title = getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_resend"));
				// With the resend title T and timer "59", the button reads "T(59)".
				unbindPhoneVerifyCodeButton.setText(String.format("%s(%s)", title, timer));
			}

			@Override
			public void onVerifyEnd() {
				codeReceiver.stop();
				unbindPhoneVerifyCodeButton.setEnabled(true);
				verifyInfo.setText(context.getResources().getString(ResourceUtil.getStringResource(context, "le_verify_info_end")));
				unbindPhoneVerifyCodeButton.setText(context.getResources().getString(ResourceUtil.getStringResource(context, "title_activity_binding_phone_verify_code")));
			}
		});
		
		// On a repeat call from onConfigurationChanged the receiver already exists and keeps its
		// first listener. Returning here avoids creating and registering a second receiver.
		if (codeReceiver != null) {
			return;
		}
		codeReceiver = new LeVerifyCodeReceiver(context);
		codeReceiver.addListener(new LeVerifyCodeReceiver.VerifyCodeReceiverListener() {

			@Override
			public void onGetVerifyCode(String verifyCode) {
				if (!TextUtils.isEmpty(verifyCode)) {
					verifyCodeEditText.setText(verifyCode);
					// Moves the cursor to the end of the filled-in code.
					verifyCodeEditText.setSelection(verifyCodeEditText.getText().length());
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The hardware back key gives the same cancel result as the action bar's back.
		LeActivityManager.finishActivityResult(this, RESULT_CODE_VERIFY_CANCEL, null);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The activity is not recreated on a configuration change, so the layout is refreshed here
		// and every listener is attached again; the existing codeReceiver is kept.
		initView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getLayoutResource(this, "activity_verify_bound_phone"));
		
		context = this;
		
		Intent intent = getIntent();
		boundPhone = intent.getStringExtra(BOUND_PHONE);
		type = intent.getIntExtra(VERIFY_TYPE, 0);
		// If the extra is missing, userId becomes null instead of its "" default, and it is passed
		// as is to both requests.
		userId = intent.getStringExtra("USER_ID");
		
		log.i("---onCreate---boundPhone = " + boundPhone + " type = " + type + " userId = " + userId);
		
		// A missing or empty phone extra gives false, which disables both the send and the verify
		// actions.
		isHasBoundPhone = !TextUtils.isEmpty(boundPhone);
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the countdown and the receiver when the screen is destroyed, also when it
		// finishes after a successful check.
		if (codeUtil != null) {
			codeUtil.close();
		}
		if (codeReceiver != null) {
			codeReceiver.stop();
		}
	}
}
