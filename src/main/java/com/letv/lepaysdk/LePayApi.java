package com.letv.lepaysdk;

import android.content.Context;
import android.text.TextUtils;

import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.NetworkUtils;

public class LePayApi {

	/**
	 * 支付调用API，签名取自应用meta-data中的lepay_appkey
	 */
	public static void doPay(Context context, String params, LePay.ILePayCallback callback) {
		if (context == null || TextUtils.isEmpty(params)) {
			throw new RuntimeException("[context " + " params" + " callback is null]");
		}

		LePay lepay = LePay.getInstance(context);

		lepay.setSign(MetaDataUtil.getLePayMetaData("lepay_appkey", context));

		lepay.pay(params, callback);
	}

	/**
	 * 支付调用API，通过LePayTradeInfo传入订单信息
	 */
	public static void doPay(Context context, LePayTradeInfo tradeInfo, LePay.ILePayCallback callback) {
		if (context == null || tradeInfo == null || callback == null) {
			throw new RuntimeException("[context,tradeInfo or callback is null]");
		}
		String ip = NetworkUtils.getLocalIpAddress(context);
		tradeInfo.setIp(ip);
		tradeInfo.setService("lepay.app.api.show.cashier");
		String params = tradeInfo.toString();
		LePay lepay = LePay.getInstance(context);
		lepay.setSign(tradeInfo.getApp_key());
		lepay.pay(params, callback);
	}

	/**
	 * 配置支付Sdk
	 */
	public static void initConfig(Context context, LePayConfig config) {

		LePay.getInstance(context).setConfig(config);
	}
}
