package cn.elreza.gamepad.virtual;

import android.content.Intent;

/**
 * 虚拟手柄服务端: runs the gamepad server inside VirtualGamdPadService and hands apps its binder.
 */
public interface IVGPS {

    /**
     * 停止服务端
     */
    void destory();

    /**
     * @return the binder for an app binding with VGPIntent.ACTION, null for any other intent
     */
    IVGPAidl.Stub onAPPBind(Intent intent);
}
