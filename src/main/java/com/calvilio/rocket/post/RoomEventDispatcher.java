/*
 * Turns room-engine callbacks into calls on a list of game listeners, run on the handler's thread.
 * Callbacks that carry engine beans or arrays (user states, scores, enter-room counts) are first
 * converted here and recorded into roomInfo, players, userCache or gameState. They then go to this
 * class's own event methods, each of which posts a Runnable to handler that calls the same method
 * on every registered listener in order. handler must be assigned before the first callback
 * arrives, because every posting method calls handler.post. roomId, sessionId and myUserId are
 * only read here, never assigned.
 */
package com.calvilio.rocket.post;

import android.os.Handler;

import com.calvilio.currency.sdk.bean.BattleFields;
import com.calvilio.data.BarInfo;
import com.calvilio.data.PlayRecord;
import com.calvilio.data.StatRecord;
import com.calvilio.data.TimeRecord;
import com.calvilio.engine.sdk.ICalviLioEngineExListener;
import com.calvilio.engine.sdk.CalviLioEngine;
import com.calvilio.engine.sdk.CalviLioErrCode;
import com.calvilio.engine.sdk.bean.CalviLioLoginRsp;
import com.calvilio.engine.sdk.bean.CalviLioRoom;
import com.calvilio.engine.sdk.bean.CalviLioRoomDelay;
import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;
import com.calvilio.engine.sdk.bean.CalviLioScore;
import com.calvilio.engine.sdk.protocol.CalviLioBundle;
import com.calvilio.listener.GameEventListener;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoomEventDispatcher implements GameEventListener, ICalviLioEngineExListener
{
    //内部参数，匹配战场的userId,roomId,sessionId
    public long myUserId = 0;
    /**
     * Passed as the room id argument of every event this class forwards.
     */
    public long roomId = 0;
    /**
     * Read only by onEnterRoom, which passes it as the second argument of onGameInfo or
     * onGameMessage.
     */
    public long sessionId = 0;
    public String appKey;
    /**
     * Only tested against null in onError2, where error 1606 is reported only while this is set.
     */
    public RocketMessageHandler eventSink = null;
    /**
     * Created by the constructor; count comes from onEnterRoom, max from onRoomMasterChanged, min
     * and sum from onGameStart, and count and min are reused as arguments of later events.
     */
    public StatRecord roomInfo = null;
    /**
     * Replaced on each onRoomUsersChanged with the freshly converted array, the same array that is
     * passed to onPlayerStatus.
     */
    public TimeRecord[] players = null;
    /**
     * Set to 0 by the onGameInfo and onGameItems runnables and to 2 by onGameStart and the
     * onRoundEnd runnable. A value of 11 stops onRoomUserChanged from reaching listeners, and
     * onRoomUsersChanged compares it with the local user's state.
     */
    public int gameState = 0;

    //用于监听各种事件
    public Handler handler = null;
    /**
     * Walked by index with size() read on each pass, so a listener added during a dispatch is also
     * reached within that dispatch.
     */
    public Vector<GameEventListener> listeners = new Vector<>();
    //用户信息
    public HashMap<Integer, TimeRecord> userCache = new HashMap<>();


    public RoomEventDispatcher()
    {
        // Created up front so that count and min can be read by events that arrive before any room
        // data.
        roomInfo = new StatRecord();
    }


    public static void gameReady2()
    {
        CalviLioEngine mEngine = CalviLioEngine.getInstance();
        mEngine.gameReady();
    }

    public static void gameStart2()
    {
        CalviLioEngine mEngine = CalviLioEngine.getInstance();
        mEngine.gameStart();
    }


    /**
     * Cached records are dropped before exiting, so users in the next room do not inherit active
     * and elapsed values from this one.
     */
    public final void leaveRoom()
    {
        userCache.clear();
        CalviLioEngine.getInstance().exitRoom(0);
    }

    @Override
    public final void OnRoomObserverJoin(int[] info)
    {
    }

    @Override
    public final void OnRoomObserverLeave(int[] userID)
    {
    }

    @Override
    public final void OnRoomObserverToRoomUser(int[] userID)
    {
    }

    @Override
    public final void OnRoomUserCancelReady(int[] info)
    {
    }

    @Override
    public final void OnRoomUserJoin(int[] userID)
    {
        // Each joined id is reported through onRoomLeft, with the current roomInfo.count as the
        // count, one posted event per id; an empty array posts nothing.
        for (int id : userID)
        {
            onRoomLeft(roomId, roomInfo.count, id);
        }
    }

    @Override
    public final void OnRoomUserLeave(int[] userID)
    {
        for (int id : userID)
        {
            // For each leaving id, the "onUserRoomOut" message with a userID field is sent at once
            // on the calling thread, and then onPlayerLeft is posted; a JSONException is only
            // printed, and onPlayerLeft still follows.
            JSONObject json = new JSONObject();
            try
            {
                json.put("userID", id);
                RocketMessageHandler.sendPost(
                        "onUserRoomOut", json.toString());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            onPlayerLeft(roomId, roomInfo.count, id);
        }
    }

    @Override
    public final void OnRoomUserReady(int[] info)
    {
        // Each ready id goes to onRoundStart as its third argument, with roomInfo.count as the
        // second.
        for (int id : info)
        {
            onRoundStart(roomId, roomInfo.count, id);
        }
    }

    @Override
    public final void OnRoomUserStart(int[] info)
    {
    }

    @Override
    public final void onError2(final int err)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (eventSink != null)
                {
                    // Only code 1606 is reported with its description, and only while eventSink is
                    // set; every listener still receives onError2 for any code.
                    if (err == 1606)
                    {
                        RocketMessageHandler.reportError(err, CalviLioErrCode.getErrCodeDescribe(err));
                    }

                }
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onError2(err);
                }
            }
        });
    }

    @Override
    public final void onStateChanged(final long init)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The final parameters are captured by the anonymous Runnable, so listeners see
                // the values from the time of the call.
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onStateChanged(init);
                }
            }
        });
    }

    @Override
    public final void onRoomUserChanged(final long roomId, final long grade)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                // The check runs when the Runnable executes, not when the callback arrives, so a
                // later change of gameState to 11 still drops an event that is already queued.
                if (gameState != 11)
                {
                    for (int i = 0; i < listeners.size(); ++i)
                    {
                        listeners.get(i).onRoomUserChanged(roomId, grade);
                    }
                }


            }
        });
    }

    @Override
    public final void onRoomUpdated(
            final long roomId, final long count, final long min)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onRoomUpdated(roomId, count, min);
                }
            }
        });
    }

    @Override
    public final void onGameInfo(final long roomId, final long count,
                                 final long init, final long game)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Reset before the listeners run, so any of them that reads gameState sees 0.
                gameState = 0;
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onGameInfo(roomId, count, init, game);
                }
            }
        });
    }

    @Override
    public final void onGameMessage(final long roomId, final long count, final long init,
                                    final String message)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onGameMessage(roomId, count, init, message);
                }
            }
        });
    }

    @Override
    public final void onGameItems(final long roomId,
                                  final long sessionId, final long stateCode, final PlayRecord[] items)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Same reset as in onGameInfo, done before listeners are called.
                gameState = 0;

                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onGameItems(roomId, sessionId, stateCode, items);
                }
            }
        });
    }

    @Override
    public final void onPlayerStatus(final long roomId,
                                     final long sessionId, final StatRecord sum, final TimeRecord[] players)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onPlayerStatus(roomId, sessionId, sum, players);
                }
            }
        });
    }

    @Override
    public final void onRoomMessage(final long roomId,
                                    final String message)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onRoomMessage(roomId, message);
                }
            }
        });
    }

    @Override
    public final void onProductsLoaded(final String name, final long price,
                                       final BarInfo[] products)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onProductsLoaded(name, price, products);
                }
            }
        });
    }

    @Override
    public final void onRoomDestroyed(final long end)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onRoomDestroyed(end);
                }
            }
        });
    }

    @Override
    public final void onRoomJoined(final long roomId, final long count)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onRoomJoined(roomId, count);
                }
            }
        });
    }

    @Override
    public final void onRoomLeft(final long roomId, final long count, final long userId)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onRoomLeft(roomId, count, userId);
                }
            }
        });
    }

    @Override
    public final void onPlayerReady(final long roomId, final long sessionId)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onPlayerReady(roomId, sessionId);
                }
            }
        });
    }

    @Override
    public final void onPlayerLeft(final long roomId, final long count, final long userId)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onPlayerLeft(roomId, count, userId);
                }
            }
        });
    }

    @Override
    public final void onRoundStart(final long roomId, final long grade, final long round)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onRoundStart(roomId, grade, round);
                }
            }
        });
    }

    @Override
    public final void onRoundEnd(final long roomId, final long grade,
                                 final long min)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Set before listeners run, repeating the assignment that onGameStart makes
                // directly.
                gameState = 2;

                for (int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onRoundEnd(roomId, grade, min);
                }
            }
        });
    }


    @Override
    public final void onRoomUsersChanged(CalviLioRoomUserState[] info)
    {
        // Each engine state maps to startTime=user_id, endTime=role_id, elapsed=grade,
        // count=state, and active=(is_auto != 0); for example, is_auto 1 gives active true.
        TimeRecord[] p = new TimeRecord[info.length];
        for (int i = 0; i < info.length; ++i)
        {
            final TimeRecord s = new TimeRecord();
            s.startTime = info[i].user_id;
            s.endTime = info[i].role_id;
            s.elapsed = info[i].grade;
            s.count = info[i].state;

            s.active = info[i].is_auto != 0;
            p[i] = s;

            // For a user already cached, the cached active and elapsed replace the new values, so
            // the first grade and auto flag seen stay in place until leaveRoom. A new user's
            // record object is stored as is and is also the object placed in the array.
            TimeRecord cachedValue = userCache.get((int) s.startTime);
            if (cachedValue != null)
            {
                s.active = cachedValue.active;
                s.elapsed = cachedValue.elapsed;
            } else
            {
                userCache.put((int) s.startTime, s);
            }

            if (s.startTime == myUserId)
            {
                // Only the local user's row can fire an event. With gameState 0 and the user's
                // state 1, onRoomUserChanged(roomId, roomInfo.count) is posted; with gameState 2,
                // nothing happens because the switch handles only case 0.
                if (gameState != s.count)
                {
                    switch (gameState)
                    {
                        case 0:
                            if (s.count == 1)
                            {
                                onRoomUserChanged(roomId, roomInfo.count);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // The array is stored and then posted, with roomInfo serving both as the count source and
        // as the sum argument.
        players = p;
        onPlayerStatus(roomId, roomInfo.count, roomInfo, p);
    }

    @Override
    public final void onDataReceived(int userId, byte[] data)
    {
        // Raw bytes go straight to sendData on the calling thread, without passing through
        // handler.
        RocketMessageHandler.sendData(userId, data);
    }

    @Override
    public final void onError(int code)
    {
        onError2(code);
    }

    @Override
    public final void onEnterLobbyRsp(CalviLioLoginRsp info)
    {
        // Return code 200 leads to onStateChanged, with roomId passed as its argument; any other
        // code sends the text "login failed" through onRoomMessage.
        if (info.rtn == 200)
        {
            onStateChanged(roomId);
        } else
        {
            onRoomMessage(roomId, "login failed");
        }
    }

    @Override
    public final void onRoomListChanged(int type, int roomCount, CalviLioRoom room)
    {
    }

    @Override
    public final void onRoomDetailChanged(CalviLioRoom room)
    {
    }

    @Override
    public final void onExitLobby()
    {

    }

    @Override
    public final void onEnterRoom(int userCount)
    {
        // The count is stored before the branch so that onGameInfo carries it; for example, 3
        // users lead to onGameInfo(roomId, sessionId, 1, 3). A count of 0 or less leads to "enter
        // room failed" instead.
        roomInfo.count = userCount;
        if (userCount > 0)
        {
            onGameInfo(roomId, sessionId, 1, roomInfo.count);
        } else
        {
            onGameMessage(roomId, sessionId, 1, "enter room failed");
        }
    }

    @Override
    public final void onRoomMasterChanged(int new_master)
    {
        // The new master id is stored in roomInfo.max and is also the argument passed to
        // onRoomDestroyed.
        roomInfo.max = new_master;
        onRoomDestroyed(new_master);
    }

    @Override
    public final void onGetBattleFieldsResponse(int rtn, BattleFields[] fields, String msg)
    {
    }

    @Override
    public final void onRoomDelay(CalviLioRoomDelay[] info)
    {
    }

    @Override
    public final void onQueryRoomNum(int result, int num, int max)
    {
    }

    @Override
    public final void onRecvPush(int pushType, byte[] data)
    {
    }

    @Override
    public final void onRoomMatch(CalviLioRoomUserState[] members)
    {
    }

    @Override
    public final void onGameStart(long num)
    {
        // min is stored first so that onRoundEnd below reads the new value. onRoomUpdated and
        // onRoundEnd are posted in that order, so listeners get the update before the round end.
        // gameState becomes 2 at once here, not only when the onRoundEnd runnable runs.
        roomInfo.min = num;
        onRoomUpdated(roomId, roomInfo.count, num);
        onRoundEnd(roomId, roomInfo.count, roomInfo.min);
        roomInfo.sum = StatRecord.STATE_ON;
        gameState = 2;
    }

    @Override
    public final void onGameOver(CalviLioScore info)
    {
    }

    @Override
    public final void onGameResult(int gameId, CalviLioScore[] scores, String msg)
    {
        // Each score becomes one PlayRecord: a, b and c go to startTime, endTime and duration,
        // extend_num goes to losses, and userID goes to wins.
        PlayRecord[] records = new PlayRecord[scores.length];
        for (int i = 0; i < scores.length; ++i)
        {
            CalviLioScore score = scores[i];
            PlayRecord r = new PlayRecord();
            r.startTime = score.a;
            r.endTime = score.b;
            r.duration = score.c;
            r.losses = score.extend_num;
            r.wins = score.userID;
            // history gets extend_num slots. For example, extend_num 3 enters at case 0x3 and
            // fills history[2]=ext2, history[1]=ext1 and history[0]=ext0. A count of 0 or above 10
            // fills nothing, leaving all slots zero, and a negative count throws
            // NegativeArraySizeException on this line.
            r.history = new long[score.extend_num];
            // 有意贯穿：从最高位依次填入全部扩展值
            switch (score.extend_num)
            {
                case 0xA:
                    r.history[9] = score.ext9;
                case 0x9:
                    r.history[8] = score.ext8;
                case 0x8:
                    r.history[7] = score.ext7;
                case 0x7:
                    r.history[6] = score.ext6;
                case 0x6:
                    r.history[5] = score.ext5;
                case 0x5:
                    r.history[4] = score.ext4;
                case 0x4:
                    r.history[3] = score.ext3;
                case 0x3:
                    r.history[2] = score.ext2;
                case 0x2:
                    r.history[1] = score.ext1;
                case 0x1:
                    r.history[0] = score.ext0;
                    break;
                default:
                    break;
            }

            records[i] = r;
        }
        // roomInfo.count and roomInfo.min fill the sessionId and stateCode arguments of the posted
        // event.
        onGameItems(roomId, roomInfo.count, roomInfo.min, records);
    }

    @Override
    public final void onDataReceived(int serverId, CalviLioBundle bundle)
    {

    }
}
