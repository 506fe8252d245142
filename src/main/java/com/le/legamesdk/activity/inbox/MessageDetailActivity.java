/*
 * Shows one inbox message fetched by the id passed in the launching Intent, along with the same
 * request parameters the list screen forwards. onCreate reads those extras, initView binds the
 * views and the go button, and then getMessageDetail starts the request. On success the title and
 * content are filled in, the picture is loaded if one is given, and the button is shown if a link
 * is present. The fetched model is kept in new_model, and the button hands it to
 * LeLinkUtil.openBrowser.
 */
package com.le.legamesdk.activity.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.le.legamesdk.datamodel.DetailDataModel;
import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.le.legamesdk.utils.LeLinkUtil;
import com.le.legamesdk.utils.StringUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeMainViewActionBar;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeActivityManager;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLoadImageUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

public class MessageDetailActivity extends Activity {

	private TextView mErrorText;
	private ImageView mimageview;
	private TextView mbtn_go;
	private TextView mtv_content;
	private TextView mtv_title;
	private String messageId = "";
	private String account = "";
	private String appid = "";
	private String sdkvn = "";
	private String channelid = "";
	private String mac = "";
	private String imei = "";
	/**
	 * Set by the success callback and read when the go button is clicked; it stays null until a
	 * response with an entity arrives.
	 */
	private DetailDataModel new_model;
	private LeLogUtil log = LeLogUtil.getInstance("MessageDetailActivity");
	private Context context;

	/**
	 * 获取资讯详情数据
	 */
	private void getMessageDetail() {
		RequestMaker
				.getInstance()
				.getMessageDetailRequest(
						account,appid,
						messageId,// messageid
						sdkvn, channelid, mac, imei)
				.setOnNetworkCompleteListener(
						new OnNetworkCompleteListener<DetailDataModel>() {

							@Override
							public void onNetworkCompleteFailed(
									IRequest<DetailDataModel> request,
									String resultString) {
								
								log.i("getMessageDetailRequest---onNetworkCompleteFailed--"
										+ "resultString = "
										+ resultString
										+ " code = " + request.getHttpCode());
								// A failed request only shows the network error text; the title,
								// content and button keep their layout state.
								if ((mErrorText == null) || (context == null)) {
									return;
								}
								
								mErrorText.setVisibility(View.VISIBLE);
								mErrorText.setText(ResourceUtil
										.getStringResource(context,
												"sdk_coupon_net_error"));
							}

							@Override
							public void onNetworkCompleteSuccess(
									IRequest<DetailDataModel> request,
									String resultString) {
								
								log.i("getMessageDetailRequest---onNetworkCompleteSuccess--"
										+ "resultString = "
										+ resultString
										+ " code = " + request.getHttpCode());
								
								// Stored before the view guard so the button handler can still use
								// it.
								new_model = request.getResponseObject().getEntity();
								if ((mErrorText == null) || (mbtn_go == null)
										|| (context == null)) {
									return;
								}
								if (new_model != null) {
									
									// The picture loads in the background through LeLoadImageUtil,
									// and the image view becomes visible only when a picture URL
									// is present.
									if (!StringUtil.isEmptyString(new_model
											.getPic())) {
										LeLoadImageUtil imgLoad = new LeLoadImageUtil(
												mimageview);
										imgLoad.execute(new_model.getPic());
										mimageview.setVisibility(View.VISIBLE);
									}
									// The button is shown and enabled only when a link is present.
									// It keeps its layout label unless a non-empty button name is
									// supplied.
									if (!StringUtil.isEmptyString(new_model.getUrlLink())) {
										mbtn_go.setVisibility(View.VISIBLE);
										mbtn_go.setEnabled(true);
										if(!StringUtil.isEmptyString(new_model.getButtonName())){
											mbtn_go.setText(new_model.getButtonName());
										}
									}
									mtv_content.setText(new_model.getContent());
									mtv_title.setText(new_model.getTitle());
								
								} else {
									// A response without an entity shows the "none" error instead
									// of content.
									mErrorText.setVisibility(View.VISIBLE);
									mErrorText.setText(ResourceUtil
											.getStringResource(context,
													"sdk_coupon_none_error"));
								}
							}
						}).start();
	}
	
	
	private void initView() {
		LeMainViewParent lemview = (LeMainViewParent)findViewById(ResourceUtil.getIdResource(this,"le_main_parent"));
		lemview.refreshView();
		LeMainViewActionBar actionbar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this,"le_main_view_action_bar"));
        actionbar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onBack() {
            	// Back closes only this screen through LeActivityManager, while close shuts all
            	// screens it tracks.
            	LeActivityManager.finishActivity(MessageDetailActivity.this);
            }
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(MessageDetailActivity.this);
            }
        });

		mErrorText = (TextView) this.findViewById(ResourceUtil.getIdResource(this,"error_txt"));
		
		mbtn_go=(TextView) this.findViewById(ResourceUtil.getIdResource(this,"btn_go"));
		mtv_title=(TextView) this.findViewById(ResourceUtil.getIdResource(this,"banner_title_textview"));
		mtv_content=(TextView) this.findViewById(ResourceUtil.getIdResource(this,"banner_content_textview"));
		mimageview=(ImageView) this.findViewById(ResourceUtil.getIdResource(this,"banner_imageview"));
		
		mbtn_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the link needs a network; offline, a toast is shown instead.
				if (LeDeviceUtil.isNetworkConnected(MessageDetailActivity.this)) {
					LeLinkUtil
					.openBrowser(MessageDetailActivity.this,new_model);
				} else {
					ToastUtil.showTopToast(
							MessageDetailActivity.this,
							getResources().getString(
									ResourceUtil.getStringResource(
											MessageDetailActivity.this,
											"sdk_net_error")));
				}
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebinds views and listeners after a configuration change without fetching the message
		// again.
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_message_detail_layout"));
		context = this;
		Intent i = getIntent();
		messageId = i.getStringExtra("messageId");
		appid = i.getStringExtra("sdk_appid");
		account = i.getStringExtra("USER_ID");
		sdkvn = i.getStringExtra("sdk_versionname");
		channelid = i.getStringExtra("sdk_channelid");
		mac = i.getStringExtra("sdk_mac");
		imei = i.getStringExtra("sdk_imei");
		// initView sets the view fields before the request starts, so the callbacks find them
		// already bound.
		initView();
		getMessageDetail();
	}

	
}
