/*
 * Reads long values from the private "Support" shared-preferences file, returning the caller's
 * default when the key is absent.
 */
package cn.elreza.ko.support.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取 support 组件保存在 "Support" 偏好文件中的数据
 */
public class SupportPrefs {

    private static final String PREFS_NAME = "Support";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }
}
