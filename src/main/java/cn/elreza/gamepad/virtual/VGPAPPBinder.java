/*
 * Abstract base for app-side player listeners, adding nothing to the generated stub.
 */
package cn.elreza.gamepad.virtual;

public abstract class VGPAPPBinder extends IOnPlayerListenerAidl.Stub {
}
