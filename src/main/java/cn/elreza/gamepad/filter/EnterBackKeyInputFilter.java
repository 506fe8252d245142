package cn.elreza.gamepad.filter;

import android.view.InputEvent;
import android.view.KeyEvent;

/**
 * 系统模式下把手柄的A键转换成确认键(KEYCODE_DPAD_CENTER), B键转换成返回键(KEYCODE_BACK)
 */
public final class EnterBackKeyInputFilter implements IKeyEventFilter {

    /**
     * Other keys come back unchanged; null stays null.
     */
    public static InputEvent convert(KeyEvent event) {
        if (event == null) {
            return null;
        }
        int keyCode;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A:
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                keyCode = KeyEvent.KEYCODE_BACK;
                break;
            default:
                return event;
        }
        return new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(), keyCode,
                event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode(),
                event.getFlags(), event.getSource());
    }
}
