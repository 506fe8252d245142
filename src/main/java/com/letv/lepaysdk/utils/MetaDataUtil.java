package com.letv.lepaysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the pay SDK's settings (lepay_appid, lepay_appkey) from the application's meta-data in
 * the manifest.
 */
public class MetaDataUtil {

	/**
	 * The value as text (numbers too), or null when the key is absent.
	 */
	public static String getLePayMetaData(String key, Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(key) != null) {
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LOG.logE("meta-data not readable: " + key);
		}
		return null;
	}
}
