/*
 * Reads device identifiers and network state through Android system services. getDeviceUuid joins
 * the telephony device id and the secure android_id setting into a name-based UUID. It returns an
 * empty string when the context is null or the phone-state permission is not granted. getIMEI and
 * getMacAddress return the raw values without those checks. isNetworkConnected inspects the active
 * network.
 */
package com.le.tools.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class LeDeviceUtil {
	private static final String UPDATA_FILE_CACHE_PATH = "updata";
	private static final String TAG = "MobileUtils";

	// ----------------------------------------- 权限判断 ----------------------------------------

	private static boolean checkPermissions(Context context, String permission){
		PackageManager packageManager = context.getPackageManager();
		// The check is made against this app's own package, so it reflects only what this app has
		// been granted.
		return packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	// ----------------------------------------- UUID ----------------------------------------

	/**
     * 获取设备的唯一标识。采用DeviceId + AndroidId 来计算。 注意，如果没有READ_PHONE_STATE权限，则会返回""
     */
    public static String getDeviceUuid(Context context) {
    	String uuid = "";
    	
        if (context == null) {
            return uuid;
        }
        
        if(!checkPermissions(context, android.Manifest.permission.READ_PHONE_STATE)){
        	Log.e("SampleDevice", "required android.permission.READ_PHONE_STATE");
        	return uuid;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Prefixing "" turns a null result into the text "null", so the concatenation below never
        // throws on a missing id.
        String deviceId = "" + tm.getDeviceId();
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");
        
        String deviceUuid = deviceId + androidId;
        try {
			// nameUUIDFromBytes builds a version-3 UUID from the MD5 of the bytes, so the same two
			// ids always give the same 36-character string.
			UUID u = UUID.nameUUIDFromBytes(deviceUuid.getBytes("utf-8"));
			uuid = u.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        return uuid;
    }

	// ----------------------------------------- IMEI ----------------------------------------

	/**
	 * 获取设备唯一标识id
	 */
	public static String getIMEI(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike getDeviceUuid, no null-context or permission check is made before this call.
		return tm.getDeviceId();
	}

	// ----------------------------------------- Mac ----------------------------------------

	/**
	 * 获取设备MacAddress
	 */
	public static String getMacAddress(Context context){
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	// ----------------------------------------- 网络判断 ----------------------------------------

	/**
	 * 判断网络状态
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) (context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		if (mgr != null) {
			NetworkInfo ni = mgr.getActiveNetworkInfo();
			// A network counts as connected when it is available, even if it is not yet
			// connecting; with no active network the result is false.
			return ni != null ? ni.isAvailable() || ni.isConnectedOrConnecting() : false;
		}
		return false;
	}
}
