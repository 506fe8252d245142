package cn.elreza.battle.sdk.internal;

import com.calvilio.engine.sdk.bean.CalviLioRoomDelay;
import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;
import com.calvilio.engine.sdk.bean.CalviLioScore;

/**
 * Callbacks of the native lobby. Handles (long) point at native structs that the callee reads
 * through ko_battle_jniJNI during the call.
 */
public interface KOLobbyInterface {

	/** An error code from the lobby; flag is the native error flag. */
	void ko_lobby_err(int ret, long flag);

	/** The scores of a finished round. */
	void ko_lobby_game_over(CalviLioScore[] pCalviLioScores);

	void ko_lobby_game_start(long roundId);

	/** Login response; rspHandle points at a ko_lobby_login_rsp_t. */
	void ko_lobby_login(long rspHandle);

	/** A pushed message; handle points at a ko_buf_t with its bytes. */
	void ko_lobby_message(int cmd, long handle);

	/** Room news; roomHandle points at a ko_lobby_room_t. */
	void ko_lobby_news_room(long roomHandle);

	/** User news; userHandle points at a ko_lobby_user_t. */
	void ko_lobby_news_user(long userHandle);

	/** Data from another user in the room; data points at a ko_buf_t. */
	void ko_lobby_recv(int userid, long data);

	void ko_lobby_room_change(CalviLioRoomUserState[] pRoomUserStates);

	void ko_lobby_room_delay(CalviLioRoomDelay[] pRoomDelay);

	/** The id of the room entered. */
	void ko_lobby_room_in(int ret);

	void ko_lobby_room_match_cb(CalviLioRoomUserState[] pRoomUserStates);

	void ko_lobby_room_num(int started_room_num, int readyed_room_num, int normal_room_num);

	void ko_lobby_room_owner(int userid);
}
