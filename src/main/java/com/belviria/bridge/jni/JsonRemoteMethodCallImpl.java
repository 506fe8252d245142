/*
 * Singleton that forwards JSON calls to a native method and returns its integer result; the native
 * library loads during class initialization, before any call can run.
 */
package com.belviria.bridge.jni;

import app.game.RoomEventListener;
import com.belviria.nativecall.NativeStringCallback;

public class JsonRemoteMethodCallImpl implements NativeStringCallback {
    public RoomEventListener delegate;

    private static native int callNativeMethod(String json);

    static {
        System.loadLibrary("matchvssdk2");
    }

    public static JsonRemoteMethodCallImpl getInstance() {
        return JsonRemoteMethodCallImpl.SingletonHolder.INSTANCE;
    }

    @Override
    public final int invoke(String json) {
        return callNativeMethod(json);
    }

    private static final class SingletonHolder {
        static final JsonRemoteMethodCallImpl INSTANCE = new JsonRemoteMethodCallImpl();
    }
}
