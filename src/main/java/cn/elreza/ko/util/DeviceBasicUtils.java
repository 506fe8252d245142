package cn.elreza.ko.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/**
 * 设备标识: ANDROID_ID, IMEI and a hardware-address based UDID.
 */
public class DeviceBasicUtils {

    private static final Logger LOG = Logger.getLogger(DeviceBasicUtils.class);

    private static final String ETHERNET_ADDRESS_PATH = "/sys/class/net/eth0/address";

    /**
     * Address that Android reports when the real WIFI MAC is hidden from apps.
     */
    private static final String HIDDEN_MAC = "020000000000";

    /**
     * ANDROID_ID; sixteen zeros when it is not available.
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "0000000000000000";
        }
        return deviceId;
    }

    /**
     * 电话模块的设备号; when none can be read, the serial followed by ANDROID_ID.
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            LOG.w("getIMEI.error " + e.toString());
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Build.SERIAL + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    /**
     * 设备唯一标识: the eth0 MAC, else the WIFI MAC, as upper-case hex without colons; the IMEI
     * based id when neither is known.
     */
    public static String getUDID(Context context) {
        String udid = normalizeMac(readEthernetMac());
        if (TextUtils.isEmpty(udid)) {
            udid = normalizeMac(readWifiMac(context));
        }
        if (TextUtils.isEmpty(udid)) {
            udid = getIMEI(context);
        }
        return udid;
    }

    private static String readEthernetMac() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(ETHERNET_ADDRESS_PATH));
            return reader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    LOG.w("readEthernetMac.close " + e.toString());
                }
            }
        }
    }

    private static String readWifiMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    return info.getMacAddress();
                }
            }
        } catch (Exception e) {
            LOG.w("readWifiMac.error " + e.toString());
        }
        return null;
    }

    /**
     * "00:1a:2b:3c:4d:5e" becomes "001A2B3C4D5E"; null for an empty, malformed or hidden address.
     */
    private static String normalizeMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        String hex = mac.trim().replace(":", "").toUpperCase(Locale.US);
        if (!hex.matches("[0-9A-F]{12}") || HIDDEN_MAC.equals(hex) || "000000000000".equals(hex)) {
            return null;
        }
        return hex;
    }
}
