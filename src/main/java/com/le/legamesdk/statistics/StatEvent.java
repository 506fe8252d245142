/*
 * Names statistics events as string constants: the SDK steps start, login, pay and end, plus the
 * show, update-now and skip choices of the auto-update prompt.
 */
package com.le.legamesdk.statistics;

/** 事件 
 *  */
public class StatEvent {
    public static final String START = "sdk_start";       //初始化sdk
    public static final String LOGIN = "sdk_login";	      //用户登录
    public static final String PAY = "sdk_pay";             //用户支付
    public static final String END = "sdk_end";             //结束
    public static final String AUTO_UPDATE_SHOW = "AUTO_UPDATE_SHOW";//显示自动更新
    public static final String AUTO_UPDATE_NOW = "AUTO_UPDATE_NOW";  //立即更新
    public static final String AUTO_UPDATE_SKIP = "AUTO_UPDATE_SKIP";//跳过本次更新
}
