package cn.elreza.gamepad.filter;

import android.view.InputEvent;
import android.view.KeyEvent;

/**
 * 系统模式下把手柄的START键转换成菜单键(KEYCODE_MENU)
 */
public final class StartKeyFilter implements IKeyEventFilter {

    /**
     * Other keys come back unchanged; null stays null.
     */
    public static InputEvent convert(KeyEvent event) {
        if (event == null) {
            return null;
        }
        if (event.getKeyCode() != KeyEvent.KEYCODE_BUTTON_START) {
            return event;
        }
        return new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), KeyEvent.KEYCODE_MENU,
                event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode(),
                event.getFlags(), event.getSource());
    }
}
