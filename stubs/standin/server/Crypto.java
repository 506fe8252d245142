/*
 * Stand-in for the game platform's servers: the bridge to the app's own cn.elreza.ko.util.EncryptUtils,
 * so requests and responses are decrypted and encrypted by the very class the app uses, not a copy.
 * Looked up by name so the stand-in still builds and serves plain JSON while that class is absent.
 */
package standin.server;

import java.lang.reflect.Method;

final class Crypto {
    private static final String CLASS_NAME = "cn.elreza.ko.util.EncryptUtils";

    private Crypto() {
    }

    static boolean available() {
        return method("encrypt") != null && method("decrypt") != null;
    }

    /** EncryptUtils.decrypt(text), or null when it fails or the class is absent. */
    static String decrypt(String text) {
        return call("decrypt", text);
    }

    /** EncryptUtils.encrypt(text), or null when it fails or the class is absent. */
    static String encrypt(String text) {
        return call("encrypt", text);
    }

    private static String call(String name, String text) {
        Method m = method(name);
        if (m == null) {
            return null;
        }
        try {
            Object r = m.invoke(null, text);
            return r == null ? null : r.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static Method method(String name) {
        try {
            return Class.forName(CLASS_NAME).getMethod(name, String.class);
        } catch (Throwable e) {
            return null;
        }
    }
}
