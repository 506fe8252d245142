package cn.elreza.gamepad.virtual;

/**
 * 绑定虚拟手柄服务的 Intent 常量
 */
public final class VGPIntent {

    /**
     * The action an app binds VirtualGamdPadService with.
     */
    public static final String ACTION = "cn.elreza.gamepad.virtual.action.BIND_VGP";
}
