/*
 * Loads the native GameHelper library when the class is first initialised and exposes its native
 * entry points, alongside two Java helpers built on DesDigest.
 */
package cn.elreza.tv.gamebox.jni;

import android.content.Context;

import cn.elreza.gamepad.utils.DesDigest;

public class JNIGameHelper {

    static {
        System.loadLibrary("GameHelper");
    }

    public static native int memoryClean(int memRequest);

    public static native void stopMemoryClean();

    public static native String key(Context paramContext, String paramString);

    /**
     * Returns the MD5 of the bytes as hex.
     */
    public static String peri(byte[] bytes) {
        return DesDigest.md5Hex(bytes);
    }

    /**
     * When decryptDes throws, the stack trace is printed and an empty string is returned, so
     * callers cannot tell a failure from an empty result.
     */
    public static String beast(String digest, String salt) {
        String ret = "";

        try {
            ret = DesDigest.decryptDes(digest, salt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
