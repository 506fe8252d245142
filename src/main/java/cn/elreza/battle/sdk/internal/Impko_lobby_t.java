/*
 * Turns callbacks from the native lobby layer into calls on an ICalviLioEngineRaceListener. Each
 * callback reads what it needs through ko_battle_jniJNI getters, which take a raw native handle
 * plus a wrapper object, then hands a Runnable to postRunnableUI. postRunnableUI queues the
 * Runnable on the GL thread while the static mGLSurfaceView is set, and on the handler otherwise.
 * The listener therefore runs on whichever path is chosen at the moment each callback fires, so
 * attachGLThread must come before the callbacks it should affect. Many callbacks also append to
 * the shared text buffer sb, which updateUI copies into the optional TextView on the handler
 * thread.
 */
package cn.elreza.battle.sdk.internal;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.elreza.battle.sdk.jni.ko_battle_jniJNI;
import cn.elreza.battle.sdk.jni.ko_buf_t;
import cn.elreza.battle.sdk.jni.ko_lobby_login_rsp_t;
import cn.elreza.battle.sdk.jni.ko_lobby_room_t;
import cn.elreza.battle.sdk.jni.ko_lobby_score_t;
import cn.elreza.battle.sdk.jni.ko_lobby_t;
import cn.elreza.battle.sdk.jni.ko_lobby_user_t;
import cn.elreza.battle.sdk.jni.ko_str_t;

import com.calvilio.engine.sdk.ICalviLioEngineRaceListener;
import com.calvilio.engine.sdk.bean.CalviLioLobbyUser;
import com.calvilio.engine.sdk.bean.CalviLioLoginRsp;
import com.calvilio.engine.sdk.bean.CalviLioRoom;
import com.calvilio.engine.sdk.bean.CalviLioRoomDelay;
import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;
import com.calvilio.engine.sdk.bean.CalviLioScore;

import java.io.UnsupportedEncodingException;

import org.android.util.common.LOG;
import org.android.util.jni.JNIHelper;

/**
 * Bridges native lobby callbacks to an ICalviLioEngineRaceListener. Each callback runs the listener
 * on the GL thread when a GLSurfaceView is attached, otherwise through the handler. It also keeps
 * a text log for an optional TextView.
 */
public class Impko_lobby_t extends ko_lobby_t implements KOLobbyInterface {

	/**
	 * Message code shared by sendMessageUI and the handler's switch, and used only for received
	 * payloads from ko_lobby_recv.
	 */
	public static final int WHAT_REVE_DATA = 1;
	private TextView tv;

	/**
	 * Static, so one surface is shared by every instance: the three-argument constructor or
	 * attachGLThread redirects dispatch for all of them, and detachGLThread sends all of them back
	 * to the handler.
	 */
	private static GLSurfaceView mGLSurfaceView;

	/**
	 * With this constructor onLobbyListener stays null, so each callback only logs and updates the
	 * view and never reaches a listener.
	 */
	public Impko_lobby_t(TextView tv) {
		this.tv = tv;
	}

	public Impko_lobby_t(ICalviLioEngineRaceListener listener) {
		this.onLobbyListener = listener;
	}

	public Impko_lobby_t(ICalviLioEngineRaceListener listener, GLSurfaceView glsurface) {
		this.onLobbyListener = listener;
		mGLSurfaceView = glsurface;
	}

	public static final void attachGLThread(GLSurfaceView glsurface) {
		mGLSurfaceView = glsurface;
	}

	public static final void detachGLThread() {
		mGLSurfaceView = null;
	}

	/**
	 * The null check is made per call, so callbacks already queued keep the thread they were given
	 * even if the surface is attached or detached later.
	 */
	private void postRunnableUI(final Runnable andRunner) {
		if (mGLSurfaceView != null) {
			mGLSurfaceView.queueEvent(andRunner);
		} else {
			handler.post(andRunner);
		}
	}

