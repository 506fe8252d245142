package cn.elreza.gamepad.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息
 */
public final class DeviceUtils {

    /**
     * 设备系统名, for example "Android 9 (PPR1.180610.011)"; sent with mappings so the collector
     * can tell systems apart.
     */
    public static String getDeviceSystemName() {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.DISPLAY + ")";
    }

    /**
     * 设备名, shown to virtual gamepad clients as the name of this server
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 设备ID: the ANDROID_ID, or the build serial when that is not available
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() == 0) {
            androidId = Build.SERIAL;
        }
        return androidId;
    }

    /**
     * 设备标识: 32 hex characters (MD5 of the device ID), the token the statistics packets carry
     */
    public static String getPid(Context context) {
        return DesDigest.md5Hex(String.valueOf(getDeviceId(context)).getBytes());
    }
}
