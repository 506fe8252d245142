/*
 * Small static helpers for the statistics code: the current time in seconds, an MD5 hex digest,
 * and a connectivity check; none keep state.
 */
package com.ralsatro.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Utils {

	/**
	 * 当前时间，单位为秒
	 */
	static String getTime() {
		// Integer division truncates, e.g. 1500000000999 ms gives "1500000000".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 字符串的MD5值(32位小写十六进制)
	 */
	static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// The 0xff mask turns a signed byte into 0..255, so -1 prints "ff" rather than
				// "ffffffff"; %02x pads to two digits, so 16 digest bytes give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			RalsaTroLog.error("md5 error:" + e.getMessage());
			// Both failures return an empty string rather than throwing.
			return "";
		} catch (UnsupportedEncodingException e) {
			RalsaTroLog.error("md5 error:" + e.getMessage());
			return "";
		}
	}

	/**
	 * 是否有可用的网络连接
	 */
	static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as no connection.
		return info != null && info.isConnected();
	}
}
