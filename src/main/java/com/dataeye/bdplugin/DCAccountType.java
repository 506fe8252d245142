package com.dataeye.bdplugin;

/**
 * 账户类型
 *
 */
public final class DCAccountType {

	/** Anonymous **/
	public static final int DC_Anonymous = 0;

	/** 注册用户 **/
	public static final int DC_Registered = 1;

	/** 新浪微博用户 **/
	public static final int DC_SinaWeibo = 2;

	/** 腾讯QQ用户 **/
	public static final int DC_QQ = 3;

	/** 腾讯微博 **/
	public static final int DC_QQWeibo = 4;

	/** ND91用户 **/
	public static final int DC_ND91 = 5;
	/** Type1 **/
	public static final int DC_Type1 = 6;
	/** Type2 **/
	public static final int DC_Type2 = 7;
	/** Type3 **/
	public static final int DC_Type3 = 8;
	/** Type4 **/
	public static final int DC_Type4 = 9;
	/** Type5 **/
	public static final int DC_Type5 = 10;
	/** Type6 **/
	public static final int DC_Type6 = 11;
	/** Type7 **/
	public static final int DC_Type7 = 12;
	/** Type8 **/
	public static final int DC_Type8 = 13;
	/** Type9 **/
	public static final int DC_Type9 = 14;
	/** Type10 **/
	public static final int DC_Type10 = 15;
}