	/**
	 * Unlike postRunnableUI, the handler path here sends a Message: the user id goes in arg1 and
	 * the payload in obj, and handleMessage casts them back.
	 */
	private void sendMessageUI(final int userid, final byte[] data) {
		if (mGLSurfaceView != null) {
			mGLSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					onLobbyListener.onDataReceived(userid, data);
				}

			});
		} else {
			Message msg = Message.obtain();
			msg.what = WHAT_REVE_DATA;
			msg.obj = data;
			msg.arg1 = userid;
			handler.sendMessage(msg);
		}
	}

	private ICalviLioEngineRaceListener onLobbyListener;

	/**
	 * Shared log text: callbacks append to it on the native callback thread, and updateUI reads it
	 * and may replace it on the handler thread.
	 */
	StringBuffer sb = new StringBuffer();

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * the object must be built on a thread with a Looper, usually the main thread, or construction
	 * throws.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_REVE_DATA:
				// No null check on the listener is needed here because sendMessageUI is only
				// reached after ko_lobby_recv has checked it.
				onLobbyListener.onDataReceived(msg.arg1, (byte[]) msg.obj);
				break;
			}
		};
	};

	@Override
	public void ko_lobby_err(final int ret, long flag) {
		sb.append("ko_lobby_err->:").append(ret);
		LOG.d("###*** ko_lobby_err:" + ret);
		updateUI();
		if (onLobbyListener != null) {
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					onLobbyListener.onError(ret);
				}
			});
		}
	}

	@Override
	public void ko_lobby_game_over(final CalviLioScore[] pCalviLioScores) {
		// A null score array is logged as a count of 0 and skips the loop, but it is still passed
		// on to the listener.
		LOG.d("****** ko_lobby_game_over: has " + (pCalviLioScores == null ? 0 : pCalviLioScores.length) + " scores!!!");
		if (pCalviLioScores != null) {
			int i = 0;
			for (CalviLioScore pCalviLioScore : pCalviLioScores) {
				sb.append("OnGameOver->" + pCalviLioScore.toString());
				LOG.d("score" + i + " : " + pCalviLioScore.toString());
				i++;
			}
		}
		LOG.d("***********************");
		updateUI();
		if (onLobbyListener != null) {
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					LOG.d("*****  onGameOver , to onGameResult ***");
					// The result code 0 and the text "success" are fixed for every game over,
					// whatever scores arrived.
					onLobbyListener.onGameResult(0, pCalviLioScores, "success");
				}
			});
		}
	}

	@Override
	public void ko_lobby_game_start(final long roundId) {
		LOG.d("ko_lobby_game_start:" + roundId);
		updateUI();
		if (onLobbyListener != null) {
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					onLobbyListener.onGameStart(roundId);
				}
			});
		}
	}

	/**
	 * Reads every value out of native memory on the callback thread and keeps them in final
	 * locals, so the posted Runnable uses only Java ints and never touches rspHandle.
	 */
	@Override
	public void ko_lobby_login(final long rspHandle) {
		LOG.d("ko_lobby_login:rsp" + rspHandle);
		// 登陆的返回码
		ko_lobby_login_rsp_t _ko_lobby_login_rsp_t = new ko_lobby_login_rsp_t();
		// The new wrapper objects only accompany the handle in each getter call; the values always
		// come from the handle.
		final int rtn = ko_battle_jniJNI.ko_lobby_login_rsp_t_rtn_get(rspHandle, _ko_lobby_login_rsp_t);

		ko_lobby_score_t _ko_lobby_score_t = new ko_lobby_score_t();
		// The score is a nested struct inside the login response; its own handle is read here and
		// used with a score wrapper for the reads below.
		long scoreHandle = ko_battle_jniJNI.ko_lobby_login_rsp_t_score_get(rspHandle, _ko_lobby_login_rsp_t);

		final int scoreB = ko_battle_jniJNI.ko_lobby_score_t_b_get(scoreHandle, _ko_lobby_score_t);
		final int scoreC = ko_battle_jniJNI.ko_lobby_score_t_c_get(scoreHandle, _ko_lobby_score_t);
		final int scoreA = ko_battle_jniJNI.ko_lobby_score_t_a_get(scoreHandle, _ko_lobby_score_t);
		final int ext0 = ko_battle_jniJNI.ko_lobby_score_t_extend_0_get(scoreHandle, _ko_lobby_score_t);
		final int ext1 = ko_battle_jniJNI.ko_lobby_score_t_extend_1_get(scoreHandle, _ko_lobby_score_t);
		final int ext2 = ko_battle_jniJNI.ko_lobby_score_t_extend_2_get(scoreHandle, _ko_lobby_score_t);
		final int ext3 = ko_battle_jniJNI.ko_lobby_score_t_extend_3_get(scoreHandle, _ko_lobby_score_t);
		final int ext4 = ko_battle_jniJNI.ko_lobby_score_t_extend_4_get(scoreHandle, _ko_lobby_score_t);
		final int ext5 = ko_battle_jniJNI.ko_lobby_score_t_extend_5_get(scoreHandle, _ko_lobby_score_t);
		final int ext6 = ko_battle_jniJNI.ko_lobby_score_t_extend_6_get(scoreHandle, _ko_lobby_score_t);
		final int ext7 = ko_battle_jniJNI.ko_lobby_score_t_extend_7_get(scoreHandle, _ko_lobby_score_t);
		final int ext8 = ko_battle_jniJNI.ko_lobby_score_t_extend_8_get(scoreHandle, _ko_lobby_score_t);
		final int ext9 = ko_battle_jniJNI.ko_lobby_score_t_extend_9_get(scoreHandle, _ko_lobby_score_t);
		LOG.d("ko_lobby_login:" + rtn);
		sb.append("a:").append(scoreA);
		sb.append("b:").append(scoreB);
		sb.append("c:").append(scoreC);
		// Only field a and the return code are logged; b and c reach the text buffer above.
		LOG.d("########### ok: ret:" + rtn + ", a=" + scoreA + ", " + "###########");
		updateUI();
		if (onLobbyListener != null) {
			postRunnableUI(new Runnable() {

				@Override
				public void run() {
					CalviLioLoginRsp response = new CalviLioLoginRsp();
					response.rtn = rtn;
					CalviLioScore score = new CalviLioScore();
					score.a = scoreA;
					score.b = scoreB;
					score.c = scoreC;
					score.ext0 = ext0;
					score.ext1 = ext1;
					score.ext2 = ext2;
					score.ext3 = ext3;
					score.ext4 = ext4;
					score.ext5 = ext5;
					score.ext6 = ext6;
					score.ext7 = ext7;
					score.ext8 = ext8;
					score.ext9 = ext9;
					response.score = score;
					onLobbyListener.onEnterLobbyRsp(response);
				}
			});
		}
	}

	/**
	 * The payload is decoded as UTF-8 only for the log; the listener gets the raw bytes and the
	 * command unchanged.
	 */
	@Override
	public void ko_lobby_message(final int cmd, long handle) {
		final ko_buf_t buf = new ko_buf_t(handle, false);
		final byte[] bytes = ko_battle_jniJNI.ko_buf_t_BYTE_get(handle, buf);
		try {
			final String message = new String(bytes, "UTF-8");
			sb.append("push message: ").append(message);
			// This logs the whole accumulated buffer, not just this message.
			LOG.d("ko_lobby_message: " + sb);
			if (onLobbyListener != null) {
				postRunnableUI(new Runnable() {
					@Override
					public void run() {
						LOG.d("message:" + message);
						onLobbyListener.onRecvPush(cmd, bytes);
					}
				});
			}
		} catch (UnsupportedEncodingException e1) {
			// Every Java runtime must support UTF-8, so this branch does not occur in practice; if
			// it did, no push would reach the listener.
			e1.printStackTrace();
		}
	}

	/**
	 * Only the user count is fixed on the callback thread. Owner, room id, status and the user ids
	 * are read from roomHandle again when the Runnable runs, so they reflect native memory at that
	 * moment.
	 */
	@Override
	public void ko_lobby_news_room(final long roomHandle) {
		LOG.d("ko_lobby_news_room");
		final ko_lobby_room_t objRoom = new ko_lobby_room_t(roomHandle, false);
		final short userNum = ko_battle_jniJNI.ko_lobby_room_t_usernum_get(roomHandle, objRoom);
		long userArrayHandle = ko_battle_jniJNI.ko_lobby_room_t_users_get(roomHandle, objRoom);
		int[] userIds = new int[userNum];
		JNIHelper.getIntArray(userArrayHandle, userIds);
		updateUI();

		if (onLobbyListener != null) {
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					CalviLioRoom room = new CalviLioRoom();
					room.ownerid = ko_battle_jniJNI.ko_lobby_room_t_ownerid_get(roomHandle, objRoom);
					room.roomid = ko_battle_jniJNI.ko_lobby_room_t_roomid_get(roomHandle, objRoom);
					room.status = ko_battle_jniJNI.ko_lobby_room_t_status_get(roomHandle, objRoom);
					long userArrayHandle0 = ko_battle_jniJNI.ko_lobby_room_t_users_get(roomHandle, objRoom);
					// The array is sized by the earlier count, so with usernum 4 getIntArray fills
					// four ints from the users pointer.
					int[] userIds0 = new int[userNum];
					JNIHelper.getIntArray(userArrayHandle0, userIds0);
					room.usernum = userNum;
					room.users = userIds0;
					// The two zero arguments are constant, so every room update reaches the
					// listener with the same first two values.
					onLobbyListener.onRoomListChanged(0, 0, room);
				}
			});
		}
	}

	@Override
	public void ko_lobby_news_user(final long userHandle) {
		LOG.d("ko_lobby_news_user");
		// Like the room callback, the user's fields are read through userHandle inside the
		// Runnable, not when the callback arrives.
		final ko_lobby_user_t objUser = new ko_lobby_user_t(userHandle, false);
		updateUI();
		if (onLobbyListener != null) {
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					CalviLioLobbyUser lobbyUser = new CalviLioLobbyUser();
					lobbyUser.status = ko_battle_jniJNI.ko_lobby_user_t_status_get(userHandle, objUser);
					lobbyUser.userID = ko_battle_jniJNI.ko_lobby_user_t_userid_get(userHandle, objUser);
					// The name is a nested string struct: its handle is read first, and its data
					// is then read through a ko_str_t wrapper.
					long userNameHandle = ko_battle_jniJNI.ko_lobby_user_t_username_get(userHandle, objUser);
					lobbyUser.userName = ko_battle_jniJNI.ko_str_t_data_get(userNameHandle, new ko_str_t(userNameHandle,
							false));
				}
			});
		}
	}

	/**
	 * The payload is copied into a Java byte array before dispatch, and it goes through
	 * sendMessageUI rather than postRunnableUI.
	 */
	@Override
	public void ko_lobby_recv(final int userid, long data) {
		ko_buf_t bf = new ko_buf_t(data, false);
		final byte[] bs = ko_battle_jniJNI.ko_buf_t_BYTE_get(data, bf);
		if (onLobbyListener != null) {
			sendMessageUI(userid, bs);
		}
	}

	/**
	 * The local sb hides the shared field, so this report never enters the shared log or its size
	 * limit. A null array throws at its length check.
	 */
	@Override
	public void ko_lobby_room_change(final CalviLioRoomUserState[] pRoomUserStates) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pRoomUserStates.length; i++) {
			sb.append("ko_lobby_room_change->userid:").append(pRoomUserStates[i].user_id);
			sb.append("|");
			sb.append("role_id:").append(pRoomUserStates[i].role_id);
			sb.append("|");
			sb.append("status:").append(pRoomUserStates[i].state);
			sb.append("extend1:").append(pRoomUserStates[i].extend1);
			sb.append("extend2:").append(pRoomUserStates[i].extend2);
			sb.append("extend3:").append(pRoomUserStates[i].extend3);
			sb.append("extend4:").append(pRoomUserStates[i].extend4);
			sb.append("grade:").append(pRoomUserStates[i].grade);
			sb.append("is_auto:").append(pRoomUserStates[i].is_auto);
			// Each state ends with a newline, so three states make three lines; the extend, grade
			// and is_auto fields follow one another with no separator.
			sb.append("\n");
		}
		LOG.d("ko_lobby_room_change:" + sb);
		updateUI();
		if (onLobbyListener != null) {
			final StringBuffer sb0 = sb;
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					if (tv != null) {
						// The TextView is changed only through the handler, so it stays on the
						// handler's thread even when this Runnable runs on the GL thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								tv.setText(sb0.toString());
								// Scrolls so the end of the report sits near mid-view: with 3
								// lines, a 40 px text size and a 200 px height, the offset is 3*40
								// - 100 = 20. split drops trailing empty strings, so the last
								// newline adds no line.
								int offset = (int) (sb0.toString().split("\n").length * tv.getTextSize()) - tv.getHeight() / 2;
								tv.scrollTo(0, offset);
							}
						});
					}
					onLobbyListener.onRoomUsersChanged(pRoomUserStates);
				}
			});
		}
	}

	/**
	 * Only logs the delays; entries are joined with no separator between users, and the array
	 * itself is passed to the listener.
	 */
	@Override
	public void ko_lobby_room_delay(final CalviLioRoomDelay[] pRoomDelay) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < pRoomDelay.length; i++) {
			builder.append("ko_lobby_room_delay->userid:").append(pRoomDelay[i].user_id);
			builder.append("|");
			builder.append("room_id:").append(pRoomDelay[i].room_id);
			builder.append("|");
			builder.append("ping:").append(pRoomDelay[i].ping);
		}

		LOG.d("ko_lobby_room_delay:" + builder);
		updateUI();
		if (onLobbyListener != null) {
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					onLobbyListener.onRoomDelay(pRoomDelay);
				}
			});
		}
	}

	/**
	 * Has no separate handling, so extend changes reach the listener as onRoomUsersChanged with
	 * the same logging and view update.
	 */
	public void ko_lobby_room_extend_change(final CalviLioRoomUserState[] states) {
		LOG.d("###*** ko_lobby_room_extend_change callback **####");
		ko_lobby_room_change(states);
	}

	@Override
	public void ko_lobby_room_in(final int ret) {
		// The value is recorded in the log as a room id and is passed to onEnterRoom unchanged.
		sb.append("current roomID:").append(ret);
		sb.append("\n");
		LOG.d("ko_lobby_room_in:" + ret);
		updateUI();
		if (onLobbyListener != null) {
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					onLobbyListener.onEnterRoom(ret);
				}
			});
		}
	}

	/**
	 * Formats and shows states exactly as ko_lobby_room_change does, log prefix included, but
	 * reports to onRoomMatch.
	 */
	@Override
	public void ko_lobby_room_match_cb(final CalviLioRoomUserState[] pRoomUserStates) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pRoomUserStates.length; i++) {
			sb.append("ko_lobby_room_change->userid:").append(pRoomUserStates[i].user_id);
			sb.append("|");
			sb.append("role_id:").append(pRoomUserStates[i].role_id);
			sb.append("|");
			sb.append("status:").append(pRoomUserStates[i].state);
			sb.append("extend1:").append(pRoomUserStates[i].extend1);
			sb.append("extend2:").append(pRoomUserStates[i].extend2);
			sb.append("extend3:").append(pRoomUserStates[i].extend3);
			sb.append("extend4:").append(pRoomUserStates[i].extend4);
			sb.append("grade:").append(pRoomUserStates[i].grade);
			sb.append("is_auto:").append(pRoomUserStates[i].is_auto);
			sb.append("\n");
		}
		LOG.d("ko_lobby_room_match:" + sb);
		updateUI();
		if (onLobbyListener != null) {
			final StringBuffer sb0 = sb;
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					if (tv != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								tv.setText(sb0.toString());
								int offset = (int) (sb0.toString().split("\n").length * tv.getTextSize()) - tv.getHeight() / 2;
								tv.scrollTo(0, offset);
							}
						});
					}
					onLobbyListener.onRoomMatch(pRoomUserStates);
				}
			});
		}
	}

	@Override
	public void ko_lobby_room_num(final int started_room_num, final int readyed_room_num, final int normal_room_num) {
		// Adds the three counts to the shared log but writes nothing through LOG.
		sb.append("room_num:").append("start:" + started_room_num).append("readyed:" + readyed_room_num)
				.append("normal:" + normal_room_num);
		updateUI();
		if (onLobbyListener != null) {
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					onLobbyListener.onQueryRoomNum(started_room_num, readyed_room_num, normal_room_num);
				}
			});
		}
	}

	@Override
	public void ko_lobby_room_owner(final int userid) {
		LOG.d("ko_lobby_room_owner:" + userid);
		updateUI();
		if (onLobbyListener != null) {
			postRunnableUI(new Runnable() {
				@Override
				public void run() {
					onLobbyListener.onRoomMasterChanged(userid);
				}
			});
		}
	}

	/**
	 * Lets a view be attached or swapped after construction; passing null turns off updateUI and
	 * the report display.
	 */
	public void setMsgView(TextView tv) {
		this.tv = tv;
	}

	/**
	 * Does nothing unless a view is set and LOG allows logging; the copy into the view always runs
	 * later on the handler.
	 */
	protected void updateUI() {
		if (tv != null) {
			if (LOG.isAllowLog()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// keep the on-screen log from growing without bound
						if (sb.length() > 1024 * 4) {
							sb = new StringBuffer();
						}
						sb.append("\n");
						tv.setText(sb.toString());
					}
				});
			}
		}
	}
}
