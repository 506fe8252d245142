/*
 * Collects device, package and connection facts as strings, one independent getter per fact, with
 * no shared state and no order of calls. Each getter reads one platform source (TelephonyManager,
 * WifiManager, Build, DisplayMetrics, PackageManager, ActivityManager, ConnectivityManager) and
 * turns a missing service, missing permission, missing package or absent connection into null
 * instead of an exception.
 */
package com.letv.lepaysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.letv.lepaysdk.Constants;

/**
 * Device and package facts sent with each pay request (the d_* url parameters). A value that
 * cannot be read is null; the caller sends "unknown" for it.
 */
public class DeviceUtils {

	/**
	 * The context is ignored; the value is a compile-time constant, as in getAPPVersion.
	 */
	public static String getSDKVersion(Context context) {
		return Constants.SDK_VERSION;
	}

	public static String getAPPVersion(Context context) {
		return Constants.APP_VERSION;
	}

	/**
	 * Needs READ_PHONE_STATE; null without it.
	 */
	public static String getIMSI(Context context) {
		// Catching SecurityException turns a missing permission into null instead of a crash in
		// the caller.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Needs READ_PHONE_STATE; null without it.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getWifiMac(Context context) {
		// Taken from the application context so the service is not tied to whatever activity
		// context was passed in.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return null;
		}
		WifiInfo info = wifi.getConnectionInfo();
		// A null WifiInfo gives null instead of a NullPointerException.
		return info == null ? null : info.getMacAddress();
	}

	public static String getModel(Context context) {
		return Build.MODEL;
	}

	public static String getAndroidVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Screen size in pixels as "width*height", e.g. "1080*1920".
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The numbers follow the current orientation, so the same screen held in landscape gives
		// the larger number first.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getPkgVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// The integer versionCode is turned into decimal text, e.g. 12 gives "12".
		return info == null ? null : String.valueOf(info.versionCode);
	}

	public static String getPkgVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : info.versionName;
	}

	/**
	 * Total memory in bytes.
	 */
	public static String getRam(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return null;
		}
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills the MemoryInfo passed in, so it must run before totalMem is read.
		am.getMemoryInfo(info);
		return String.valueOf(info.totalMem);
	}

	/**
	 * "wifi", "mobile", or null when not connected.
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		// Any connected type other than TYPE_WIFI, such as ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getTerminalType() {
		return "android";
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for no extra package fields; a NameNotFoundException gives null, which
			// both version getters pass on.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
