/*
 * Stand-in for the battle engine's native library bindings (SWIG-style director proxy of the
 * engine's lobby callback struct ko_lobby_t, cn.elreza.battle.sdk.jni); the native engine is not
 * rebuilt. cn.elreza.battle.sdk.internal.Impko_lobby_t extends it and receives the lobby callbacks
 * through KOLobbyInterface, which the stand-in engine (ko_battle_jni) calls. Only the members the
 * project uses.
 */
package cn.elreza.battle.sdk.jni;

public class ko_lobby_t {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public ko_lobby_t() {
        swigCPtr = ko_battle_jniJNI.alloc();
        swigCMemOwn = true;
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
