/*
 * Home screen of the game SDK's user centre. onCreate only reads the user and device values from
 * the launching Intent; every onResume and configuration change runs initView again, which
 * rebuilds the action bar, re-registers the exit receiver, starts the message-flag and user-info
 * requests, and wires the top-up button and the six-cell grid. The account-keyed entries in the
 * "letvsdk" SharedPreferences (timestamp, coupon and message red-dot flags) are shared state:
 * getHasUpdate sets the flags, LeSDKMainGridAdapter reads them, and the grid click handler clears
 * them.
 */
package com.le.legamesdk.activity.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.le.legamesdk.activity.aboutus.AboutUsActivity;
import com.le.legamesdk.activity.bankcard.BankCardActivity;
import com.le.legamesdk.activity.coupon.CouponActivity;
import com.le.legamesdk.activity.history.TransactionHistoryActivity;
import com.le.legamesdk.activity.inbox.MessageActivity;
import com.le.legamesdk.activity.security.LePaySafeActivity;
import com.le.legamesdk.activity.topup.LePaySelectActivity;
import com.le.legamesdk.datamodel.LePayUserInfo;
import com.le.legamesdk.datamodel.MessageNewModel;
import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.le.legamesdk.utils.StringFormatUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.legamesdk.widget.RoundImageView;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLoadImageUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.text.DecimalFormat;

public class LeSDKMainActivity extends Activity {

	/**
	 * Reference to this activity, set in onCreate and used as the Context when click handlers
	 * build Intents.
	 */
	private Activity activity;
	/**
	 * The empty-string initialisers are replaced in onCreate by getStringExtra, which yields null
	 * for any extra the caller did not supply.
	 */
	private String nickname = "";
	private String headicon = "";
	private String account = "";
	private String appid = "";
	private String sdkvn = "";
	private String channelid = "";
	private String mac = "";
	private String imei = "";

	private LePayUserInfo userInfo;
	private LeSDKMainGridView gridview;
	/**
	 * Non-null exactly while registered; every unregister path nulls it, so a second unregister is
	 * never attempted.
	 */
	private BroadcastReceiver exitReceiver;
	private String accesstoken = "";
	/**
	 * Last formatted balance, kept across initView calls so the balance label is drawn with the
	 * previous value (or "0.00" the first time) until a new user-info response arrives.
	 */
	private String coinAmount="0.00";

	private LeLogUtil log = LeLogUtil.getInstance(LeSDKMainActivity.class.getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = LeSDKMainActivity.this;
		setContentView(ResourceUtil.getLayoutResource(this, "lesdk_main_layout"));
		// Keeps the layout from resizing when a soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		Intent intent = getIntent();

		nickname = intent.getStringExtra("sdk_nickname");
		headicon = intent.getStringExtra("sdk_headicon");
		account = intent.getStringExtra("sdk_account");
		appid = intent.getStringExtra("sdk_appid");
		sdkvn = intent.getStringExtra("sdk_versionname");
		channelid = intent.getStringExtra("sdk_channelid");
		mac = intent.getStringExtra("sdk_mac");
		imei = intent.getStringExtra("sdk_imei");
		accesstoken = intent.getStringExtra("sdk_accesstoken");

		log.i("---onCreate---nickname = " + nickname + " headicon" + headicon + " account = " + account + " appid = " + appid + " sdkvn = " + sdkvn + " channelid = " + channelid + " mac = " + mac + " imei = " + imei);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here means each return from a child screen fetches fresh flags and balance
		// and recreates the grid adapter, which is when cleared red dots disappear.
		initView();
	}

