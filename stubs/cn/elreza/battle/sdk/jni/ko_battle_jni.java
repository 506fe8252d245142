/*
 * Stand-in for the battle engine's native library bindings (SWIG-style module class of the engine's
 * lobby functions, cn.elreza.battle.sdk.jni) and for the battle server behind them; neither is
 * rebuilt. Only the members the project calls. It answers through the callbacks registered with
 * ko_lobby_init (Impko_lobby_t), in the order a lobby server does: the auth set succeeds and names
 * the user; the game login gets the lobby login with rtn 200; a room-in gets a room, then a room
 * change with this user and one opponent (and the same as the match callback), then the owner (this
 * user); a ready gets both players ready; a start gets the game start with a new round id; an over
 * gets the game over with the score the game reported and the opponent's own (10 to 50 by the round's id), and
 * who won; each round played is kept with its field (round) for the platform. While the battle server
 * is set unreachable (as a network without it would be) every call that needs it answers
 * NOT_CONNECTED and nothing comes back.
 */
package cn.elreza.battle.sdk.jni;

import android.util.Log;

import cn.elreza.battle.sdk.internal.KOLobbyInterface;

import org.android.util.jni.JNIHelper;

import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;
import com.calvilio.engine.sdk.bean.CalviLioScore;

public class ko_battle_jni {

    private static final String TAG = "ko_battle_jni";

    /** Result of every call that needs the server while it can't be reached (ERRCODE_NETWORK_DISCONNECT). */
    public static final int NOT_CONNECTED = 1606;

    /** The lobby's login answer for a good login. */
    static final int RTN_LOGIN_OK = 200;

    /** The battle server's stand-in opponent, matched with every user. */
    public static final int OPPONENT_USER_ID = 900001;

    /** False while the battle server can't be reached. */
    public static volatile boolean serverReachable = true;

    /** The callback object given to ko_lobby_init; null before init and after uninit. */
    private static KOLobbyInterface sLobby;

    private static int userId;
    private static int roomId;
    private static int nextRoomId = 100;
    private static long nextRoundId = 5000;
    private static int[] roomStates = new int[0];
    private static int roomField;
    private static long roundId;

    /** The lobby tag that names the field of the room asked for (CalviLioEngine's CMD_KO_LOBBY_ITF_MODIFY_FIELD_ATTR). */
    private static final int FIELD_TAG = 0x00ab;

    /** A round the battle server played: its field and each player's score, as arbitrated. */
    public static final class Round {
        public final long id;
        public final int fieldId;
        public final CalviLioScore[] scores;

        Round(long id, int fieldId, CalviLioScore[] scores) {
            this.id = id;
            this.fieldId = fieldId;
            this.scores = scores;
        }
    }

    private static final java.util.Map<Long, Round> rounds = new java.util.HashMap<Long, Round>();

    public static synchronized void ko_lobby_init(ko_lobby_t lobby) {
        sLobby = (KOLobbyInterface) lobby;
    }

    public static synchronized void ko_lobby_uninit() {
        sLobby = null;
    }

    /** The engine passes the user's id as appid. */
    public static synchronized int ko_lobby_auth_set(ko_lobby_auth_t auth, int appid) {
        if (!serverReachable || appid <= 0) {
            Log.w(TAG, "ko_lobby_auth_set appid=" + appid + ": refused");
            return NOT_CONNECTED;
        }
        userId = appid;
        return 0;
    }

    public static synchronized int ko_lobby_game_logout() {
        return serverReachable ? 0 : NOT_CONNECTED;
    }

    public static synchronized int ko_lobby_leave() {
        roomId = 0;
        roomStates = new int[0];
        return serverReachable ? 0 : NOT_CONNECTED;
    }

    public static void ko_lobby_entry() {
    }

    public static synchronized void ko_lobby_game_login(ko_str_t token) {
        KOLobbyInterface lobby = reachableLobby("ko_lobby_game_login");
        if (lobby == null) {
            return;
        }
        long rsp = ko_battle_jniJNI.alloc();
        ko_battle_jniJNI.set(rsp, "rtn", RTN_LOGIN_OK);
        ko_battle_jniJNI.set(rsp, "score", ko_battle_jniJNI.alloc());
        lobby.ko_lobby_login(rsp);
    }

    public static void ko_lobby_news_onoff_room(char on) {
    }

    public static void ko_lobby_news_onoff_userlist(char on) {
    }

