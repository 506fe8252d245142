package com.letv.lepaysdk.smart;

import com.letv.lepaysdk.model.TradeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The orders of the running payment, by key: the first order under Constants.LETV_FIRST_ORDER,
 * and each coupon-discounted order under its coupon id, so a coupon picked again is not bound
 * twice.
 */
public class TradeManager {

	private static TradeManager sInstance;

	private Map<String, TradeInfo> mTradeInfoMap = new HashMap<String, TradeInfo>();

	public static synchronized TradeManager getInstance() {
		if (sInstance == null) {
			sInstance = new TradeManager();
		}
		return sInstance;
	}

	private TradeManager() {
	}

	public void addTradeInfo(String key, TradeInfo tradeInfo) {
		mTradeInfoMap.put(key, tradeInfo);
	}

	/**
	 * null when no order is kept under the key.
	 */
	public TradeInfo getTradeInfo(String key) {
		return mTradeInfoMap.get(key);
	}

	public void removeTradeInfo(String key) {
		mTradeInfoMap.remove(key);
	}

	/**
	 * Forgets all orders, when a payment ends.
	 */
	public void clear() {
		mTradeInfoMap.clear();
	}
}
