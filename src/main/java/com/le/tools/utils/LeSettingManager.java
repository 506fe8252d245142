package com.le.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings file, kept apart from the host application's preferences.
 */
public class LeSettingManager {

	private static final String SETTING_NAME = "le_sdk_setting";

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A new editor each call; the caller commits or applies it.
	 */
	public static SharedPreferences.Editor edit(Context context) {
		return get(context).edit();
	}
}