    /** A room id of 0 or less asks for any room: the server opens a new one. */
    public static synchronized void ko_lobby_room_in(int pRoomId, int enterType) {
        KOLobbyInterface lobby = reachableLobby("ko_lobby_room_in");
        if (lobby == null) {
            return;
        }
        roomId = pRoomId > 0 ? pRoomId : nextRoomId++;
        roomField = JNIHelper.lobbyTag(FIELD_TAG);
        lobby.ko_lobby_room_in(roomId);
        roomStates = new int[]{0, 0};
        lobby.ko_lobby_room_change(roomUsers());
        lobby.ko_lobby_room_match_cb(roomUsers());
        lobby.ko_lobby_room_owner(userId);
    }

    public static synchronized void ko_lobby_room_out(int pRoomId) {
        if (pRoomId == roomId) {
            roomId = 0;
            roomStates = new int[0];
        }
    }

    public static void ko_lobby_room_num() {
    }

    public static synchronized void ko_lobby_ready() {
        setRoomState(1, "ko_lobby_ready");
    }

    public static synchronized void ko_lobby_cancel_ready() {
        setRoomState(0, "ko_lobby_cancel_ready");
    }

    public static synchronized void ko_lobby_start() {
        KOLobbyInterface lobby = reachableLobby("ko_lobby_start");
        if (lobby != null && roomId > 0) {
            roundId = nextRoundId++;
            lobby.ko_lobby_game_start(roundId);
        }
    }

    /**
     * The game's score is its first extension; the opponent scores his own (opponentScore of the round), whatever the
     * user scored. The higher score wins (a = 1), the lower loses (b = 1), equal ones draw (c = 1).
     */
    public static synchronized void ko_lobby_over(int pRoomId, ko_lobby_score_t score) {
        KOLobbyInterface lobby = reachableLobby("ko_lobby_over");
        if (lobby == null) {
            return;
        }
        int reported = intOf(ko_battle_jniJNI.snapshot(ko_lobby_score_t.getCPtr(score)).get("extend_0"));
        int opponent = opponentScore(roundId);
        CalviLioScore[] scores = {arbitrate(userId, pRoomId, reported, opponent), arbitrate(OPPONENT_USER_ID, pRoomId, opponent, reported)};
        rounds.put(roundId, new Round(roundId, roomField, scores));
        lobby.ko_lobby_game_over(scores);
    }

    /** The opponent's score in a round: 10 to 50, by the round's id. */
    public static int opponentScore(long round) {
        return 10 + 10 * (int) (round % 5);
    }

    /** The round the battle server played under that id, or null. */
    public static synchronized Round round(long id) {
        return rounds.get(id);
    }

    private static CalviLioScore arbitrate(int user, int pRoomId, int mine, int theirs) {
        CalviLioScore s = new CalviLioScore();
        s.userID = user;
        s.roomID = pRoomId;
        s.roundID = (int) roundId;
        s.extend_num = 1;
        s.ext0 = mine;
        s.a = mine > theirs ? 1 : 0;
        s.b = mine < theirs ? 1 : 0;
        s.c = mine == theirs ? 1 : 0;
        return s;
    }

    public static void ko_lobby_report_ping(ko_lobby_ping_report_t report) {
    }

    public static void ko_lobby_send(ko_lobby_room_users_t users, ko_buf_t buf) {
    }

    public static void ko_lobby_send_reliable(ko_lobby_room_users_t users, ko_buf_t buf) {
    }

    private static void setRoomState(int state, String call) {
        KOLobbyInterface lobby = reachableLobby(call);
        if (lobby != null && roomId > 0) {
            roomStates = new int[]{state, state};
            lobby.ko_lobby_room_change(roomUsers());
        }
    }

    private static CalviLioRoomUserState[] roomUsers() {
        int[] ids = {userId, OPPONENT_USER_ID};
        CalviLioRoomUserState[] users = new CalviLioRoomUserState[roomStates.length];
        for (int i = 0; i < users.length; i++) {
            users[i] = new CalviLioRoomUserState(ids[i], i + 1, roomStates[i]);
        }
        return users;
    }

    private static KOLobbyInterface reachableLobby(String call) {
        if (!serverReachable || sLobby == null) {
            Log.w(TAG, call + ": not connected, nothing sent");
            return null;
        }
        return sLobby;
    }

    private static int intOf(Object value) {
        return value == null ? 0 : ((Number) value).intValue();
    }
}
