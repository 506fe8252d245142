/*
 * Holds the upload endpoint; both event URLs share one base.
 */
package com.ralsatro.statistics;

class LpConstants {
	// 地址配置
	private static String BASE_URL = "http://log.stats.example/pd?r=";

	static final String URL_EVENT = BASE_URL;

	static final String URL_MULT_EVENT = BASE_URL;
}
