/*
 * Stand-in for the battle engine's native library bindings (SWIG-style module class of the engine's
 * lobby functions, cn.elreza.battle.sdk.jni); the native engine is not rebuilt. Only the members
 * the project calls. It answers as an engine that is not connected to the battle servers: init and
 * uninit keep or drop the callback object; every call that needs the lobby server and returns a
 * result answers NOT_CONNECTED; the calls that only send something to the lobby send nothing, so
 * no lobby callback ever comes back.
 */
package cn.elreza.battle.sdk.jni;

import android.util.Log;

public class ko_battle_jni {

    private static final String TAG = "ko_battle_jni";

    /** Result of every call that needs the server: the network is disconnected (ERRCODE_NETWORK_DISCONNECT). */
    public static final int NOT_CONNECTED = 1606;

    /** The callback object given to ko_lobby_init; null before init and after uninit. */
    private static ko_lobby_t sLobby;

    public static synchronized void ko_lobby_init(ko_lobby_t lobby) {
        sLobby = lobby;
        Log.i(TAG, "ko_lobby_init: not connected");
    }

    public static synchronized void ko_lobby_uninit() {
        sLobby = null;
    }

    public static int ko_lobby_auth_set(ko_lobby_auth_t auth, int appid) {
        Log.w(TAG, "ko_lobby_auth_set appid=" + appid + ": not connected");
        return NOT_CONNECTED;
    }

    public static int ko_lobby_game_logout() {
        return NOT_CONNECTED;
    }

    public static int ko_lobby_leave() {
        return NOT_CONNECTED;
    }

    public static void ko_lobby_entry() {
        notSent("ko_lobby_entry");
    }

    public static void ko_lobby_game_login(ko_str_t token) {
        notSent("ko_lobby_game_login");
    }

    public static void ko_lobby_news_onoff_room(char on) {
        notSent("ko_lobby_news_onoff_room");
    }

    public static void ko_lobby_news_onoff_userlist(char on) {
        notSent("ko_lobby_news_onoff_userlist");
    }

    public static void ko_lobby_room_in(int roomId, int enterType) {
        notSent("ko_lobby_room_in");
    }

    public static void ko_lobby_room_out(int roomId) {
        notSent("ko_lobby_room_out");
    }

    public static void ko_lobby_room_num() {
        notSent("ko_lobby_room_num");
    }

    public static void ko_lobby_ready() {
        notSent("ko_lobby_ready");
    }

    public static void ko_lobby_cancel_ready() {
        notSent("ko_lobby_cancel_ready");
    }

    public static void ko_lobby_start() {
        notSent("ko_lobby_start");
    }

    public static void ko_lobby_over(int roomId, ko_lobby_score_t score) {
        notSent("ko_lobby_over");
    }

    public static void ko_lobby_report_ping(ko_lobby_ping_report_t report) {
        notSent("ko_lobby_report_ping");
    }

    public static void ko_lobby_send(ko_lobby_room_users_t users, ko_buf_t buf) {
        notSent("ko_lobby_send");
    }

    public static void ko_lobby_send_reliable(ko_lobby_room_users_t users, ko_buf_t buf) {
        notSent("ko_lobby_send_reliable");
    }

    private static void notSent(String call) {
        Log.w(TAG, call + ": not connected, nothing sent");
    }
}
