package com.letv.lepaysdk;

import android.app.Activity;
import android.text.TextUtils;

import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.NetworkUtils;

/**
 * Pay entry of the game SDK for a signed-in Le user. Results come as text: "SUCCESS", "FAILT",
 * "NONETWORK", "CANCEL", ... (ELePayState names, with OK reported as "SUCCESS").
 */
public class LetvPayOathSDK {

	public static final String RESULT_SUCCESS = "SUCCESS";

	/**
	 * Pays a game order.
	 */
	public static void StartPayOath(Activity activity, LePayInfo payInfo, LePayCallback callback) {
		startPay(activity, payInfo, false, callback);
	}

	/**
	 * Buys game coins.
	 */
	public static void StartPayVirtualCoin(Activity activity, LePayInfo payInfo, LePayCallback callback) {
		startPay(activity, payInfo, true, callback);
	}

	private static void startPay(Activity activity, LePayInfo payInfo, boolean isVirtualCoin,
			final LePayCallback callback) {
		if (!NetworkUtils.isNetworkAvaialble(activity)) {
			callback.LePayResult(ELePayState.NONETWORK.name(), Constants.NetWork_DATAFault);
			return;
		}
		payInfo.setVirtualCoinPay(isVirtualCoin);
		if (TextUtils.isEmpty(payInfo.getApp_key())) {
			String appKey = MetaDataUtil.getLePayMetaData("lepay_appkey", activity);
			if (appKey != null) {
				payInfo.setApp_key(appKey);
			}
		}
		if (TextUtils.isEmpty(payInfo.getAppId())) {
			payInfo.setAppId(MetaDataUtil.getLePayMetaData("lepay_appid", activity));
		}
		// The cashier reads the game's order number, its Le user and the merchant (the app) under
		// their order names.
		if (TextUtils.isEmpty(payInfo.getOut_trade_no())) {
			payInfo.setOut_trade_no(payInfo.getCooperator_order_no());
		}
		if (TextUtils.isEmpty(payInfo.getUser_id())) {
			payInfo.setUser_id(payInfo.getLetv_user_id());
		}
		if (TextUtils.isEmpty(payInfo.getMerchant_business_id())) {
			payInfo.setMerchant_business_id(payInfo.getAppId());
		}
		payInfo.setIp(NetworkUtils.getLocalIpAddress(activity));
		payInfo.setService("lepay.app.api.show.cashier");
		LePayManager.getInstance().addLePayInfo(payInfo);

		LePay lePay = LePay.getInstance(activity);
		lePay.setSign(payInfo.getApp_key());
		lePay.pay(payInfo.toString(), new LePay.ILePayCallback() {
			@Override
			public void payResult(ELePayState state, String message) {
				String result = state == ELePayState.OK ? RESULT_SUCCESS : state.name();
				callback.LePayResult(result, message);
			}
		});
	}

	/**
	 * The result of a payment, on the main thread. Override the form you need.
	 */
	public static class LePayCallback {

		public void LePayResult(String result, String desc) {
		}

		/**
		 * The same result with the service's error code; by default it is passed on without the
		 * code.
		 */
		public void LePayResult(String result, String msg, String errCode) {
			LePayResult(result, msg);
		}
	}
}
