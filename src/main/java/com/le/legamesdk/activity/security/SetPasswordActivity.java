/*
 * Lets the user enter a six-digit pay password and send it for the phone in the BOUND_PHONE extra
 * and the user in "USER_ID". initView sets up the input grid and the next button, and registers a
 * LePhoneManagerUtil listener for the server reply. On success it shows a message and closes the
 * screen; on error it shows the message it receives. A configuration change runs initView again,
 * which replaces the helper and the listeners.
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
 * 设置密码
 */
public class SetPasswordActivity extends Activity {
	
	/**
	 * Intent extra key for the bound phone; LePaySafeActivity uses this constant when it starts
	 * this screen.
	 */
	public static final String BOUND_PHONE = "BOUND_PHONE";

	private String mBoundPhone; // 绑定手机号
	
	private LeLogUtil mLog;
	
	private Context mContext;
	private String mUserId; // 用户userId
	
	public SetPasswordActivity() {
		mLog = LeLogUtil.getInstance("SetPasswordActivity");
		// These defaults are replaced in onCreate by getStringExtra, which returns null if the
		// extra is absent; the later TextUtils.isEmpty check covers both cases.
		mBoundPhone = "";
		mUserId = "";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.initView();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getLayoutResource(this, "activity_set_password"));
        
        mContext = this;
        Intent intent = this.getIntent();
        mBoundPhone = intent.getStringExtra(BOUND_PHONE);
        mUserId = intent.getStringExtra("USER_ID");
        
        mLog.i("---onCreate---boundPhone = " + mBoundPhone + " userId = " + mUserId);
        
        this.initView();
    }

	private void initView() {
		LeMainViewParent mainView = (LeMainViewParent) this.findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
		mainView.refreshView();
		
		LeMainViewActionBar actionBar = (LeMainViewActionBar) this.findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
		actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
					@Override
					public void onClose() {
						LeActivityManager.closeAllActivity(SetPasswordActivity.this);
					}
					
					@Override
					public void onBack() {
						LeActivityManager.finishActivity(SetPasswordActivity.this);
					}
				});
		
		// 网络
		final LePhoneManagerUtil phoneManagerUtil = new LePhoneManagerUtil(this.mContext);
		// 下一步
		final Button nextButton = (Button) this.findViewById(ResourceUtil.getIdResource(mContext, "le_set_password_next_button"));
		// 设置密码输入框
		final GridPasswordView gridPasswordView = (GridPasswordView) this.findViewById(ResourceUtil.getIdResource(mContext, "grid_password_view"));
		gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String text) {
				// The button is enabled only at exactly six characters, so deleting a digit
				// disables it again.
				nextButton.setEnabled(text.length() == 6);
			}
			
			@Override
			public void onInputFinish(String text) {
				nextButton.setEnabled(true);
			}
		});
		
		// 下一步点击事件
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone check runs first. Without a bound phone the request is never sent,
				// even if a password has been entered.
				if (TextUtils.isEmpty(mBoundPhone)) {
					String errorMessage = getResources().getString(ResourceUtil.getStringResource(mContext, "le_sdk_phone_is_invalid"));
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
					return ;
				}
				
				String password = gridPasswordView.getPassWord();
				if (TextUtils.isEmpty(password)) {
					String errorMessage = getResources().getString(ResourceUtil.getStringResource(mContext, "le_sdk_pay_password_is_not_none"));
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
					return ;
				} else {
					// The result arrives later through the listener registered below. That
					// listener is in place before any click can happen, because both are set
					// inside initView.
					phoneManagerUtil.setLePayPassword(mBoundPhone, password, mUserId);
				}
			}
		});
		
		// 设置网络监听， 与接口回调
		phoneManagerUtil.setLePhoneManagerListener(new LePhoneManagerUtil.LePhoneManagerListener() {
			@Override
			public void onSuccess(String data) {
				String successMessage = getResources().getString(ResourceUtil.getStringResource(mContext, "le_sdk_pay_password_set_success"));
				Toast.makeText(mContext, successMessage, Toast.LENGTH_SHORT).show();
				
				// The screen closes only on success; after an error the user stays here and can
				// try again.
				LeActivityManager.finishActivity(SetPasswordActivity.this);
			}
			
			@Override
			public void onError(String errorMessage) {
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
