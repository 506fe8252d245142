package com.dataeye.bdplugin;

/**
 * 游戏渠道
 *
 */
public class DCChannelConfig {
	/** 默认的渠道设置 **/
	public static final int DC_DEFAULT = 0;

	/**
	 * 移动
	 * */
	public static final int DC_MM = 1;

	/** 联通 **/
	public static final int DC_WO = 2;

}
