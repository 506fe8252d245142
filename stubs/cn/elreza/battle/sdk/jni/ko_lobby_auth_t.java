/*
 * Stand-in for the battle engine's native library bindings (SWIG-style proxy of the engine's
 * native struct ko_lobby_auth_t, cn.elreza.battle.sdk.jni); the native engine is not rebuilt. The struct
 * lives in ko_battle_jniJNI's plain Java heap under this proxy's handle. Only the members the
 * project calls.
 */
package cn.elreza.battle.sdk.jni;

public class ko_lobby_auth_t {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    /** Wraps the struct at handle cPtr; with cMemoryOwn the proxy frees it when collected. */
    public ko_lobby_auth_t(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public ko_lobby_auth_t() {
        this(ko_battle_jniJNI.alloc(), true);
    }

    static long getCPtr(ko_lobby_auth_t obj) {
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

    public void setVersion_sdk(short value) {
        ko_battle_jniJNI.set(swigCPtr, "version_sdk", value);
    }

    public void setDevelop_id(int value) {
        ko_battle_jniJNI.set(swigCPtr, "develop_id", value);
    }

    public void setGame_id(int value) {
        ko_battle_jniJNI.set(swigCPtr, "game_id", value);
    }

    /** Copies the struct's fields into this one, as a struct member is copied by value. */
    public void setDeviceid(ko_str_t value) {
        ko_battle_jniJNI.set(swigCPtr, "deviceid", ko_battle_jniJNI.snapshot(ko_str_t.getCPtr(value)));
    }

    /** Copies the struct's fields into this one, as a struct member is copied by value. */
    public void setSignature(ko_str_t value) {
        ko_battle_jniJNI.set(swigCPtr, "signature", ko_battle_jniJNI.snapshot(ko_str_t.getCPtr(value)));
    }

    public void setVersion_game(short value) {
        ko_battle_jniJNI.set(swigCPtr, "version_game", value);
    }

    public void setField_id(int value) {
        ko_battle_jniJNI.set(swigCPtr, "field_id", value);
    }

    public void setService_id(int value) {
        ko_battle_jniJNI.set(swigCPtr, "service_id", value);
    }

    /** Copies the struct's fields into this one, as a struct member is copied by value. */
    public void setPackagename(ko_str_t value) {
        ko_battle_jniJNI.set(swigCPtr, "packagename", ko_battle_jniJNI.snapshot(ko_str_t.getCPtr(value)));
    }
}
