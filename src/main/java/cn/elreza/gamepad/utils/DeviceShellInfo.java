package cn.elreza.gamepad.utils;

/**
 * 一个输入设备在 /proc/bus/input/devices 中的信息
 */
public final class DeviceShellInfo {

    /**
     * 设备名
     */
    public String name;
    /**
     * 厂商ID
     */
    public int vendorId;
    /**
     * 产品ID
     */
    public int productId;

    @Override
    public String toString() {
        return "name:" + name + ";vendorId:" + vendorId + ";productId:" + productId;
    }
}
