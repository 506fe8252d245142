package com.letv.lepaysdk.network;

import cn.elreza.ko.net.ServerConfigsManager;
import android.content.Context;
import android.os.Message;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.model.CoinResult;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pay screens' calls to the coin, coupon and cashier services (the hosts in
 * Constants.NetWorkURl). Each call blocks, so it runs off the main thread, and throws
 * LePaySDKException when no answer could be read.
 */
public class NetworkManager {

	private static final int TIMEOUT_MS = 15000;

	private Context mContext;
	/** The order being paid; useCoupon works on it. */
	private LePayInfo mLePayInfo;

	public NetworkManager(Context context, LePayInfo lePayInfo) {
		mContext = context.getApplicationContext();
		mLePayInfo = lePayInfo;
	}

	/**
	 * Checks the user's pay password. Code 2000 means it is right.
	 */
	public CoinResult checkPass(String letv_user_id, String telephone, String password)
			throws LePaySDKException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", letv_user_id);
		params.put("telephone", telephone);
		params.put("password", password);
		return parseCoin(post(Constants.NetWorkURl.COIN_CHECK_PASS, params));
	}

	/**
	 * Pays the order with coins. consumeStr is the signed consume message of the order (with or
	 * without a coupon); type is the consume type, "0" for a game order.
	 */
	public CoinResult consumeCoin(String consumeStr, String type) throws LePaySDKException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("vcMsg", consumeStr);
		params.put("type", type);
		return parseCoin(post(Constants.NetWorkURl.COIN_CONSUME, params));
	}

	/**
	 * Locks the user's coin account after too many wrong passwords.
	 */
	public CoinResult lockUserAccount(String letv_user_id) throws LePaySDKException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", letv_user_id);
		return parseCoin(post(Constants.NetWorkURl.COIN_LOCKUSER, params));
	}

	/**
	 * The user's coupons usable for the order.
	 */
	public CouponResult queryCoupon(String appId, String userId, String outTradeNo, int page, int limit,
			int status, int type) throws LePaySDKException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appId", appId);
		params.put("letvUserId", userId);
		params.put("outTradeNo", outTradeNo);
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(limit));
		params.put("status", String.valueOf(status));
		params.put("type", String.valueOf(type));
		String body = post(Constants.NetWorkURl.COUPON_QUERY_BY_USERID, params);
		try {
			return CouponResult.parseCouponJson(body);
		} catch (Exception e) {
			// The parsers rethrow JSONException unchecked, so Exception is caught here.
			throw new LePaySDKException("coupon list not readable", e);
		}
	}

	/**
	 * Binds (operate 1) a coupon to the order or releases (operate 2) the bound one. On a bind
	 * the answer carries the discounted order number, price and consume message.
	 */
	public CouponResult confirmCoupon(LePayInfo lePayInfo, String appKey, String couponId, String outTradeNo,
			int operate, String ip, String timestamp) throws LePaySDKException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("letvUserId", lePayInfo.getLetv_user_id());
		params.put("appId", lePayInfo.getAppId());
		params.put("appKey", appKey);
		params.put("couponId", couponId);
		params.put("outTradeNo", outTradeNo);
		params.put("price", lePayInfo.getPrice());
		params.put("operate", String.valueOf(operate));
		params.put("ip", ip);
		params.put("timestamp", timestamp);
		return parseCouponOther(post(Constants.NetWorkURl.COUPON_CONFIRM, params));
	}

	/**
	 * Marks the coupon bound to the current order as used.
	 */
	public CouponResult useCoupon() throws LePaySDKException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("letvUserId", mLePayInfo.getLetv_user_id());
		params.put("outTradeNo", mLePayInfo.getOut_trade_no());
		return parseCouponOther(post(Constants.NetWorkURl.COUPON_USE, params));
	}

	/**
	 * Gives the coupon bound to the current order back, after the order could not be paid.
	 */
	public CouponResult backCoupon() throws LePaySDKException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("letvUserId", mLePayInfo.getLetv_user_id());
		params.put("outTradeNo", mLePayInfo.getOut_trade_no());
		return parseCouponOther(post(Constants.NetWorkURl.COUPON_BACK, params));
	}

	/**
	 * Opens the order at the cashier service. The Message has arg1 0 and the order as a
	 * TradeInfo in obj on success; otherwise arg1 is the service's code and the data bundle holds
	 * its message under Result.ResultConstant.errormsg.
	 *
	 * @param encodeParam the signed order parameters, name=value joined by '&'
	 */
	public Message requestTradeToken(String encodeParam) throws LePaySDKException {
		String body = post(Constants.NetWorkURl.DEV_HOST + Constants.NetWorkURl.SHOWCASHIER_URL, encodeParam);
		Result result;
		JSONObject answer;
		try {
			answer = new JSONObject(body);
			result = Result.fromJsonObject(answer);
		} catch (JSONException e) {
			throw new LePaySDKException("cashier answer not readable", e);
		}
		Message message = new Message();
		message.arg1 = result.code;
		message.getData().putString(Result.ResultConstant.errormsg, result.msg);
		if (result.code == 0) {
			Map<String, String> order = NetworkUtils.extractUrlMaps(encodeParam);
			TradeInfo tradeInfo = new TradeInfo();
			tradeInfo.setKey(LePayManager.getInstance().getLePayKey());
			tradeInfo.setPrice(order.get("price"));
			tradeInfo.setLast_order_no(order.get("out_trade_no"));
			// The order's consume message, which the coin payment sends.
			LePayInfo payInfo = LePayManager.getInstance().getLePayInfo(tradeInfo.getKey());
			if (payInfo != null && answer.optJSONObject("data") != null) {
				payInfo.setConsumeStr(answer.optJSONObject("data").optString("vcMsg"));
			}
			message.obj = tradeInfo;
		}
		return message;
	}

	private CoinResult parseCoin(String body) throws LePaySDKException {
		try {
			return CoinResult.parseCoinJson(body);
		} catch (Exception e) {
			throw new LePaySDKException("coin answer not readable", e);
		}
	}

	private CouponResult parseCouponOther(String body) throws LePaySDKException {
		try {
			return CouponResult.parseCouponOtherJson(body);
		} catch (Exception e) {
			throw new LePaySDKException("coupon answer not readable", e);
		}
	}

	private String post(String url, Map<String, String> params) throws LePaySDKException {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new LePaySDKException("UTF-8 missing", e);
		}
		return post(url, sb.toString());
	}

	/**
	 * POSTs the form body and returns the answer text; any HTTP status but 200 is an error.
	 */
	private String post(String url, String form) throws LePaySDKException {
		if (!NetworkUtils.isNetworkAvaialble(mContext)) {
			throw new LePaySDKException(Constants.NetWork_DATAFault);
		}
		HttpURLConnection connection = null;
		try {
			connection = NetworkUtils.openHttpURLConnection(mContext,
					ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().payServer, url));
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] data = form.getBytes("UTF-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new LePaySDKException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1) {
					buffer.write(chunk, 0, n);
				}
				String body = buffer.toString("UTF-8");
				LOG.logI(url + " -> " + body);
				return body;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new LePaySDKException(Constants.NetWork_DATAFault, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
