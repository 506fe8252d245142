/*
 * Picks between platform calls whose name changed across Android releases, using the API level of
 * the running system.
 */
package cn.elreza.ko.util;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * 调用因系统版本而不同的 API
 */
public class ApiVersionUtils {

    /**
     * View.setBackground from Android 4.1, setBackgroundDrawable before it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        // SDK_INT is read at run time, so a single build uses whichever call the device provides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
