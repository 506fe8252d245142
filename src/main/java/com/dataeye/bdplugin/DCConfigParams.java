/*
 * Gives typed read access to the online parameters in OnlineConfigStore.params and triggers their
 * refresh. Each getter returns the caller's default when no parameters are loaded or the stored
 * text is missing or unusable. update() passes the one listener stored here to
 * OnlineConfigStore.update, so the listener must be set first.
 */
package com.dataeye.bdplugin;

import android.text.TextUtils;

import com.dataeye.bdplugin.core.OnlineConfigStore;

/**
 * 在线参数
 *
 */
public class DCConfigParams {

    /**
     * Holds one listener at a time; each setter call replaces the previous one.
     */
    private static ConfigParamsUpdateListener updateListener = null;

    /**
     * 设置更新回调方法
     * 
     * @param listener
     */
    public static void setConfigParamsUpdateListener(final ConfigParamsUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * 更新在线参数
     */
    public static void update() {
        OnlineConfigStore.update(false, updateListener);
    }

    /***
     * 返回整型参数值
     * 
     * @param key
     * @param defaultValue
     * @return
     */

    public static int getParameterInt(String key, int defaultValue) {
        int value = defaultValue;

        if (null != OnlineConfigStore.params) {
            String tempValue = (String) OnlineConfigStore.params.get(key);
            // Any parse failure returns the default, such as a missing key, "abc", or
            // "3000000000", which exceeds int range; "42" gives 42.
            try {
                value = Integer.parseInt(tempValue);
            } catch (Throwable t) {
            }
        }

        return value;
    }

    /***
     * 返回Long型参数值
     * 
     * @param key
     * @param defaultValue
     * @return
     */

    public static long getParameterLong(String key, long defaultValue) {
        long value = defaultValue;
        if (null != OnlineConfigStore.params) {
            String tempValue = (String) OnlineConfigStore.params.get(key);
            // Same fallback as getParameterInt, with the wider long range.
            try {
                value = Long.parseLong(tempValue);
            } catch (Throwable t) {

            }
        }

        return value;
    }

    /***
     * 返回Boolean类型参数值
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    public static boolean getParameterBoolean(String key, boolean defaultValue) {

        boolean value = defaultValue;
        if (null != OnlineConfigStore.params) {
            String tempValue = (String) OnlineConfigStore.params.get(key);
            // A missing or empty value returns the default.
            if (TextUtils.isEmpty(tempValue)) {
                return value;
            }
            // Matching ignores case: on, yes or 1 give true, and off, no or 0 give false. Any
            // other text goes to Boolean.parseBoolean, where only "true" in any case is true, so
            // "enabled" gives false even when the default is true.
            if ("on".equals(tempValue.toLowerCase()) || "yes".equals(tempValue.toLowerCase())
                    || "1".equals(tempValue.toLowerCase())) {
                value = true;
            } else if ("off".equals(tempValue.toLowerCase()) || "no".equals(tempValue.toLowerCase())
                    || "0".equals(tempValue.toLowerCase())) {
                value = false;
            } else {
                value = Boolean.parseBoolean(tempValue);
            }
        }

        return value;
    }

    public static String getParameterString(String key, String defaultValue) {

        String value = defaultValue;
        if (null != OnlineConfigStore.params) {

            String tempValue = (String) OnlineConfigStore.params.get(key);
            // An empty stored string counts as unset and yields the default.
            if (!TextUtils.isEmpty(tempValue)) {

                value = tempValue;
            }
        }
        return value;
    }
}
