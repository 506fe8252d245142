/*
 * Hosts the coupon screen. It reads the user and device values from the launching intent, sets up
 * the layout's parent view and action bar, and puts a GameCouponFragment built from those values
 * into the frame container. initView runs once after onCreate and again on every configuration
 * change the activity receives, and each run swaps in a fresh fragment.
 */
package com.le.legamesdk.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;

import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

public class CouponActivity extends FragmentActivity {
	/**
	 * onCreate overwrites these defaults, and getStringExtra yields null for any extra the intent
	 * lacks, so a field can end up null rather than empty.
	 */
	private String account = "";
	private String appid = "";
	private String sdkvn = "";
	private String channelid = "";
	private String mac = "";
	private String imei = "";
	
	private LeLogUtil log = LeLogUtil.getInstance("CouponActivity");
	
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_coupon_layout"));
		
		Intent intent = getIntent();
		
		account = intent.getStringExtra("USER_ID");
		appid = intent.getStringExtra("sdk_appid");
		sdkvn = intent.getStringExtra("sdk_versionname");
		channelid = intent.getStringExtra("sdk_channelid");
		mac = intent.getStringExtra("sdk_mac");
		imei = intent.getStringExtra("sdk_imei");
		
		log.i("---onCreate---account = " + account + " appid" + appid + " sdkvn = " + sdkvn + " channelid = " + channelid + " mac = " + mac + " imei = " + imei);
		
		initView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Running setup again refreshes the views for the new configuration. It also replaces the
		// current coupon fragment with a new one built from the same stored values.
		initView();
	}

	private void initView() {
		((LeMainViewParent)findViewById(ResourceUtil.getIdResource(this, "le_main_parent"))).refreshView();
		((LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"))).init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
			@Override
			public void onBack() {
				LeActivityManager.finishActivity(CouponActivity.this);
			}
			
			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(CouponActivity.this);
			}
		});
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = fm.beginTransaction();
		mFragmentTransaction.replace(ResourceUtil.getIdResource(this, "frame_container"), new GameCouponFragment(account, appid, sdkvn, channelid, mac, imei));
		// commitAllowingStateLoss lets the replace go through even after the activity's state has
		// been saved, where commit would throw. A change made then is not part of the saved state.
		mFragmentTransaction.commitAllowingStateLoss();
	}
}
