/*
 * Shows the pay-security screen for the user ID passed in as "USER_ID": the bound phone,
 * pay-password options and a pay-reminder switch. Each onResume fetches the user's pay info from
 * the server, stores it in mBindingPhone, mIsSetPassword and mIsPayRemind, and calls initData to
 * redraw the rows from those fields. Row clicks go through actionClick, which first checks the
 * network. It then opens either the phone-binding screen, the set-password screen, or a
 * phone-verification screen started for a result. onActivityResult reads that result and opens the
 * follow-up screen chosen by the request code. Toggling the switch sends the new reminder state to
 * the server, and the switch is reset if the call fails.
 */
package com.le.legamesdk.activity.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.le.legamesdk.datamodel.LePayUserInfo;
import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.le.legamesdk.utils.VerifyCodeRequestUtil;
import com.le.legamesdk.widget.LeConfirmDialog;
import com.le.legamesdk.widget.LeItemViewArrow;
import com.le.legamesdk.widget.LeItemViewSwitch;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLogUtil;
import com.le.tools.widget.LeSwitchView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乐视支付安全页
 */
public class LePaySafeActivity extends Activity {
	
    /**
     * Request codes for the phone-verification screen; onActivityResult uses them to choose the
     * follow-up screen.
     */
    public static final int REQUEST_CODE_REPLACE_PHONE = 1000;
    public static final int REQUEST_CODE_EDIT_PASSWORD = 1001;
    public static final int REQUEST_CODE_FORGET_PASSWORD = 1002;
	
	private LeItemViewArrow mBindingPhoneView;
	private LeItemViewArrow mPayPasswordView;
	private LeItemViewArrow mEditPasswordView;
	private LeItemViewArrow mForgetPasswordView;
	private LeItemViewSwitch mPayRemindSwitchView;
	private LeLogUtil mLog;
	private View.OnClickListener mListener;
	
	private Context mContext;
	/**
	 * Filled only by a successful user-info fetch; until then it is null, and initData treats that
	 * the same as "not bound".
	 */
	private String mBindingPhone;  // 用户绑定的手机号
	private String mUserId; // 乐视的用户USERID
	/**
	 * Both flags start false, so the first initData call, made before the fetch returns, shows the
	 * "password not set" layout with the switch off.
	 */
	private boolean mIsSetPassword; // 是否设置了密码
	private boolean mIsPayRemind; // 是否设置了开关
	
	public LePaySafeActivity() {
		mLog = LeLogUtil.getInstance("LePaySafeActivity");
		mUserId = "";
	}
	
