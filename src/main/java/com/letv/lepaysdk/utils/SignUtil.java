package com.letv.lepaysdk.utils;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * Builds the text that an order is signed over.
 */
public class SignUtil {

	/**
	 * Sorts the name=value pairs of params by ascending name, drops pairs with an empty value,
	 * joins them with '&' and appends "&key=" and the app key. Example: ("b=2&a=1&c=", "K") gives
	 * "a=1&b=2&key=K".
	 */
	public static String getAscSignDataInfo(String params, String key) {
		String[] pairs = params.split("&");
		Arrays.sort(pairs);
		StringBuilder sb = new StringBuilder();
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			if (eq <= 0 || eq == pair.length() - 1) {
				continue;
			}
			if (sb.length() != 0) {
				sb.append("&");
			}
			sb.append(pair);
		}
		if (!TextUtils.isEmpty(key)) {
			if (sb.length() != 0) {
				sb.append("&");
			}
			sb.append("key=").append(key);
		}
		return sb.toString();
	}
}
