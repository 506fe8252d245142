/*
 * Stand-in for the game battle SDK's native library (libmatchvssdk2.so), which JsonRemoteMethodCallImpl loads
 * and calls with one JSON command ({"action": ..., ...}) through NativeCallRouter. The SDK and its server are not
 * rebuilt: each command the app's GameCommands sends (init, login, joinRoom, leaveRoom, gameReady, gameStart,
 * logout) is answered at once through the callback the Java side keeps, JsonRemoteMethodCallImpl's delegate
 * (app.game.RoomEventListener.onResponse), with {"action": <the command>, "status": 0}; an unknown command gets
 * status -1. The call returns 0, or -1 when no delegate takes the answer. The build compiles it with gcc into
 * target/native/libmatchvssdk2.so, beside the battle engine's stand-in.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static const char *ACTIONS[] = {"init", "login", "joinRoom", "leaveRoom", "gameReady", "gameStart", "logout"};

/* Copies the value of "action" in json into out (empty when absent). */
static void read_action(const char *json, char *out, size_t size) {
    const char *p = strstr(json, "\"action\"");
    out[0] = '\0';
    if (p == NULL || (p = strchr(p + 8, '"')) == NULL) {
        return;
    }
    p++;
    size_t n = 0;
    while (p[n] != '\0' && p[n] != '"' && n + 1 < size) {
        out[n] = p[n];
        n++;
    }
    out[n] = '\0';
}

JNIEXPORT jint JNICALL Java_com_belviria_bridge_jni_JsonRemoteMethodCallImpl_callNativeMethod(JNIEnv *env, jclass cls,
        jstring json) {
    char action[64];
    const char *cmd = (*env)->GetStringUTFChars(env, json, NULL);
    read_action(cmd, action, sizeof action);
    (*env)->ReleaseStringUTFChars(env, json, cmd);

    int status = -1;
    for (size_t i = 0; i < sizeof ACTIONS / sizeof ACTIONS[0]; i++) {
        if (strcmp(action, ACTIONS[i]) == 0) {
            status = 0;
        }
    }
    char answer[160];
    snprintf(answer, sizeof answer, "{\"action\":\"%s\",\"status\":%d}", action, status);

    jmethodID getInstance = (*env)->GetStaticMethodID(env, cls, "getInstance",
            "()Lcom/belviria/bridge/jni/JsonRemoteMethodCallImpl;");
    jobject self = (*env)->CallStaticObjectMethod(env, cls, getInstance);
    jfieldID field = (*env)->GetFieldID(env, cls, "delegate", "Lapp/game/RoomEventListener;");
    jobject delegate = (*env)->GetObjectField(env, self, field);
    if (delegate == NULL) {
        return -1;
    }
    jclass listener = (*env)->FindClass(env, "app/game/RoomEventListener");
    jmethodID onResponse = (*env)->GetMethodID(env, listener, "onResponse", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, delegate, onResponse, (*env)->NewStringUTF(env, answer));
    return 0;
}
