/*
 * Sends SDK log messages to Logcat under one tag; only warn and error print, and only when
 * LPAgent.DEBUG is true.
 */
package com.ralsatro.statistics;

import android.util.Log;

class RalsaTroLog {
	private static String TAG = "LPAgent";

	// debug、verbose、info 级别不输出日志
	static void debug(String msg) {
	}

	static void verbose(String msg) {
	}

	static void info(String msg) {
	}

	static void warn(String msg) {
		if (LPAgent.DEBUG)
			Log.w(TAG, msg);
	}

	static void error(String msg) {
		if (LPAgent.DEBUG) {
			Log.e(TAG, msg);
		}
	}
}
