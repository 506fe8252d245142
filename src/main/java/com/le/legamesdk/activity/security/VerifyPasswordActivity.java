/*
 * Asks for a six-character pay password in a grid entry view. Once the password is accepted for
 * the bound phone, it opens SetPasswordActivity with the same phone and user id and finishes
 * itself. onCreate reads both values from the intent and calls initView. initView enables the next
 * button only for a full entry and sends the password through
 * LePhoneManagerUtil.checkLePayPassword. The listener set on that util receives the outcome.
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
import android.widget.Toast;

import com.le.legamesdk.utils.LePhoneManagerUtil;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.legamesdk.widget.password.GridPasswordView;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 校验密码界面
 *
 */
public class VerifyPasswordActivity extends Activity {

	/*手机号*/
	public static final String BOUND_PHONE = "BOUND_PHONE";
	/*userId*/
	private String userId = "";
	/*手机号*/
	private String boundPhone = "";
	/*上下文*/
	private Context context;
	/*Log类*/
	private LeLogUtil log = LeLogUtil.getInstance("VerifyPasswordActivity");
	
	/**
	 * 初始化布局
	 */
	private void initView(){
		// 窗口大小
		LeMainViewParent leParentView = (LeMainViewParent)findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
		leParentView.refreshView();
		
		// 顶部栏
		LeMainViewActionBar actionBar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
		actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
			
			@Override
			public void onBack() {
				// A plain finish() with no result code, unlike the cancel result returned by
				// VerifyBoundPhoneActivity.
				finish();
			}
			
			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(VerifyPasswordActivity.this);
			}
		});

		// Each initView call, including after a configuration change, creates a new util and
		// attaches a new listener to it.
		final LePhoneManagerUtil phoneManagerUtil = new LePhoneManagerUtil(context);
		// 密码编辑框
		final GridPasswordView passwordView = (GridPasswordView) findViewById(ResourceUtil.getIdResource(context, "grid_password_view"));
		// 完成按钮
		final Button nextButton = (Button)findViewById(ResourceUtil.getIdResource(context, "le_verify_password_next_button"));
		passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			
			@Override
			public void onTextChanged(String psw) {
				// Five characters leave the button disabled, and exactly six enable it.
				nextButton.setEnabled(psw.length() == 6);
			}
			
			@Override
			public void onInputFinish(String psw) {
				// Finishing input enables the button without checking the length again.
				nextButton.setEnabled(true);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone is checked before the password. A missing extra makes boundPhone null,
				// which isEmpty also treats as invalid.
				if (TextUtils.isEmpty(boundPhone)) {
					Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_invalid")), Toast.LENGTH_SHORT).show();
				} else {
					String lePayPassword = passwordView.getPassWord();
					if (TextUtils.isEmpty(lePayPassword)) {
						Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_pay_password_is_not_none")), Toast.LENGTH_SHORT).show();
					} else {
						// No result is returned here. The outcome arrives through the listener set
						// just below, which is attached before any click can happen.
						phoneManagerUtil.checkLePayPassword(boundPhone, lePayPassword, userId);
					}
				}
			}
		});
		
		phoneManagerUtil.setLePhoneManagerListener(new LePhoneManagerUtil.LePhoneManagerListener() {
			
			@Override
			public void onSuccess(String data) {
				// Passes the phone and user id under the same keys that onCreate here reads,
				// BOUND_PHONE and the literal "USER_ID".
				Intent intent = new Intent(context, SetPasswordActivity.class);
				intent.putExtra(VerifyPasswordActivity.BOUND_PHONE, boundPhone);
				intent.putExtra("USER_ID", userId);
				LeActivityManager.startActivity(VerifyPasswordActivity.this, intent);
				// Finishes this screen only after the next one has been started.
				LeActivityManager.finishActivity(VerifyPasswordActivity.this);
			}
			
			@Override
			public void onError(String error) {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-runs the view setup so the refreshed layout gets fresh listeners.
		initView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getLayoutResource(this, "activity_verify_password"));

		context = this;

		Intent intent = getIntent();
		// A missing extra replaces the "" default with null. The click handler's isEmpty check
		// covers that case.
		boundPhone = intent.getStringExtra(BOUND_PHONE);
		userId = intent.getStringExtra("USER_ID");

		log.i("---onCreate---boundPhone = " + boundPhone + " userId = " + userId);
		
		initView();
	}
}
