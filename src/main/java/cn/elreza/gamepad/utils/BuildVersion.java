package cn.elreza.gamepad.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public final class BuildVersion {

    /**
     * InputManager and its device listener exist from Jelly Bean (API 16).
     */
    public static boolean isJellyBeanOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
