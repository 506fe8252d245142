package org.android.util.jni;

/**
 * Java side of the battle engine's JNI helpers. The methods are implemented in the engine's native
 * library, which CalviLioEngine loads in its static initializer before any of them is called.
 */
public class JNIHelper {

    /** Selects the server environment of the native engine (0 official, otherwise test). */
    public static native void setServerEnv(int env);

    /** Directory where the native engine stores the files it downloads. */
    public static native void setFileDownloadPath(String path);

    /** Registers the lobby object that receives the native engine's callbacks. */
    public static native void initJNIEnv(Object lobby);

    /** Sets a lobby attribute tag (command id and its value) sent with the next lobby request. */
    public static native void setKOLobbyTag(int cmd, int value);

    /** Copies dst.length ints from the native array at handle into dst. */
    public static native void getIntArray(long handle, int[] dst);
}
