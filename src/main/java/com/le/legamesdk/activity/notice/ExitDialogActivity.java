/*
 * Runs the exit dialog shown when the player leaves the game. onCreate copies app and device
 * identifiers from the intent and wires the quit and continue buttons to the SDK's exit callback.
 * It also registers a receiver that closes the dialog on the NOTICE_EXIT_RECEIVER broadcast, then
 * requests an exit notice. The network result picks the banner: loadExitDialog(false) shows the
 * first notice item's picture and link, and loadExitDialog(true) shows a built-in default image.
 * noticeEntity is shared between the success callback and loadExitDialog and must be set before
 * the non-default branch runs. The receiver is unregistered in onDestroy.
 */
package com.le.legamesdk.activity.notice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.le.legamesdk.LeGameSDK;
import com.le.legamesdk.datamodel.DetailDataModel;
import com.le.legamesdk.datamodel.MessageNoticeModel;
import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.le.legamesdk.utils.LeLinkUtil;
import com.le.legamesdk.utils.StringUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLoadImageUtil;
import com.le.tools.utils.LeLogUtil;
import com.ralsatro.statistics.LPAgent;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 退出弹窗Activity
 *
 *
 */
public class ExitDialogActivity extends Activity {
	private LeLogUtil log = LeLogUtil.getInstance("ExitDialogActivity");

