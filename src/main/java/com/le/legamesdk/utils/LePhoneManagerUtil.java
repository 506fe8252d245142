/*
 * Sends account requests for binding a phone, setting a pay password and checking a pay password,
 * all through RequestMaker and one shared network listener. Results go to the single
 * LePhoneManagerListener set through setLePhoneManagerListener, which is read when the response
 * arrives, so a callback that arrives while no listener is set is dropped. On failure the listener
 * gets the server's "msg" field, a fixed parse-error text, or a localized network-error string
 * when the response is empty.
 */
package com.le.legamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LePhoneManagerUtil
 * @Description: 绑定手机账号
 */
public class LePhoneManagerUtil {

	public interface LePhoneManagerListener {

		public void onSuccess(String response);
		public void onError(String msg);
	}

	private Context context;
	private LePhoneManagerListener listener;

	private LeLogUtil log = LeLogUtil.getInstance("LePhoneManagerUtil");
	/**
	 * Shared by all three request methods, so requests running at the same time report to the same
	 * listener and cannot be told apart.
	 */
	OnNetworkCompleteListener<String> networkCompleteListener = new OnNetworkCompleteListener<String>() {
		@Override
		public void onNetworkCompleteFailed(IRequest<String> request, String response) {
			log.i("bindingPhone---onNetworkCompleteFailed--resultString = " + response + " code = " + request.getHttpCode());
			String errorMsg = null;
			if(!TextUtils.isEmpty(response)){
				try{
					JSONObject responseJson = new JSONObject(response);
					// optString yields an empty string rather than null when the JSON has no "msg"
					// key.
					errorMsg = responseJson.optString("msg");
				}catch(JSONException e){
					errorMsg = "data parse error";
				}
			}else{
				// With no context the message stays null, and onError receives null.
				if(context != null)
				errorMsg = context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error"));
			}
			if(listener != null){
				listener.onError(errorMsg);
			}
		}

		@Override
		public void onNetworkCompleteSuccess(IRequest<String> request, String response) {
			log.i("bindingPhone---onNetworkCompleteSuccess--resultString = " + response + " code = " + request.getHttpCode());
			if(listener != null){
				listener.onSuccess(response);
			}
		}
	};

	public LePhoneManagerUtil(Context context){
		this.context = context;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(networkCompleteListener != null){
			networkCompleteListener = null;
		}
	}

	public void bindingPhone(String phoneNum,String proId,String token){
		// RequestMaker takes the token first, so the arguments are reordered from this method's
		// own parameter order.
		RequestMaker.getInstance().bindingPhone(token, phoneNum,proId)
				.setOnNetworkCompleteListener(networkCompleteListener).start();
	}

	public void setLePayPassword(String payPassword,String proId,String token){
		RequestMaker.getInstance().setLePayPassword(token, payPassword, proId)
				.setOnNetworkCompleteListener(networkCompleteListener).start();
	}

	public void checkLePayPassword(String payPassword,String proId,String token){
		RequestMaker.getInstance().checkPayPassword(token, payPassword, proId)
				.setOnNetworkCompleteListener(networkCompleteListener).start();
	}

	public void setLePhoneManagerListener(LePhoneManagerListener listener) {
		this.listener = listener;
	}
}
