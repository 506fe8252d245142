/*
 * Phone-info delegate that returns the device id and Bluetooth address it receives, unchanged.
 */
package com.cx.comm;

import com.cx.pluginlib.client.hook.delegate.PhoneInfoDelegate;

public class MyPhoneInfoDelegate implements PhoneInfoDelegate {
    @Override
    public String getDeviceId(String deviceId) {
        return deviceId;
    }

    @Override
    public String getBluetoothAddress(String address) {
        return address;
    }
}
