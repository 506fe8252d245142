package cn.elreza.gamepad.server;

import android.os.SystemClock;
import android.view.KeyEvent;

import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.filter.IKeyEventFilter;
import cn.elreza.gamepad.vo.GamePad;

import java.util.ArrayDeque;

/**
 * 虚拟手柄的一次输入, as read from a PadInputMessage message. mode 1 is a key report, any other
 * mode a stick report in axisX and axisY.
 */
public final class PadKeyEvents {

    public int mode;
    /**
     * The key that changed, for keys outside the standard set
     */
    public int keyCode;
    public int action;
    /**
     * One bit per pressed key: bit i stands for IKeyEventFilter.STAND_MAPPING_KEY_DEFINE[i]
     */
    public int keyFlags;
    public float axisX;
    public float axisY;

    public static PadKeyEvents fromState(PadInputMessage state) {
        PadKeyEvents events = new PadKeyEvents();
        events.mode = state.getMode();
        events.keyCode = state.getKeyCode();
        events.action = state.getAction();
        events.keyFlags = state.getKeyFlags();
        events.axisX = state.getAxisX();
        events.axisY = state.getAxisY();
        return events;
    }

    /**
     * A key event of a virtual gamepad: device id ctrlID, source GamePadManager.SOURCE_VIRTUAL and
     * the key code as scan code.
     */
    public static KeyEvent createKeyEvent(int ctrlID, int action, int keyCode) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, keyCode, 0, 0, ctrlID, keyCode, 0, GamePadManager.SOURCE_VIRTUAL);
    }

    /**
     * The key events of a key report: ACTION_DOWN for each standard key whose bit is newly set
     * against the pad's last report (gamePad.lastKeys) and ACTION_UP for each bit cleared. A report
     * that changes no bit but names a key code gives that key with the reported action. Events are
     * pushed to the head, so pollLast takes them in the order they were built.
     */
    public static ArrayDeque<KeyEvent> buildKeyEvents(PadKeyEvents events, GamePad gamePad) {
        ArrayDeque<KeyEvent> keyEvents = new ArrayDeque<KeyEvent>();
        int lastKeys = gamePad.lastKeys;
        int keys = events.keyFlags;
        int[] standardKeys = IKeyEventFilter.STAND_MAPPING_KEY_DEFINE;
        for (int i = 0; i < standardKeys.length; i++) {
            int bit = 1 << i;
            if ((keys & bit) != (lastKeys & bit)) {
                int action = (keys & bit) != 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
                keyEvents.push(createKeyEvent(gamePad.deviceId, action, standardKeys[i]));
            }
        }
        gamePad.lastKeys = keys;
        if (keyEvents.isEmpty() && events.keyCode > 0) {
            keyEvents.push(createKeyEvent(gamePad.deviceId, events.action, events.keyCode));
        }
        return keyEvents;
    }
}
