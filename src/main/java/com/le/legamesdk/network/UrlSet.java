/*
 * Holds the endpoint URLs used by RequestMaker, each formed by appending a path to one of two
 * service hosts. A constant flag chooses between test and production hosts for both the order
 * service and the coin service. Wallet, password, card and purchase-history paths go to the coin
 * host, while order history, update, coupon and message paths go to the order host.
 */
package com.le.legamesdk.network;

public class UrlSet {
	
	/**
	 * Because this is the constant false, both conditionals below resolve to the production hosts.
	 * Setting it to true moves every public URL to the test hosts at once, since each public
	 * constant is built only from the two selected bases.
	 */
	private static final boolean BUILD_CONFIG_DEBUG = false;
	
	private static final String URL_SDK_SERVICE_TEST = "http://test.order.sdk.gamestore.example";
	private static final String SDK_SERVICE_ORDER = "http://order.sdk.gamestore.example";
	/**
	 * Base for order-service endpoints, chosen once by the flag above.
	 */
	private static final String URL_SDK_SERVICE = (BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_TEST : SDK_SERVICE_ORDER);
	
	private static final String URL_SDK_SERVICE_NATIVE_TEST = "http://test.coin.sdk.gamestore.example";
	private static final String SDK_SERVICE_COIN = "http://coin.sdk.gamestore.example";
	/**
	 * Base for coin-service endpoints, chosen by the same flag.
	 */
	private static final String URL_SDK_SERVICE_NATIVE = (BUILD_CONFIG_DEBUG ? URL_SDK_SERVICE_NATIVE_TEST : SDK_SERVICE_COIN);
	
	
	public static final String URL_USER_INFO = URL_SDK_SERVICE_NATIVE+"/vc/service/getUserCoin";
	public static final String URL_GET_VERIFY_CODE = URL_SDK_SERVICE_NATIVE+"/vc/service/user/getVerificationCode";
	public static final String URL_CHECK_PHONE_VERIFY_CODE = URL_SDK_SERVICE_NATIVE+"/vc/service/user/checkVerificationCode";
	public static final String URL_CHECK_PAY_PASSWORD = URL_SDK_SERVICE_NATIVE+"/vc/service/user/checkPass";
	public static final String URL_SET_PAY_PASSWORD = URL_SDK_SERVICE_NATIVE+"/vc/service/user/setPass";
	public static final String URL_GET_BINDING_BANK_CARD_LIST = URL_SDK_SERVICE_NATIVE+"/vc/service/card/getbindinfo";
	public static final String URL_BINDING_PHONE = URL_SDK_SERVICE_NATIVE+"/vc/service/user/bindPhone";
	public static final String URL_UNBIND_BANK_CARD = URL_SDK_SERVICE_NATIVE+"/vc/service/card/unbindcard";
	public static final String URL_PAY_REMIND = URL_SDK_SERVICE_NATIVE+"/vc/service/user/isSmsAlert";
	/**
	 * The consumption history and pay history endpoints used by getTransactionRecord live on
	 * different hosts.
	 */
	public static final String URL_TRANSACTION_GET_CONSUMPTION_HISTORY = URL_SDK_SERVICE+"/app/orderService/userOrderQuery";
	public static final String URL_TRANSACTION_GET_PAY_HISTORY = URL_SDK_SERVICE_NATIVE+"/vc/service/getuserbuys";
	public static final String URL_AUTO_UPDATE_INFO =URL_SDK_SERVICE+"/message/messageService/upgrade/appinfo";
	public static final String URL_COUPON_QUERY = URL_SDK_SERVICE+"/order/couponService/couponQueryOutSideNoHeader";
	public static final String URL_COUPON_PAY = URL_SDK_SERVICE+"/order/couponService/grantCouponRechargeQueryNoHeader";
	public static final String URL_COUPON_LOGIN = URL_SDK_SERVICE+"/order/couponService/grantCouponFirstLoginNoHeader";
	public static final String URL_MESSAGE_NOTICE = URL_SDK_SERVICE+"/message/messageService/getNotice";
	public static final String URL_MESSAGE_QUIT_NOTICE = URL_SDK_SERVICE+"/message/messageService/getQuitNotice";
	public static final String URL_MESSAGE_NEW = URL_SDK_SERVICE+"/message/messageService/newMessage";
	public static final String URL_MESSAGE_DETAIL = URL_SDK_SERVICE+"/message/messageService/messageDetail";
	public static final String URL_MESSAGE_LIST = URL_SDK_SERVICE+"/message/messageService/getUserMessage";
	/**
	 * The only message endpoint that RequestMaker calls with POST; the other coupon and message
	 * URLs are requested with GET.
	 */
	public static final String URL_NOTICE_SWITCH = URL_SDK_SERVICE+"/message/messageService/updateNotice";
	
}