	/**
	 * These defaults are overwritten in onCreate; getStringExtra returns null for a missing extra,
	 * so these fields can end up null.
	 */
	private String packagename = "";
	private String appid = "";
	private String account = "";
	private String sdkvn = "";
	private String channelid = "";
	private String mac = "";
	private String imei = "";
	/**
	 * 0 when "sdk_ganmevc" is missing; it is sent as a string in the notice request.
	 */
	private int versioncode;
	/**
	 * A response with this code gets the default banner even when it carries notice items.
	 */
	private String CODE_NO_ACTION_PAGE = "2040";
	/**
	 * First item of the latest successful notice response, or null when there is none.
	 */
	private DetailDataModel noticeEntity;
	private BroadcastReceiver exitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this,
				"sdk_exit_dialog"));

		// 获取传递的参数
		Intent intent = getIntent();
		packagename = intent.getStringExtra("sdk_packagename");
		appid = intent.getStringExtra("sdk_appid");
		versioncode = intent.getIntExtra("sdk_ganmevc", 0);
		account = intent.getStringExtra("USER_ID");
		sdkvn = intent.getStringExtra("sdk_versionname");
		channelid = intent.getStringExtra("sdk_channelid");
		mac = intent.getStringExtra("sdk_mac");
		imei = intent.getStringExtra("sdk_imei");

		log.i("---onCreate---" + "packagename = " + packagename + " appid"
				+ appid + " versioncode = " + versioncode + " account = "
				+ account + " sdkvn = " + sdkvn + " channelid = " + channelid
				+ " mac = " + mac + " imei = " + imei);

		Button closeBtn = (Button) findViewById(ResourceUtil.getIdResource(this,
				"close_button"));
		// Quitting logs "sdk_end" with the user id. It then shuts down all tracked activities,
		// confirms the exit and drops the SDK singleton. With no SDK instance it only closes the
		// dialog.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sdk_user", account);
				LPAgent.onEvent(getApplicationContext(), "sdk_end", map);
				finish();
				if (LeGameSDK.getInstance() != null) {
					LeActivityManager.onDestory();
					LeGameSDK.getInstance().getExitCallback().onSdkExitConfirmed();
					LeGameSDK.setInstance(null);
				}
			}
		});

		Button continueGame = (Button) findViewById(ResourceUtil.getIdResource(this,
				"continue_game"));
		// Continuing only closes this dialog and reports the exit as cancelled.
		continueGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				if (LeGameSDK.getInstance() != null) {
					LeGameSDK.getInstance().getExitCallback().onSdkExitCanceled();
				}
			}
		});

		// Lets AutoUpdateActivity's forced-exit path close this dialog as well.
		exitReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();

			}
		};
		registerReceiver(exitReceiver,
				new IntentFilter("NOTICE_EXIT_RECEIVER"));
		// Called last, so both buttons already work while the request is pending.
		getExitNotice(packagename,appid,versioncode);
	}

	/**
	 * The parameters shadow the fields of the same name; the other request values come from the
	 * fields set in onCreate.
	 */
	private void getExitNotice(String packagename,String appid, int versioncode){
		RequestMaker
				.getInstance()
				.getMessageQuitNoticeRequest(packagename,appid,String.valueOf(versioncode),
						account, sdkvn, channelid, mac, imei)
				.setOnNetworkCompleteListener(
						new OnNetworkCompleteListener<MessageNoticeModel>() {
							@Override
							public void onNetworkCompleteFailed(
									IRequest<MessageNoticeModel> request, String resultString) {
								log.i("getQuitNotice---onNetworkCompleteFailed---"
										+ "resultString = " + resultString
										+ " code = "
										+ request.getHttpCode());
								// Any failed request falls back to the default banner.
								loadExitDialog(true);
							}

							@Override
							public void onNetworkCompleteSuccess(
									IRequest<MessageNoticeModel> request, String resultString) {
								log.i("getQuitNotice---onNetworkCompleteSuccess---"
										+ "resultString = " + resultString
										+ " code = "
										+ request.getHttpCode());
								// Reset first so an item left over from an earlier response never
								// drives the banner.
								noticeEntity = null;
								String code = request.getResponseObject().getCode();
								MessageNoticeModel messageNoticeEntity = request.getResponseObject().getEntity();
								
								// Only the first item is used; a missing entity or an empty list
								// leaves noticeEntity null.
								if(messageNoticeEntity != null && messageNoticeEntity.getDataList() != null && messageNoticeEntity.getDataList().size()>0){
									noticeEntity = messageNoticeEntity.getDataList().get(0);
								}
								
								// For example, code "2040" with one item shows the default banner;
								// any other code with one item shows that item's banner; any code
								// with no item shows the default.
								if(!(code.equals(CODE_NO_ACTION_PAGE)) && noticeEntity != null){
									loadExitDialog(false);
								}else{
									loadExitDialog(true);
								}
							}
						}).start();
	}
	
	private void loadExitDialog(Boolean isDefault){
		ImageView imageview = (ImageView)findViewById(ResourceUtil.getIdResource(this,"banner_imageview"));
		TextView textView = (TextView)findViewById(ResourceUtil.getIdResource(this,"go_to_detail"));
		if(isDefault){
			imageview.setImageResource(ResourceUtil.getDrawableResource(this,"action_default"));
			textView.setVisibility(View.GONE);
		}else{
			// FIT_XY stretches the downloaded picture to the view's bounds, ignoring its aspect
			// ratio.
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			new LeLoadImageUtil(imageview).execute(noticeEntity.getPic());
			// The link text is set only when both the button name and the link are present;
			// otherwise the view keeps its layout text and stays visible.
			if(StringUtil.isNotNull(noticeEntity.getButtonName()) && StringUtil.isNotNull(noticeEntity.getUrlLink())){
				textView.setText(noticeEntity.getButtonName() + " >>");
			}
			
			imageview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The network is checked at tap time: offline taps show a top toast and open
					// nothing, and a tap on an item with an empty link does nothing.
					boolean isNetwork = LeDeviceUtil.isNetworkConnected(ExitDialogActivity.this);
					if(isNetwork){
						if(StringUtil.isNotNull(noticeEntity.getUrlLink())){
							LeLinkUtil.openBrowser(ExitDialogActivity.this,noticeEntity);
						}
					}else{
						ToastUtil.showTopToast(
								ExitDialogActivity.this,
								getResources().getString(
										ResourceUtil.getStringResource(ExitDialogActivity.this,"sdk_net_error")));
					}
				}
			});
		}
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The back key counts as continuing the game, so the exit is reported as cancelled before
		// the dialog finishes.
		if (LeGameSDK.getInstance() != null) {
			LeGameSDK.getInstance().getExitCallback().onSdkExitCanceled();
		}
		super.onBackPressed();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared after unregistering so the same receiver is never unregistered
		// twice.
		if (exitReceiver != null) {
			this.unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

}
