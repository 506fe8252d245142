/*
 * Holds shared constant values for the payment SDK, grouped into nested classes by use. These
 * include result and request codes, intent and map keys, the device parameter names sent with
 * requests, limits for polling order state, and service endpoints. Most endpoints are built by
 * joining a host string to a path. Almost all members are static final compile-time constants.
 * COUPON_PRICE, COUPON_DISCOUNT and LETV_FIRST_ORDER are plain static fields, so a change made at
 * runtime is seen by every reader in the process.
 */
package com.letv.lepaysdk;

public class Constants {

	public static final String SDK_VERSION = "2.0";
	public static final String APP_VERSION = "2.0";

	public static final boolean DEBUG = false;

	public static final String APK_PKGNAME = "com.letv.lepaysdk";

	public static final String TAG = "LePaySDK";

	public static final int USE_COUPON = 202;// 使用优惠券
	public static final int NO_COUPON = 404;// 无优惠可用

	/**
	 * These two are not final, so their values 1 and 2 can be reassigned at runtime.
	 */
	public static int COUPON_PRICE = 1;
	public static int COUPON_DISCOUNT = 2;

	public static final String NetWork_DATAFault = "网络数据异常";
	public static final String USER_CANCEl = "用户取消";

	/**
	 * Four distinct small codes, 1 to 4, so a result handler can tell the request kinds apart.
	 */
	public static class ApiReqeustCode {
		public static final int ReqeustCode_BindedCard = 1;
		public static final int ReqeustCode_CreditCard = 2;
		public static final int ReqeustCode_DebitCard = 3;
		public static final int ReqeustCode_Cashier = 4;
	}

	public static final int PAYPASS_ACTIVITY = 3;// 进入支付界面
	/**
	 * The value 10 is shared with PayConstants.STATE_PAY and REQ_GET_PAYTOKEN, so these codes can
	 * only be told apart within their own field.
	 */
	public static final int STATE_FINALLY = 10;// 获取状态查询最终结果

	public static final String EXTRA_TRADEINFO = "extra_tradeinfo";

	public static final String KEY_PROTOCOL = "protocol";

	/**
	 * 0 means success and 1 means failure, which is the opposite of a boolean-style 1 for true.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAIL = 1;

	/**
	 * Request parameter names for device details, each carrying a "d_" prefix.
	 */
	public static class UrlSuffixCode {
		public static final String DISPLAY = "d_display";
		public static final String MODEL = "d_model";
		public static final String IMEI = "d_imei";
		public static final String IMSI = "d_imsi";
		public static final String RAM = "d_ram";
		public static final String NET = "d_net";
		public static final String WIFI_MAC = "d_wifi_mac";
		public static final String SDK_VER = "d_sdk_version";
		public static final String OS_SDK = "d_os_version";
		public static final String APP_VER = "d_app_version";
		public static final String VERSION_CODE = "d_package_version";
		public static final String VERSION_NAME = "d_package_name";
		public static final String TERMINAL = "d_terminal";
	}

	public static class PayConstants {

		public static final int REQ_GET_PAYTOKEN = 10;

		public static final String STATE = "state";

		/**
		 * The state codes step by 10 (10, 20, 30, 40), so each flow has its own value under the
		 * "state" key.
		 */
		public static final int STATE_PAY = 10;

		public static final int STATE_ADDCARD = 20;

		public static final int STATE_FORGET_PAY = 30;

		public static final int STATE_FORGET = 40;

		/**
		 * Result states 1 to 3 tell no-password, password and fast payment apart.
		 */
		public static final int RESULT_STATE_NOPASSWORDPAY = 1;

		public static final int RESULT_STATE_PASSWORDPAY = 2;

		public static final int RESULT_STATE_FASTDPAY = 3;

		public static final String KEY_CARDNO = "card_no";

		public static final String KEY_NAME = "name";

		public static final String KEY_ID_NUMBER = "id_number";

		public static final String KEY_MOBILE = "mobile";// 重复

		public static final String KEY_CVV2 = "cvv2";

		public static final String KEY_VALIDITY = "validity";

		public static final String KEY_CARDNUM = "cardnum";

		public static final String KEY_FASTPAY_USERID = "userid";

		public static final String KEY_FASTPAY_STATE = "faststate";

		public static final int KEY_FASTPAY_STATE_ON = 3;// faststate=3

		public static final int KEY_FASTPAY_STATE_OFF = 4;// faststate=4

		public static final int KEY_FAST_USERID_ON = 1;

		public static final int KEY_FAST_USERID_OFF = 2;

		public static final String KEY_SMS_REQ_MOBILE = "mobile";// 重复

