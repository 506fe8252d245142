/*
 * Stand-in for the battle engine's native library bindings (SWIG-style proxy of the engine's
 * native struct ko_lobby_login_rsp_t, cn.elreza.battle.sdk.jni); the native engine is not rebuilt. The struct
 * lives in ko_battle_jniJNI's plain Java heap under this proxy's handle. Only the members the
 * project calls.
 */
package cn.elreza.battle.sdk.jni;

public class ko_lobby_login_rsp_t {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    /** Wraps the struct at handle cPtr; with cMemoryOwn the proxy frees it when collected. */
    public ko_lobby_login_rsp_t(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public ko_lobby_login_rsp_t() {
        this(ko_battle_jniJNI.alloc(), true);
    }

    static long getCPtr(ko_lobby_login_rsp_t obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    private synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                ko_battle_jniJNI.free(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
}
