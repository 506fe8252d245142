/*
 * Provides static entry points that start a payment. Each doPay overload ends up with a
 * query-style parameter string and sets the signing key on the shared LePay instance. It then
 * registers the order details with LePayManager through addLePayInfo, and only after that calls
 * pay, so the order is recorded before the payment flow starts. initConfig stores settings on that
 * same LePay instance.
 */
package com.letv.lepaysdk;

import android.content.Context;
import android.text.TextUtils;

import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.NetworkUtils;

import java.util.Map;

public class LePayApi {

	/**
	 * 支付调用API，签名取自应用meta-data中的lepay_appkey
	 */
	public static void doPay(Context context, String params, LePay.ILePayCallback callback) {
		// Only context and params are checked here.
		if (context == null || TextUtils.isEmpty(params)) {
			throw new RuntimeException("[context " + " params" + " callback is null]");
		}

		LePay lepay = LePay.getInstance(context);

		lepay.setSign(MetaDataUtil.getLePayMetaData("lepay_appkey", context));

		addLePayInfo(context, params);
		lepay.pay(params, callback);
	}

	/**
	 * 支付调用API，通过LePayTradeInfo传入订单信息
	 */
	public static void doPay(Context context, LePayTradeInfo tradeInfo, LePay.ILePayCallback callback) {
		if (context == null || tradeInfo == null || callback == null) {
			throw new RuntimeException("[context,tradeInfo or callback is null]");
		}
		// The trade info gets the device IP and a fixed service name before toString turns it into
		// the parameter string.
		String ip = NetworkUtils.getLocalIpAddress(context);
		tradeInfo.setIp(ip);
		tradeInfo.setService("lepay.app.api.show.cashier");
		// addLePayInfo later parses this string with extractUrlMaps, so toString must produce the
		// key names it looks up.
		String params = tradeInfo.toString();
		LePay lepay = LePay.getInstance(context);
		lepay.setSign(tradeInfo.getApp_key());
		addLePayInfo(context, params);
		lepay.pay(params, callback);
	}

	/**
	 * 登记订单的LePayInfo：收银台的游戏券和乐币支付页按订单的key读取它（订单号、用户、金额）
	 */
	private static void addLePayInfo(Context context, String params) {
		// A key that is missing from params leaves the matching field unset.
		Map<String, String> order = NetworkUtils.extractUrlMaps(params);
		LePayInfo payInfo = new LePayInfo();
		payInfo.setOut_trade_no(order.get("out_trade_no"));
		payInfo.setUser_id(order.get("user_id"));
		// The same user_id value fills both user fields.
		payInfo.setLetv_user_id(order.get("user_id"));
		payInfo.setPrice(order.get("price"));
		payInfo.setProduct_name(order.get("product_name"));
		payInfo.setAppId(MetaDataUtil.getLePayMetaData("lepay_appid", context));
		LePayManager.getInstance().addLePayInfo(payInfo);
	}

	/**
	 * 配置支付Sdk
	 */
	public static void initConfig(Context context, LePayConfig config) {

		LePay.getInstance(context).setConfig(config);
	}
}
