/*
 * Stand-in for the battle engine's native library bindings (SWIG-generated JNI class of the
 * engine's .so, cn.elreza.battle.sdk.jni); the native engine is not rebuilt. This class plays the
 * native side: the engine's structs live in a plain Java heap of field tables keyed by handle, which
 * the proxy classes (ko_str_t, ko_buf_t, ko_lobby_*_t) allocate, fill in, read and free, as they
 * would native memory. Only the members the project calls. A field never set reads as 0 / null,
 * and an unknown handle reads as an empty struct.
 */
package cn.elreza.battle.sdk.jni;

import java.util.HashMap;
import java.util.Map;

public class ko_battle_jniJNI {

    private static final Map<Long, Map<String, Object>> heap = new HashMap<Long, Map<String, Object>>();

    private static long nextHandle = 1;

    static synchronized long alloc() {
        long handle = nextHandle++;
        heap.put(handle, new HashMap<String, Object>());
        return handle;
    }

    static synchronized void free(long handle) {
        heap.remove(handle);
    }

    static synchronized void set(long handle, String field, Object value) {
        Map<String, Object> struct = heap.get(handle);
        if (struct != null) {
            struct.put(field, value);
        }
    }

    static synchronized Object get(long handle, String field) {
        Map<String, Object> struct = heap.get(handle);
        return struct == null ? null : struct.get(field);
    }

    /** A copy of the fields of the struct at handle (empty for an unknown handle). */
    static synchronized Map<String, Object> snapshot(long handle) {
        Map<String, Object> struct = heap.get(handle);
        return struct == null ? new HashMap<String, Object>() : new HashMap<String, Object>(struct);
    }

    private static int getInt(long handle, String field) {
        Object value = get(handle, field);
        return value == null ? 0 : ((Number) value).intValue();
    }

    private static short getShort(long handle, String field) {
        Object value = get(handle, field);
        return value == null ? 0 : ((Number) value).shortValue();
    }

    private static long getLong(long handle, String field) {
        Object value = get(handle, field);
        return value == null ? 0 : ((Number) value).longValue();
    }

    // ko_lobby_login_rsp_t

    public static int ko_lobby_login_rsp_t_rtn_get(long handle, ko_lobby_login_rsp_t self) {
        return getInt(handle, "rtn");
    }

    /** Handle of the login response's score struct. */
    public static long ko_lobby_login_rsp_t_score_get(long handle, ko_lobby_login_rsp_t self) {
        return getLong(handle, "score");
    }

    // ko_lobby_score_t

    public static int ko_lobby_score_t_a_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "a");
    }

    public static int ko_lobby_score_t_b_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "b");
    }

    public static int ko_lobby_score_t_c_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "c");
    }

    public static int ko_lobby_score_t_extend_0_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "extend_0");
    }

    public static int ko_lobby_score_t_extend_1_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "extend_1");
    }

    public static int ko_lobby_score_t_extend_2_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "extend_2");
    }

    public static int ko_lobby_score_t_extend_3_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "extend_3");
    }

    public static int ko_lobby_score_t_extend_4_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "extend_4");
    }

    public static int ko_lobby_score_t_extend_5_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "extend_5");
    }

    public static int ko_lobby_score_t_extend_6_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "extend_6");
    }

    public static int ko_lobby_score_t_extend_7_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "extend_7");
    }

    public static int ko_lobby_score_t_extend_8_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "extend_8");
    }

    public static int ko_lobby_score_t_extend_9_get(long handle, ko_lobby_score_t self) {
        return getInt(handle, "extend_9");
    }

    // ko_buf_t

    public static byte[] ko_buf_t_BYTE_get(long handle, ko_buf_t self) {
        byte[] bytes = (byte[]) get(handle, "BYTE");
        return bytes == null ? new byte[0] : bytes.clone();
    }

    // ko_lobby_room_t

    public static short ko_lobby_room_t_usernum_get(long handle, ko_lobby_room_t self) {
        return getShort(handle, "usernum");
    }

    /** Handle of the room's user id array. */
    public static long ko_lobby_room_t_users_get(long handle, ko_lobby_room_t self) {
        return getLong(handle, "users");
    }

    public static int ko_lobby_room_t_ownerid_get(long handle, ko_lobby_room_t self) {
        return getInt(handle, "ownerid");
    }

    public static short ko_lobby_room_t_roomid_get(long handle, ko_lobby_room_t self) {
        return getShort(handle, "roomid");
    }

    public static short ko_lobby_room_t_status_get(long handle, ko_lobby_room_t self) {
        return getShort(handle, "status");
    }

    // ko_lobby_user_t

    public static short ko_lobby_user_t_status_get(long handle, ko_lobby_user_t self) {
        return getShort(handle, "status");
    }

    public static int ko_lobby_user_t_userid_get(long handle, ko_lobby_user_t self) {
        return getInt(handle, "userid");
    }

    /** Handle of the user's name string struct. */
    public static long ko_lobby_user_t_username_get(long handle, ko_lobby_user_t self) {
        return getLong(handle, "username");
    }

    // ko_str_t

    public static String ko_str_t_data_get(long handle, ko_str_t self) {
        return (String) get(handle, "data");
    }
}
