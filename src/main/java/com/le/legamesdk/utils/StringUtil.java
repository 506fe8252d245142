package com.le.legamesdk.utils;

/**
 * Null-safe checks on text.
 */
public class StringUtil {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when the text is neither null nor "".
	 */
	public static boolean isNotNull(String str) {
		return !isEmptyString(str);
	}
}
