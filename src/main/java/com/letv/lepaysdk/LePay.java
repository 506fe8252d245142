package com.letv.lepaysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.smart.TradeManager;
import com.letv.lepaysdk.utils.MD5Util;
import com.letv.lepaysdk.utils.SignUtil;
import com.letv.lepaysdk.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a payment: the order is opened at the cashier service, then the cashier screen shows it.
 * The callback is kept under the order's key until the payment ends.
 */
public class LePay {

	private static LePay sInstance;

	private Context mContext;
	private String mSign;
	private LePayConfig mConfig = new LePayConfig();
	private Map<String, ILePayCallback> mCallbackMap = new HashMap<String, ILePayCallback>();

	public static synchronized LePay getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LePay(context);
		}
		return sInstance;
	}

	private LePay(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The app key that unsigned order parameters are signed with.
	 */
	public void setSign(String sign) {
		mSign = sign;
	}

	public void setConfig(LePayConfig config) {
		mConfig = config;
	}

	public LePayConfig getConfig() {
		return mConfig;
	}

	/**
	 * The pay callbacks by order key.
	 */
	public Map<String, ILePayCallback> getmCallbackMap() {
		return mCallbackMap;
	}

	/**
	 * Opens the order and shows the cashier. Failures to open it reach the callback as
	 * NONETWORK (no answer) or FAILT (refused).
	 *
	 * @param params the order, name=value joined by '&'; a sign is added when it has none
	 */
	public void pay(String params, final ILePayCallback callback) {
		final String signedParams;
		if (params.contains("sign=") || TextUtils.isEmpty(mSign)) {
			signedParams = params;
		} else {
			signedParams = params + "&sign=" + MD5Util.MD5(SignUtil.getAscSignDataInfo(params, mSign));
		}
		ThreadUtil.execUi(new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... voids) {
				Message result = new Message();
				try {
					result = new NetworkManager(mContext, null).requestTradeToken(signedParams);
				} catch (LePaySDKException e) {
					result.arg1 = -1;
					result.getData().putString(Result.ResultConstant.errormsg, Constants.NetWork_DATAFault);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Message result) {
				String msg = result.getData().getString(Result.ResultConstant.errormsg);
				if (result.arg1 == -1) {
					callback.payResult(ELePayState.NONETWORK, msg);
				} else if (result.arg1 == 0 && result.obj instanceof TradeInfo) {
					TradeInfo tradeInfo = (TradeInfo) result.obj;
					mCallbackMap.put(tradeInfo.getKey(), callback);
					TradeManager.getInstance().addTradeInfo(Constants.LETV_FIRST_ORDER, tradeInfo);
					Intent intent = new Intent(mContext, CashierAcitivity.class);
					intent.putExtra(Constants.EXTRA_TRADEINFO, tradeInfo);
					if (!(mContext instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					mContext.startActivity(intent);
				} else {
					callback.payResult(ELePayState.FAILT, msg);
				}
			}
		}, new Void[] {});
	}

	/**
	 * The end of a payment, on the main thread.
	 */
	public interface ILePayCallback {
		void payResult(ELePayState state, String message);
	}
}