	/**
	 * The views are looked up again and redrawn from the stored fields after a configuration
	 * change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.initView();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getLayoutResource(this, "activity_le_pay_safe"));
        
        mContext = this;
        Intent intent = this.getIntent();
        // Null when the extra is missing; the null is then passed on to every request and child
        // screen.
        mUserId = intent.getStringExtra("USER_ID");
        
        mLog.i("---onCreate---userId = " + mUserId);
        
        this.initView();
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        
        // 刷新数据
        this.refreshAllData();
    }
	
	/**
	 * initView must run before initData, because it assigns the row fields and mListener that
	 * initData hands to each row.
	 */
	private void initView() {
		LeMainViewParent mainView = (LeMainViewParent) this.findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
		mainView.refreshView();
		
		LeMainViewActionBar actionBar = (LeMainViewActionBar) this.findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
		actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
					@Override
					public void onClose() {
						LeActivityManager.closeAllActivity(LePaySafeActivity.this);
					}
					
					@Override
					public void onBack() {
						finish();
					}
				});
		
		mBindingPhoneView = (LeItemViewArrow) this.findViewById(ResourceUtil.getIdResource(mContext, "le_pay_safe_binding_phone_layout"));
		mPayPasswordView = (LeItemViewArrow) this.findViewById(ResourceUtil.getIdResource(mContext, "le_pay_safe_pay_password_layout"));
		mEditPasswordView = (LeItemViewArrow) this.findViewById(ResourceUtil.getIdResource(mContext, "le_pay_safe_edit_password_layout"));
		mForgetPasswordView = (LeItemViewArrow) this.findViewById(ResourceUtil.getIdResource(mContext, "le_pay_safe_forget_password_layout"));
		mPayRemindSwitchView = (LeItemViewSwitch) this.findViewById(ResourceUtil.getIdResource(mContext, "le_pay_safe_pay_remind_layout"));
		
		mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionClick(v);
			}
		};
		
		this.initData();
	}
	
	/**
	 * 刷新所有数据
	 */
	private void refreshAllData() {
		// 从服务器获取用户的个人信息
		IRequest<LePayUserInfo> request = RequestMaker.getInstance().getLePayUserInfo(mUserId);
		// The callbacks touch the views directly; initData runs only when the response entity is
		// not null, so a null entity or a failure leaves the screen as it was.
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<LePayUserInfo>() {
			@Override
			public void onNetworkCompleteSuccess(IRequest<LePayUserInfo> request, String resultString) {
				mLog.i("getLePayUserInfo---onNetworkCompleteSuccess--resultString = " + resultString + " code = " + request.getHttpCode());
				// 解析数据
				LePayUserInfo info = request.getResponseObject().getEntity();
				
				if (info != null) {
					mBindingPhone = info.getTelephone(); // 获取绑定手机号
					int setPassword = info.getIsSetPass();  // 是否设置了乐Pay密码
					// Only the value 1 counts as set; 0 or any other value gives false.
					mIsSetPassword = (setPassword == 1); // 1为已设置
					int payRemind = info.getIsSmsAlert(); // 获取乐Pay提示
					mIsPayRemind = (payRemind == 1); // 1为已设置
					initData();
				}
			}
			
			@Override
			public void onNetworkCompleteFailed(IRequest<LePayUserInfo> request, String resultString) {
				mLog.i("getLePayUserInfo---onNetworkCompleteFailed--resultString = " + resultString + " code = " + request.getHttpCode());
			}
			
		});
		
		request.start();
	}

	/**
	 * 设置控件数据(注意:① 密码未设置时只显示设置密码(没有修改密码/忘记密码)
	 * ② 密码已设置时显示修改密码/忘记密码
	 * ③ 乐Pay提示的第四个参数由用户是否绑定了手机决定)
	 */
	private void initData() {
		// 绑定手机号(若未绑定显示未绑定)
		boolean isTapEnabled = false;
		String bindingPhone = mBindingPhone;
		// An empty or null phone shows the "not bound" text and passes true as isTapEnabled; a
		// bound phone passes false.
		if (TextUtils.isEmpty(mBindingPhone)) {
			bindingPhone = this.getStringResource(ResourceUtil.getStringResource(mContext, "le_pay_safe_binding_none"));
			isTapEnabled = true;
		}
		mBindingPhoneView.init(this.getStringResource(ResourceUtil.getStringResource(mContext, "le_pay_safe_binding_phone")), 
				bindingPhone, isTapEnabled, true, mListener);
		
		
		/*
		 * 根据条件，控制“设置密码”、“修改密码”、“忘记密码”选项的显示
		 */
		// 乐Pay密码(设置密码或修改密码)
		if (mIsSetPassword) {
			/* 乐Pay密码已设置 */
			// Pay密码隐藏
			mPayPasswordView.setVisibility(View.GONE);
			// 修改密码显示
			mEditPasswordView.setVisibility(View.VISIBLE);
			// 忘记密码显示
			mForgetPasswordView.setVisibility(View.VISIBLE);
			// 修改密码(没有设置值)
			String editPasswordValue = null;
			mEditPasswordView.init(this.getStringResource(ResourceUtil.getStringResource(mContext, "le_pay_safe_edit_password")), 
					editPasswordValue, true, false, mListener);
			// 忘记密码
			String forgetPasswordValue = null;
			mForgetPasswordView.init(this.getStringResource(ResourceUtil.getStringResource(mContext, "le_pay_safe_forget_password")), 
					forgetPasswordValue, true, false, mListener);
			
		} else {
			/* 乐Pay密码未设置 */
			// 修改密码
			mEditPasswordView.setVisibility(View.GONE);
			// 忘记密码
			mForgetPasswordView.setVisibility(View.GONE);
			// Pay密码
			mPayPasswordView.setVisibility(View.VISIBLE);
			String payPassword = this.getStringResource(ResourceUtil.getStringResource(mContext, "le_pay_safe_pay_setting_none"));
			isTapEnabled = true;
			mPayPasswordView.init(this.getStringResource(ResourceUtil.getStringResource(mContext, "le_pay_safe_pay_password")), 
					payPassword, isTapEnabled, false, mListener);
			
		}
		
		// 乐Pay提示(由是否绑定手机决定)
		mPayRemindSwitchView.init(this.getStringResource(ResourceUtil.getStringResource(mContext, "le_pay_safe_pay_remind")), 
										mIsPayRemind, false, TextUtils.isEmpty(mBindingPhone), 
										new LeSwitchView.LeSwitchChangedListener() {
											@Override
											public void onStatus(LeSwitchView view, boolean isOn) {
												setPayRemind(view, isOn);
											}
										});
	}
	
	/**
	 * 控件点击事件
	 */
	private void actionClick(View v) {
		// The network check comes first, so with no connection no screen opens and only a short
		// toast is shown.
		if (LeDeviceUtil.isNetworkConnected(mContext)) {
    		// Views are matched by identity against the current row fields; a view that matches
    		// none of the four is ignored.
    		if(v == mBindingPhoneView){
    			this.actionBindingPhoneClick();
    			
    		} else if(v == mPayPasswordView){
    			this.actionPayPasswordClick();
    			
    		} else if(v == mEditPasswordView){
    			this.actionEditPasswordClick();
    			
    		} else if(v == mForgetPasswordView){
    			this.actionForgetPasswordClick();
    			
    		}
    	}else{
    		Toast.makeText(mContext, getResources().getString(
                    ResourceUtil.getStringResource(mContext, "sdk_net_error")), Toast.LENGTH_SHORT).show();
    	}
		
	}
	
	/**
	 * 绑定手机号点击事件
	 */
	private void actionBindingPhoneClick() {
		// With a phone already bound, replacing it first needs a confirmation. Only the left
		// button starts verification under REQUEST_CODE_REPLACE_PHONE; the right button just
		// closes the dialog.
		if (!TextUtils.isEmpty(mBindingPhone)) {
			LeConfirmDialog dialog = new LeConfirmDialog(mContext,
					this.getStringResource(ResourceUtil.getStringResource(mContext, "le_pay_safe_confirm_change_password_title")),
					this.getStringResource(ResourceUtil.getStringResource(mContext, "le_sdk_confirm")),
					this.getStringResource(ResourceUtil.getStringResource(mContext, "le_sdk_cancel")),
					new LeConfirmDialog.LeConfirmListener() {
						@Override
						public void onRightButtonClick() {
						}

						@Override
						public void onLeftButtonClick() {
							startVerifyBoundPhoneActivity(REQUEST_CODE_REPLACE_PHONE, 
									VerifyCodeRequestUtil.VerifyCodeType.bindingPhone);
						}
					});
			dialog.show();
		} else {
			// 绑定手机号界面
	        Intent intent = new Intent();
	        // IS_HAS_NEXT false here: the user is only binding a phone. The set-password path
	        // below passes true instead.
	        intent.putExtra("IS_HAS_NEXT", false);
	        intent.setClass(mContext, BindingPhoneActivity.class);
	        intent.putExtra("USER_ID", mUserId);
	        LeActivityManager.startActivity(this, intent);
		}
	}
	
	/**
	 * 设置密码点击事件, 启动对应的界面
	 */
	private void actionPayPasswordClick() {
		Intent intent = new Intent();
		// Setting a password needs a bound phone; without one, the binding screen opens first with
		// IS_HAS_NEXT true.
		if (!TextUtils.isEmpty(mBindingPhone)) {
			intent.setClass(mContext, SetPasswordActivity.class);
			intent.putExtra(SetPasswordActivity.BOUND_PHONE, mBindingPhone);
			intent.putExtra("USER_ID", mUserId);
			LeActivityManager.startActivity(this, intent);
		} else {
			intent.setClass(mContext, BindingPhoneActivity.class);
			intent.putExtra("USER_ID", mUserId);
			intent.putExtra("IS_HAS_NEXT", true);
			LeActivityManager.startActivity(this, intent);
		}
		
	}
	
	/**
	 * 修改密码点击事件
	 */
	private void actionEditPasswordClick() {
		this.startVerifyBoundPhoneActivity(REQUEST_CODE_EDIT_PASSWORD, VerifyCodeRequestUtil.VerifyCodeType.editPassword);
	}
	
	/**
	 * 忘记密码点击事件
	 */
	private void actionForgetPasswordClick() {
		this.startVerifyBoundPhoneActivity(REQUEST_CODE_FORGET_PASSWORD, VerifyCodeRequestUtil.VerifyCodeType.forgetPassword);
	}
	
	
	/**
	 * 设置乐Pay提醒
	 * @param payRemind boolean 是否设置
	 */
	private void setPayRemind(final LeSwitchView switchView, final boolean payRemind) {
		// The switch has already changed on screen. mIsPayRemind keeps the old value until the
		// server confirms, so a failure can put the switch back.
		IRequest<String> request = RequestMaker.getInstance().setLePayRemind(mUserId, payRemind);
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<String>() {

			@Override
			public void onNetworkCompleteSuccess(IRequest<String> request, String resultString) {
				mLog.i("setLePayRemind---onNetworkCompleteSuccess--resultString = " + resultString + " code = " + request.getHttpCode());
				mIsPayRemind = payRemind;
			}

			@Override
			public void onNetworkCompleteFailed(IRequest<String> request, String resultString) {
				mLog.i("setLePayRemind---onNetworkCompleteFailed--resultString = " + resultString + " code = " + request.getHttpCode());
				// 恢复状态
				switchView.setLeSwitchState(mIsPayRemind);
				
				// 提示错误
				String errorMessage = null;
				// A non-empty body is read as JSON and its "msg" field is shown. If parsing fails,
				// the placeholder set just before the parse is shown. An empty body shows the
				// reminder-error resource.
				if (!TextUtils.isEmpty(resultString)) {
					try {
						errorMessage = "data farmat parse error";
						JSONObject jsonObject = new JSONObject(resultString);
						errorMessage = jsonObject.getString("msg");
					} catch (JSONException e) {
					}
				} else {
					errorMessage = getResources().getString(ResourceUtil.getStringResource(mContext, "le_sdk_pay_remind_error"));
				}
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
				
			}
		});
		
		request.start();
	}
	
	/**
	 * 接口验证绑定手机号有效性界面
	 */
	private void startVerifyBoundPhoneActivity(int requestCode, VerifyCodeRequestUtil.VerifyCodeType type) {
		Intent intent = new Intent();
        intent.setClass(mContext, VerifyBoundPhoneActivity.class);
        // The verify type travels as its enum ordinal, so the receiving screen must map the int
        // back by position. Reordering the enum constants would change the meaning of the value
        // sent.
        intent.putExtra("VERIFY_TYPE", type.ordinal());
        intent.putExtra("BOUND_PHONE", mBindingPhone);
        intent.putExtra("USER_ID", mUserId);
        // Started for a result: onActivityResult uses requestCode to decide the next screen.
        LeActivityManager.startActivityForResult(this, intent, requestCode);
	}
	
	/**
	 * 获取字符串资源
	 * @param id
	 * @return String
	 */
	private String getStringResource(int id) {
		return this.getResources().getString(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result code equal to 1002 shows the verify-phone error for any request. Result code
		// 1000 and RESULT_CANCELED do nothing. Any other code, e.g. RESULT_OK (-1) after request
		// 1001, opens the screen that matches the request code.
		if (resultCode == REQUEST_CODE_FORGET_PASSWORD) {
			String errorMessage = getResources().getString(ResourceUtil.getStringResource(mContext, "le_sdk_verify_phone_error"));
			Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
			
		} else if (resultCode != REQUEST_CODE_REPLACE_PHONE && resultCode != RESULT_CANCELED) {
			Intent intent = new Intent();
			if (requestCode == REQUEST_CODE_REPLACE_PHONE) {
				// 更换绑定手机号界面
				intent.setClass(mContext, BindingPhoneActivity.class);
				intent.putExtra("USER_ID", mUserId);
				LeActivityManager.startActivity(this, intent);
				
			} else if (requestCode == REQUEST_CODE_EDIT_PASSWORD) {
				// 修改密码界面
				intent.setClass(mContext, VerifyPasswordActivity.class);
				intent.putExtra("BOUND_PHONE", mBindingPhone);
				intent.putExtra("USER_ID", mUserId);
				LeActivityManager.startActivity(this, intent);
				
			} else if (requestCode == REQUEST_CODE_FORGET_PASSWORD){
				// 忘记密码界面
				intent.setClass(mContext, SetPasswordActivity.class);
				intent.putExtra(SetPasswordActivity.BOUND_PHONE, mBindingPhone);
				intent.putExtra("USER_ID", mUserId);
				LeActivityManager.startActivity(this, intent);
				
			}
		}
	}
	
}
