/*
 * Stand-in for the plugin engine's (com.cx.pluginlib) hook interface for device values a plugin
 * reads; the engine is outside code that can't be had. The methods com.cx.comm.MyPhoneInfoDelegate
 * implements.
 */
package com.cx.pluginlib.client.hook.delegate;

public interface PhoneInfoDelegate {
    String getDeviceId(String deviceId);

    String getBluetoothAddress(String address);
}
