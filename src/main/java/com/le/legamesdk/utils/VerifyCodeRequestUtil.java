/*
 * Requests an SMS verification code for a phone number and checks a code the user entered, each
 * through RequestMaker with its own listener passed on each call. Both calls report success with
 * the raw response string. On failure they pass the server's "msg" field, a fixed parse-error text
 * for a body that is not JSON, or a localized network-error string for an empty response. The
 * stored Context is used only to look up that network-error text.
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
 * @ClassName: VerifyCodeRequestUtil
 * @Description: 验证码请求
 */
public class VerifyCodeRequestUtil {

	public enum VerifyCodeType {
		bindingPhone, setPassword, editPassword, forgetPassword
	}

	private Context context;
	private LeLogUtil log = LeLogUtil.getInstance("VerifyCodeRequestUtil");
	public VerifyCodeRequestUtil(Context context) {
		this.context = context;
	}

	public interface VerifyCodeRequestListener{
		public void onSuccess(String response);
		public void onError(String msg);
	}

	/**
	 * A fresh listener on each call keeps requests running at the same time apart; requestListener
	 * may be null, in which case results are only logged.
	 */
	public void getVerifyCode(String phoneNum, String proId, String token, final VerifyCodeRequestListener requestListener) {
		RequestMaker.getInstance().getVerifyCode(token, phoneNum, proId)
				.setOnNetworkCompleteListener(new OnNetworkCompleteListener<String>() {

					@Override
					public void onNetworkCompleteFailed(IRequest<String> request, String response) {
						log.i("getVerifyCode---onNetworkCompleteFailed--resultString = " + response + " code = " + request.getHttpCode());
						String errorMsg = null;
						// An error body such as {"msg":"..."} yields its text; a body with no msg
						// key yields an empty string.
						if(!TextUtils.isEmpty(response)){
							try{
								JSONObject responseJson = new JSONObject(response);
								errorMsg = responseJson.optString("msg");
							}catch(JSONException e){
								errorMsg = "data parse error";
							}
						}else{
							// Without a context, errorMsg stays null and onError receives null.
							if(context != null)
							errorMsg = context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error"));
						}
						if(requestListener != null){
							requestListener.onError(errorMsg);
						}
					}

					@Override
					public void onNetworkCompleteSuccess(IRequest<String> request, String response) {
						// The response is forwarded unparsed, so callers must read its JSON
						// themselves.
						log.i("getVerifyCode---onNetworkCompleteSuccess--resultString = " + response + " code = " + request.getHttpCode());
						if(requestListener != null){
							requestListener.onSuccess(response);
						}
					}
				}).start();
	}

	public void checkPhoneVerifyCode(String phoneNum,String verifyCode,String proId,String token, final VerifyCodeRequestListener requestListener){
		// RequestMaker receives the token first and the verify code after the phone number, which
		// differs from this method's parameter order.
		RequestMaker.getInstance().checkPhoneVerifyCode(token, phoneNum, verifyCode, proId)
				.setOnNetworkCompleteListener(new OnNetworkCompleteListener<String>() {

					@Override
					public void onNetworkCompleteFailed(IRequest<String> request, String response) {
						log.i("checkPhoneVerifyCode---onNetworkCompleteFailed--resultString = " + response + " code = " + request.getHttpCode());
						String errorMsg = null;
						if(!TextUtils.isEmpty(response)){
							try{
								JSONObject responseJson = new JSONObject(response);
								errorMsg = responseJson.optString("msg");
							}catch(JSONException e){
								errorMsg = "data parse error";
							}
						}else{
							if(context != null)
							errorMsg = context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error"));
						}
						if(requestListener != null){
							requestListener.onError(errorMsg);
						}
					}

					@Override
					public void onNetworkCompleteSuccess(IRequest<String> request, String response) {
						log.i("checkPhoneVerifyCode---onNetworkCompleteSuccess--resultString = " + response + " code = " + request.getHttpCode());
						if(requestListener != null){
							requestListener.onSuccess(response);
						}
					}
				}).start();
	}
}
