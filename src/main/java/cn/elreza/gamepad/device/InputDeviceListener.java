/*
 * Callbacks for when an input device is added or removed.
 */
package cn.elreza.gamepad.device;

import android.view.InputDevice;

public interface InputDeviceListener {
    void onDeviceAdded(InputDevice dev);
    void onDeviceRemoved(InputDevice dev);
}
