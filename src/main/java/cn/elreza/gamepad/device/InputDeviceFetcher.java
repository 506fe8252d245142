package cn.elreza.gamepad.device;

import android.view.InputDevice;

/**
 * 根据设备ID获取输入设备
 */
public interface InputDeviceFetcher {

    /**
     * @return 输入设备, null when no device has that id
     */
    InputDevice getInputDevice(int id);
}
