/*
 * Carries the per-payment data a caller supplies on top of LePayTradeInfo: app id, order number,
 * user token and id, consume strings and the virtual-coin flag. Each instance builds its key at
 * construction as "<pid>_lepaykey", the same default LePayManager holds.
 * LePayManager.addLePayInfo(LePayInfo) stores the instance under that key.
 */
package com.letv.lepaysdk.smart;

import com.letv.lepaysdk.model.LePayTradeInfo;

public class LePayInfo extends LePayTradeInfo{

	String extro_info = "";

	/** 开发者透传的订单号 */
	String cooperator_order_no = "";

	String order_sdk_version = "";
	/** 开发者传递的appid */
	private String appId;

	/**
	 * Starts as null, as do appId and the consume strings, while the other string fields start
	 * empty.
	 */
	private String letv_user_access_token;

	private String letv_user_id = "";


	/**
	 * Set once from the process id with no setter, e.g. pid 1234 gives "1234_lepaykey", so every
	 * instance in a process has the same key and a later add under getKey replaces the earlier one
	 * in LePayManager.
	 */
	private String lePayKey = "";	//lepaykey = pid+"_lepaykey"

	/** 是否是虚拟币支付 */
	private boolean isVirtualCoinPay = false;
	/** 开发者注册乐视应用的授权字符串 */
	private String consumeStr;

	private String useCoupon_consumeStr;

	public LePayInfo(){
		lePayKey = android.os.Process.myPid()+"_lepaykey";
	}

	public String getAppId() {
		return appId;
	}

	public String getConsumeStr() {
		return consumeStr;
	}

	public String getCooperator_order_no() {
		return cooperator_order_no;
	}

	public String getExtro_info() {
		return extro_info;
	}

	public String getKey() {
		return lePayKey;
	}

	public String getLetv_user_access_token() {
		return letv_user_access_token;
	}

	public String getLetv_user_id() {
		return letv_user_id;
	}

	public String getOrder_sdk_version() {
		return order_sdk_version;
	}

	public String getUseCoupon_consumeStr() {
		return useCoupon_consumeStr;
	}

	public boolean isVirtualCoinPay() {
		return isVirtualCoinPay;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setConsumeStr(String consumeStr) {
		this.consumeStr = consumeStr;
	}

	public void setCooperator_order_no(String cooperator_order_no) {
		this.cooperator_order_no = cooperator_order_no;
	}

	public void setExtro_info(String extro_info) {
		this.extro_info = extro_info;
	}

	public void setLetv_user_access_token(String letv_user_access_token) {
		this.letv_user_access_token = letv_user_access_token;
	}

	public void setLetv_user_id(String letv_user_id) {
		this.letv_user_id = letv_user_id;
	}

	public void setOrder_sdk_version(String order_sdk_version) {
		this.order_sdk_version = order_sdk_version;
	}

	public void setUseCoupon_consumeStr(String useCoupon_consumeStr) {
		this.useCoupon_consumeStr = useCoupon_consumeStr;
	}

	public void setVirtualCoinPay(boolean isVirtualCoinPay) {
		this.isVirtualCoinPay = isVirtualCoinPay;
	}
}