		public static final int SMS_RESULT_SUCCESS = 10;

		public static final int SMS_RESULT_FAIL = 20;

		/**
		 * Upper bound of 5 on SMS attempts.
		 */
		public static final int SMS_LIMIT = 5;

		/**
		 * Differs from NetworkConstants.EXCEPTION_MSG_WHAT (10), so a handler receiving both kinds
		 * of message can tell them apart.
		 */
		public static final int EXCEPTION_MSG_WHAT = 20;

		public static final int CASHIER_BIND_SUCCESS = 10;

		public static final int CASHIER_BIND_FAIL = 20;

		public static final int SMS_FORGET_CLOSE = 1;

		public static final int SMS_FORGET_MODIFY = 2;

		public static final int SMS_FORGET_FAIL = 3;

	}

	/**
	 * 网络请求相关数据
	 */
	public static class NetworkConstants {

		public static final int EXCEPTION_MSG_WHAT = 10;

		/**
		 * Pairs a poll count with a long interval, for example 4 queries spaced 2000 apart give a
		 * total span of 8000 in the interval's unit.
		 */
		public static final int PAY_STATE_NUM = 4;

		public static final long PAY_STATE_TIME = 2000L;

		/**
		 * State strings are compared by value against these two literals.
		 */
		public static final String STATE_SUCCESS = "success";

		public static final String STATE_FAIL = "fail";

	}

	public static class NetWorkURl {

		/**
		 * The relative paths that follow have no host and must be joined to one before use.
		 */
		public static final String DEV_HOST = "http://ipay.paysvc.example";

		/*** 订单请求 **/
		public static final String QUERYSTATE_URL = "/pay/app/querystat";
		/*** 表单请求 **/
		public static final String SHOWCASHIER_URL = "/app/showcashier";
		/**** 支付宝 微信订单 **/
		public static final String ALIWXPAY_URL = "/pay/app/";
		/**** 校验验证码 **/
		public static final String VERIFYCODE_URL = "/api/pay/verifycode";
		/**** 获取验证码 **/
		public static final String GETVERIFYCODE_URL = "/api/pay/getverifycode";

		/** 支持的银行列表 **/
		public static final String GETSUPPORTBANKLIST_URL = "/api/getsupportbanklist";
		/** 银行卡信息 **/
		public static final String GETCARDINFO_URL = "/api/getcardinfo";

		public static final String PROTOCOL_H5_URL = "http://minisite.paysvc.example/zt2016/5020/zt1003282241/index.shtml";

		/**
		 * The payment endpoints below are built from this host, so changing it moves both of them.
		 */
		public static final String PAY_HOST = "http://pay.sdk.appstore.example";
		// 微信支付
		public static final String PAY_WX = PAY_HOST + "/api/payment/wxpay";

		// 微信支付结果查询
		public static final String PAY_WX_QUERY = PAY_HOST + "/api/payment/payorder/query";

		/**
		 * The four coin endpoints that follow are built by appending a path to this host.
		 */
		public static final String COIN_HOST = "http://coin.sdk.appstore.example";

		public static final String COIN_CHECK_PASS = COIN_HOST + "/vc/service/user/checkPass";

		public static final String COIN_USER_INFO = COIN_HOST + "/vc/service/getUserCoin";

		public static final String COIN_CONSUME = COIN_HOST + "/vc/service/consumecoin";

		public static final String COIN_LOCKUSER = COIN_HOST + "/vc/service/user/lockUserAccount";

		/****
		 * 优惠券
		 */
		public static final String COUPON_HOST = "http://order.sdk.appstore.example";

		// 查询当前用户有效的优惠券
		public static final String COUPON_QUERY_BY_USERID = COUPON_HOST + "/order/couponService/couponQuery";

		// 查询用户各种状态优惠券数量
		public static final String COUPON_SELECT_COUNT_BY_STATUS = COUPON_HOST + "/order/couponService/couponCount";

		// 冻结优惠券
		public static final String COUPON_CONFIRM = COUPON_HOST + "/order/couponService/confirmCouponV3";

		// 调用优惠券服务使用优惠券
		public static final String COUPON_USE = COUPON_HOST + "/order/couponService/useCoupon";

		// 退还优惠券
		public static final String COUPON_BACK = COUPON_HOST + "/order/couponService/backCoupon";
		
	}

	public static final String PARTNER_ID = "YOUR_PARTNER_ID";// 商户id

	/**
	 * This is a plain static String, not a constant, so its value is read at runtime rather than
	 * inlined.
	 */
	public static String LETV_FIRST_ORDER = "letv_no_coupon_order"; // 是否为第一笔订单
}
