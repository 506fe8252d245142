/*
 * Holds string keys used as statistics parameter names, such as the paid amount.
 */
package com.le.legamesdk.statistics;

public class Key {
	public static final String PAY_PRICE = "sdk_pay_price"; //参数值为用户实际付款金额
	
	public static final String STATUS = "sdk_appid";//状态
	public static final String APPID = "sdk_appid";		//ID
}
