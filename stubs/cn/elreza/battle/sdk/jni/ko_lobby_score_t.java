/*
 * Stand-in for the battle engine's native library bindings (SWIG-style proxy of the engine's
 * native struct ko_lobby_score_t, cn.elreza.battle.sdk.jni); the native engine is not rebuilt. The struct
 * lives in ko_battle_jniJNI's plain Java heap under this proxy's handle. Only the members the
 * project calls.
 */
package cn.elreza.battle.sdk.jni;

public class ko_lobby_score_t {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    /** Wraps the struct at handle cPtr; with cMemoryOwn the proxy frees it when collected. */
    public ko_lobby_score_t(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public ko_lobby_score_t() {
        this(ko_battle_jniJNI.alloc(), true);
    }

    static long getCPtr(ko_lobby_score_t obj) {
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

    public void setA(int value) {
        ko_battle_jniJNI.set(swigCPtr, "a", value);
    }

    public void setB(int value) {
        ko_battle_jniJNI.set(swigCPtr, "b", value);
    }

    public void setC(int value) {
        ko_battle_jniJNI.set(swigCPtr, "c", value);
    }

    public void setUserID(int value) {
        ko_battle_jniJNI.set(swigCPtr, "userID", value);
    }

    public void setExtend_num(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_num", value);
    }

    public void setExtend_0(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_0", value);
    }

    public void setExtend_1(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_1", value);
    }

    public void setExtend_2(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_2", value);
    }

    public void setExtend_3(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_3", value);
    }

    public void setExtend_4(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_4", value);
    }

    public void setExtend_5(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_5", value);
    }

    public void setExtend_6(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_6", value);
    }

    public void setExtend_7(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_7", value);
    }

    public void setExtend_8(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_8", value);
    }

    public void setExtend_9(int value) {
        ko_battle_jniJNI.set(swigCPtr, "extend_9", value);
    }
}
