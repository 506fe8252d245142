/*
 * Tells whether a key code is one of the four D-pad direction keys; the centre key and all other
 * keys give false.
 */
package cn.elreza.ko.common;

import android.view.KeyEvent;

/**
 * 按键码工具
 */
public class KeyCodes {

    /**
     * 是否为方向键（上下左右）
     */
    public static boolean isDirectionKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }
}
