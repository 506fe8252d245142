/*
 * Defines the parameter key names attached to statistics events: paid amount, order id, channel,
 * user id, appid, status and SDK version.
 */
package com.le.legamesdk.statistics;

/** 键值  KEY 
 *  */
public class StatKey {

	public static final String PRICE = "sdk_price"; //参数值为用户实际付款金额
	public static final String BILLNO = "sdk_billno"; //订单id
	public static final String CHANNELNO = "sdk_channelno"; //渠道号
	public static final String USER = "sdk_user"; //参数值为登录用户id
	public static final String APPID = "sdk_appid";	//参数值为appid
	public static final String STATUS = "sdk_status";//状态
	public static final String VERSION = "sdk_version";//sdk的version值
}