	/**
	 * Sends the last stored timestamp and, on success, stores the returned one and sets each
	 * red-dot flag only when the server reports 1. A later 0 never resets a flag; only tapping the
	 * grid cell does. For example, coupon=1 then coupon=0 leaves "<account>_coupon_red" at 1 until
	 * cell 0 is tapped.
	 */
	private void getHasUpdate(final  String _account, final  String _appid){
		final SharedPreferences hidesp = getSharedPreferences("letvsdk", MODE_PRIVATE);
		// Empty string when no timestamp has been stored for this account yet.
		String temp = hidesp.getString(account+"_timeStamp","");
		IRequest<MessageNewModel> messageRequest = RequestMaker.getInstance().getMessageNewRequest(_account, _appid, temp, sdkvn, channelid, mac, imei);
		messageRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageNewModel>() {
			@Override
			public void onNetworkCompleteFailed(IRequest<MessageNewModel> request, String resultString) {
				log.i("getHasUpdate---onNetworkCompleteFailed--resultString = " + resultString + " code = " + request.getHttpCode());

			}
			@Override
			public void onNetworkCompleteSuccess(IRequest<MessageNewModel> request, String resultString) {
				MessageNewModel messageNewModel;

				log.i("getHasUpdate---onNetworkCompleteSuccess--resultString = " + resultString + " code = " + request.getHttpCode());


				messageNewModel = request.getResponseObject().getEntity();



				SharedPreferences.Editor editor = hidesp.edit();
				// Saved so the next request sends this timestamp.
				editor.putString(account + "_timeStamp", messageNewModel.getTimeStamp());
				if(messageNewModel.getCoupon() == 1){
					editor.putInt(account + "_coupon_red", messageNewModel.getCoupon());
				}
				if(messageNewModel.getMessage() == 1){
					editor.putInt(account + "_message_red", messageNewModel.getMessage());
				}
				// commit writes synchronously, so the flags are stored before the grid adapter is
				// next built.
				editor.commit();

				log.i("getMessageNewRequest---_timeStamp = " + messageNewModel.getTimeStamp() + " _coupon_red = " + messageNewModel.getCoupon() + " _message_red = " + messageNewModel.getMessage());
			}
		}).start();

	}

	private void initView() {
		LeMainViewParent view_parent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(LeSDKMainActivity.this, "le_main_parent"));
		view_parent.refreshView();

		LeMainViewActionBar main_view_action_bar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
		// Passing false and leaving onBack empty means only the close action does anything; it
		// closes every activity tracked by LeActivityManager.
		main_view_action_bar.init(false, new LeMainViewActionBar.LeMainViewActionBarListener() {
			@Override
			public void onBack() {

			}

			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(LeSDKMainActivity.this);
			}
		});

		// initView runs on every resume and configuration change, so the previous receiver must be
		// removed before a new one is registered; otherwise several receivers would each call
		// finish.
		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}

		exitReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// The null check avoids unregistering twice when onBackPressed or onDestroy has
				// already done it.
				if (exitReceiver != null) {
					context.unregisterReceiver(this);
					exitReceiver = null;
				}
				finish();

			}
		};
		// 注册广播接收器
		registerReceiver(exitReceiver, new IntentFilter("NOTICE_EXIT_RECEIVER"));

		// 判断网络是否可用
		if (!LeDeviceUtil.isNetworkConnected(LeSDKMainActivity.this)) {
			// Only a warning; the requests below are still started.
			ToastUtil.showTopToast(LeSDKMainActivity.this, getResources().getString(ResourceUtil.getStringResource(LeSDKMainActivity.this, "sdk_net_error")));
		}

		// Its result only reaches the screen the next time initView builds a new adapter, because
		// the adapter reads the flags once when it is constructed.
		getHasUpdate(account, appid);

		IRequest<LePayUserInfo> lePayuserRequest = RequestMaker.getInstance().getLePayUserInfo(account);
		lePayuserRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<LePayUserInfo>() {
			@Override
			public void onNetworkCompleteFailed(IRequest<LePayUserInfo> request, String resultString) {

				log.i("getUserInfo---onNetworkCompleteFailed--resultString = "+resultString+" code = "+request.getHttpCode());

			}

			@Override
			public void onNetworkCompleteSuccess(IRequest<LePayUserInfo> request, String resultString) {

				log.i("getUserInfo---onNetworkCompleteSuccess--resultString = "+resultString+" code = "+request.getHttpCode());
				// Kept in the field so the top-up button can pass it on.
				userInfo = request.getResponseObject().getEntity();
				if(userInfo!=null){
					DecimalFormat decimalFormat = new DecimalFormat("#0.00");
					// DecimalFormat "#0.00" always shows two decimals and at least one integer
					// digit, e.g. 12.5 becomes "12.50" and 0.456 becomes "0.46".
					coinAmount = decimalFormat.format(userInfo.getMobileCoin());

					log.i("getMobileCoin-----coins = "+userInfo.getMobileCoin()+" coinAmount = "+coinAmount);
					TextView game_currency = (TextView) findViewById(ResourceUtil.getIdResource(LeSDKMainActivity.this, "game_currency"));
					// Builds the label from the localized format string with the amount
					// substituted, and hands the full text, the amount and the orange colour to
					// StringFormatUtil.
					game_currency.setText(new StringFormatUtil(LeSDKMainActivity.this, String.format(getResources().getString(ResourceUtil.getStringResource(LeSDKMainActivity.this,"lesdk_game_currency_amount")),coinAmount),coinAmount,ResourceUtil.getColorResource(LeSDKMainActivity.this, "lesdk_orange")).fillColor().getResult());
				}

			}
		}).start();

		RoundImageView iv = (RoundImageView) findViewById(ResourceUtil.getIdResource(this, "head_icon"));
		LeLoadImageUtil loadImageUtil = new LeLoadImageUtil(iv);
		// The avatar is loaded from the headicon URL by LeLoadImageUtil's execute call.
		loadImageUtil.execute(headicon);

		TextView user_name = (TextView) findViewById(ResourceUtil.getIdResource(this, "user_name"));
		user_name.setText(nickname);

		TextView game_currency = (TextView) findViewById(ResourceUtil.getIdResource(LeSDKMainActivity.this, "game_currency"));
		// Draws the balance right away with the current coinAmount; the success callback above
		// redraws it when the response arrives.
		game_currency.setText(new StringFormatUtil(this, String.format(getResources().getString(ResourceUtil.getStringResource(activity,"lesdk_game_currency_amount")),coinAmount),coinAmount,ResourceUtil.getColorResource(this, "lesdk_orange")).fillColor().getResult());

		Button mButton_TopUp = (Button) findViewById(ResourceUtil.getIdResource(activity, "top_up"));
		mButton_TopUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, LePaySelectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// userInfo is still null if the user-info request has not returned yet.
				intent.putExtra("USER_INFO", userInfo);
				intent.putExtra("USER_ID", account);
				intent.putExtra("sdk_accesstoken", accesstoken);
				LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
			}
		});

		gridview = (LeSDKMainGridView) findViewById(ResourceUtil.getIdResource(this, "gridview"));
		// A new adapter on every initView, so it picks up the flags stored since the last build.
		gridview.setAdapter(new LeSDKMainGridAdapter(this, account));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				log.i("onItemClick----------position = " + position + " id = " + id);
				SharedPreferences hidesp = getSharedPreferences("letvsdk", MODE_PRIVATE);
				SharedPreferences.Editor editor = hidesp.edit();

				Intent mIntent = new Intent();
				// Positions follow the label order in LeSDKMainGridAdapter: coupons, bank card,
				// inbox, payment security, transaction history, about us.
				switch (position) {

					case 0:
						// Clears the coupon flag before opening the coupon screen, so the dot is
						// gone when the grid is rebuilt on return.
						editor.putInt(account + "_coupon_red", 0);
						editor.commit();
						((BaseAdapter)gridview.getAdapter()).notifyDataSetChanged();
						mIntent.setClass(activity, CouponActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mIntent.putExtra("USER_ID", account);
						mIntent.putExtra("sdk_appid", appid);
						mIntent.putExtra("sdk_versionname", sdkvn);
						mIntent.putExtra("sdk_channelid", channelid);
						mIntent.putExtra("sdk_mac", mac);
						mIntent.putExtra("sdk_imei", imei);
						LeActivityManager.startActivity(LeSDKMainActivity.this, mIntent);
						break;
					case 1:
						mIntent.setClass(activity, BankCardActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mIntent.putExtra("USER_ID", account);
						LeActivityManager.startActivity(LeSDKMainActivity.this, mIntent);
						break;
					case 2:
						// Same clearing for the inbox flag at position 2.
						editor.putInt(account + "_message_red", 0);
						editor.commit();
						mIntent.putExtra("USER_ID", account);
						mIntent.putExtra("sdk_appid", appid);
						mIntent.putExtra("sdk_versionname", sdkvn);
						mIntent.putExtra("sdk_channelid", channelid);
						mIntent.putExtra("sdk_mac", mac);
						mIntent.putExtra("sdk_imei", imei);
						mIntent.setClass(activity, MessageActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						LeActivityManager.startActivity(LeSDKMainActivity.this, mIntent);
						break;
					case 3:
						mIntent.setClass(activity, LePaySafeActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mIntent.putExtra("USER_ID", account);
						LeActivityManager.startActivity(LeSDKMainActivity.this, mIntent);
						break;
					case 4:
						mIntent.setClass(activity, TransactionHistoryActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mIntent.putExtra("USER_ID", account);
						LeActivityManager.startActivity(LeSDKMainActivity.this, mIntent);
						break;
					case 5:
						mIntent.setClass(activity, AboutUsActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						LeActivityManager.startActivity(LeSDKMainActivity.this, mIntent);
						break;
				}
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Re-running initView here also re-registers the receiver and repeats both requests.
		initView();
	}

	@Override
	public void onBackPressed() {
		// Unregistered before the default back handling finishes the activity.
		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Covers finishing by any other path, so the receiver is not left registered after the
		// activity is destroyed.
		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}
		super.onDestroy();
	}

}
