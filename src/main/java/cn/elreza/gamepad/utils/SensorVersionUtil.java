/*
 * Reads the sensor SDK version system property by calling Build's static getString(String) through
 * reflection with access checks disabled.
 */
package cn.elreza.gamepad.utils;

import android.os.Build;

import java.lang.reflect.Method;

public final class SensorVersionUtil {

    public static String getSensorSdkVersion() {
        final String v = getSystemProperty("ro.aliyun.sensorsdkversion");
        // The value "unknown" becomes an empty string, while a reflection failure passes null
        // through.
        return "unknown".equals(v) ? "" : v;
    }

    private static String getSystemProperty(String key) {
        String value = null;
        try {
            Method getStringMethod = Build.class.getDeclaredMethod("getString", new Class<?>[]{String.class});
            getStringMethod.setAccessible(true);
            Object tempObj = getStringMethod.invoke(null, key);
            if (tempObj != null) {
                value = tempObj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
