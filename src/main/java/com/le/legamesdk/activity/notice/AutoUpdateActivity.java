/*
 * Shows an update prompt described by an AutoUpdateModel passed in the intent under
 * AUTO_UPDATE_MODEL. onCreate decides whether the update is forced. initView runs on every resume
 * and again shortly after each configuration change; it fills the text and wires the skip and
 * update-now buttons. A forced update hides the skip button and its divider and keeps the dialog
 * open after the download link opens. It also turns the back key into a full exit through the
 * SDK's init callback. Each display and each button choice is reported to LPAgent as an event.
 */
package com.le.legamesdk.activity.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.LeGameSDK;
import com.le.legamesdk.datamodel.AutoUpdateModel;
import com.le.legamesdk.utils.LeLinkUtil;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeTimer;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.ralsatro.statistics.LPAgent;
import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 自动升级弹窗Activity
 * 
 */
public class AutoUpdateActivity extends Activity {
	/**
	 * Intent extra key; the value must be a serializable AutoUpdateModel and must be present,
	 * since onCreate casts it and reads it at once.
	 */
	public static final String AUTO_UPDATE_MODEL = "AUTO_UPDATE_MODEL";

	//Context
	private Context context;

	//是否强制升级
	private boolean isForceUpdate;
	/**
	 * Set once in onCreate and read by initView and the button handlers.
	 */
	private AutoUpdateModel autoUpdateModel;

	/**
	 * Can run many times (each onResume and after a configuration change), so it looks up the
	 * views and sets the listeners afresh each time.
	 */
	private void initView() {
		((LeMainViewParent) findViewById(ResourceUtil.getIdResource(this,
				"le_main_view_parent"))).refreshView();

		TextView tv = (TextView) findViewById(ResourceUtil.getIdResource(this,
				"auto_update_content"));
		
		// Empty content leaves the layout's default text.
		if (!TextUtils.isEmpty(autoUpdateModel.getContent())) {
			tv.setText(autoUpdateModel.getContent());
		}

		Button nextSayBtn = (Button) findViewById(ResourceUtil.getIdResource(
				this, "auto_update_next_say_btn"));
		nextSayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LPAgent.onEvent(AutoUpdateActivity.this, "AUTO_UPDATE_SKIP");
				finish();
			}
		});

		Button nextUpdateNowBtn = (Button) findViewById(ResourceUtil
				.getIdResource(this, "auto_update_next_update_now"));
		nextUpdateNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LPAgent.onEvent(AutoUpdateActivity.this, "AUTO_UPDATE_NOW");
				// Without a connection only a toast is shown and the dialog stays open.
				if(LeDeviceUtil.isNetworkConnected(context)){
					LeLinkUtil.openBrowser(context,autoUpdateModel.getDownloadurl(),"outer");
					// In forced mode the dialog stays up after the browser opens, so the user
					// still cannot get past it.
					if (!isForceUpdate) {
						finish();
					}
				}else{
					Toast.makeText(
							context,
							getResources().getString(
									com.letv.lepaysdk.utils.ResourceUtil.getStringResource(context,"sdk_net_error")),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		View line = findViewById(ResourceUtil.getIdResource(this,
				"auto_update_line"));

		// Forced mode removes the only dismiss button and the divider beside it.
		nextSayBtn.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);
		line.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);
	}

	/** (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// For a forced update, back tears down the tracked activities and broadcasts
		// NOTICE_EXIT_RECEIVER, which ExitDialogActivity listens for to finish itself. It then
		// tells the host app to exit and clears the SDK singleton. With no init callback
		// registered, back only closes this dialog, even when the update is forced.
		if (isForceUpdate) {
			LeGameSDK.InitCallback initCallback = LeGameSDK.getInstance().getInitCallBack();
			if (initCallback != null){
				LeActivityManager.onDestory();
				sendBroadcast(new Intent("NOTICE_EXIT_RECEIVER"));
				initCallback.onExitApplication();
				LeGameSDK.setInstance(null);
			}
		}
		//当onBackPressed()方法return之后，系统会执行finish()操作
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
		// 延迟执行重新适应
		new LeTimer(new LeTimer.LeTimerCallBack(){
			
			@Override
			public void handleTimerCallBack(Object arg, LeTimer timer) {
				// Runs 100 ms after the change through the delayed timer rather than directly
				// inside this callback.
				initView();
			}
			
		}, 0).After(100L);
		
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(ResourceUtil.getLayoutResource(this,
				"activity_auto_update"));
		autoUpdateModel = (AutoUpdateModel) getIntent().getSerializableExtra(
				AUTO_UPDATE_MODEL);
		// Putting the constant first means a null update type counts as optional; only the exact
		// string "must" forces the update.
		isForceUpdate = "must"
				.equals(autoUpdateModel.getUpdateType());
		
		LPAgent.onEvent(this, "AUTO_UPDATE_SHOW");
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Building the view here rather than in onCreate means it is built again when the user
		// returns from the browser.
		initView();
	}
}
