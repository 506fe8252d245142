/*
 * Stand-in for the Java side of the battle engine's JNI helpers, whose bodies live in the engine's
 * native library (not rebuilt; see cn.elreza.battle.sdk.jni). It keeps what it is given; the
 * stand-in engine hands out no native arrays, so getIntArray leaves dst as it is.
 */
package org.android.util.jni;

import java.util.HashMap;
import java.util.Map;

public class JNIHelper {

    static int serverEnv;

    static String fileDownloadPath;

    static Object lobby;

    static final Map<Integer, Integer> lobbyTags = new HashMap<Integer, Integer>();

    /** Selects the server environment of the native engine (0 official, otherwise test). */
    public static void setServerEnv(int env) {
        serverEnv = env;
    }

    /** Directory where the native engine stores the files it downloads. */
    public static void setFileDownloadPath(String path) {
        fileDownloadPath = path;
    }

    /** Registers the lobby object that receives the native engine's callbacks. */
    public static void initJNIEnv(Object lobbyObject) {
        lobby = lobbyObject;
    }

    /** Sets a lobby attribute tag (command id and its value) sent with the next lobby request. */
    public static synchronized void setKOLobbyTag(int cmd, int value) {
        lobbyTags.put(cmd, value);
    }

    /** The value last set for a lobby tag (0 when none), as the battle server reads it with the request. */
    public static synchronized int lobbyTag(int cmd) {
        Integer value = lobbyTags.get(cmd);
        return value == null ? 0 : value;
    }

    /** Copies dst.length ints from the native array at handle into dst. */
    public static void getIntArray(long handle, int[] dst) {
    }
}
