/*
 * Opens the library's single private preferences file, named "GAMEPAD.0.sp", and stores strings in
 * it. saveString writes synchronously through commit and ignores its success flag.
 */
package cn.elreza.gamepad.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesUtil {

    public static SharedPreferences getPreferences(Context context) {
        StringBuilder name = new StringBuilder("GAMEPAD");
        name.append(".").append("0");
        name.append(".sp");
        return context.getSharedPreferences(name.toString(), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static void saveString(Context context, String key, String content) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (editor != null) {
            editor.putString(key, content);
            editor.commit();
        }
    }
}
