/*
 * Fans each engine callback out to the Vector of listeners given at construction, calling them one
 * after another in index order on the calling thread. Base ICalviLioEngineListener callbacks reach
 * every listener. The OnRoomUser and OnRoomObserver events reach only listeners that also
 * implement ICalviLioEngineExListener, and onRoomMatch reaches only those implementing
 * ICalviLioEngineRaceListener. RoomUsersChangedListenerWrapper drives the OnRoomUser events
 * through this proxy after diffing user lists. An exception from one listener leaves the loop, so
 * the listeners after it miss that event.
 */
package com.calvilio.engine.sdk.proxy;

import com.calvilio.currency.sdk.bean.BattleFields;
import com.calvilio.engine.sdk.ICalviLioEngineExListener;
import com.calvilio.engine.sdk.ICalviLioEngineListener;
import com.calvilio.engine.sdk.ICalviLioEngineRaceListener;
import com.calvilio.engine.sdk.bean.CalviLioLoginRsp;
import com.calvilio.engine.sdk.bean.CalviLioRoom;
import com.calvilio.engine.sdk.bean.CalviLioRoomDelay;
import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;
import com.calvilio.engine.sdk.bean.CalviLioScore;
import com.calvilio.engine.sdk.protocol.CalviLioBundle;

import java.util.Vector;

/**
 * 将所有回调依次分发给已注册的监听器。
 */
public class EngineListenerProxy implements ICalviLioEngineExListener
{
    /**
     * This is the caller's Vector itself, so entries added or removed through it later change who
     * is reached. Each loop rereads size(), so an entry added during a dispatch also gets that
     * event, and removing one shifts the later entries down one index.
     */
    private Vector<ICalviLioEngineListener> listeners;

    /**
     * Only a null Vector is rejected; an empty one turns every callback into a no-op. A null
     * element is skipped by the instanceof-guarded methods but throws NullPointerException in the
     * base ones, which call it directly.
     */
    public EngineListenerProxy (Vector<ICalviLioEngineListener> pOnLobbyListenerList) {
        if (pOnLobbyListenerList == null) {
            throw new NullPointerException("pOnLobbyListenerList can not be null");
        }
        this.listeners = pOnLobbyListenerList;
    }

    /**
     * Room user and observer events reach only listeners that also implement
     * ICalviLioEngineExListener. Plain listeners are skipped without error.
     */
    @Override
    public void OnRoomObserverJoin(int[] pOtherPlayersNotifyList) {
        // Each listener is handed the same int[], and the wrapper builds a fresh array for each
        // call.
        for (int i = 0; i < listeners.size(); i++) {
            // The Vector is typed to the base interface, so this check and cast are what make the
            // extended method reachable.
            if (listeners.get(i) instanceof ICalviLioEngineExListener) {
                ((ICalviLioEngineExListener) listeners.get(i)).OnRoomObserverJoin(pOtherPlayersNotifyList);
            }
        }
    }

    @Override
    public void OnRoomObserverLeave(int[] pOtherPlayersNotifyList) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof ICalviLioEngineExListener) {
                ((ICalviLioEngineExListener) listeners.get(i)).OnRoomObserverLeave(pOtherPlayersNotifyList);
            }
        }
    }

    @Override
    public void OnRoomObserverToRoomUser(int[] pOtherPlayersNotifyList) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof ICalviLioEngineExListener) {
                ((ICalviLioEngineExListener) listeners.get(i)).OnRoomObserverToRoomUser(pOtherPlayersNotifyList);
            }
        }
    }

    /**
     * The wrapper fires this for users whose state went from 1 back to 0.
     */
    @Override
    public void OnRoomUserCancelReady(int[] pOtherPlayersNotifyList) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof ICalviLioEngineExListener) {
                ((ICalviLioEngineExListener) listeners.get(i)).OnRoomUserCancelReady(pOtherPlayersNotifyList);
            }
        }
    }

    /**
     * The wrapper fires this for users absent from the previous list, and for everyone in the
     * first list it sees.
     */
    @Override
    public void OnRoomUserJoin(int[] pOtherPlayersNotifyList) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof ICalviLioEngineExListener) {
                ((ICalviLioEngineExListener) listeners.get(i)).OnRoomUserJoin(pOtherPlayersNotifyList);
            }
        }
    }

    /**
     * The wrapper fires this for users who were in the previous list but are missing from the new
     * one.
     */
    @Override
    public void OnRoomUserLeave(int[] pOtherPlayersNotifyList) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof ICalviLioEngineExListener) {
                ((ICalviLioEngineExListener) listeners.get(i)).OnRoomUserLeave(pOtherPlayersNotifyList);
            }
        }
    }

    /**
     * The wrapper fires this for users whose state went from 0 to 1.
     */
    @Override
    public void OnRoomUserReady(int[] pOtherPlayersNotifyList) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof ICalviLioEngineExListener) {
                ((ICalviLioEngineExListener) listeners.get(i)).OnRoomUserReady(pOtherPlayersNotifyList);
            }
        }
    }

    /**
     * The wrapper fires this for users whose state went from 1 to 2.
     */
    @Override
    public void OnRoomUserStart(int[] pOtherPlayersNotifyList) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof ICalviLioEngineExListener) {
                ((ICalviLioEngineExListener) listeners.get(i)).OnRoomUserStart(pOtherPlayersNotifyList);
            }
        }
    }

    /**
     * Data, lobby and room callbacks from here on go to every listener, since they belong to the
     * base ICalviLioEngineListener. Each listener gets the same argument objects in turn, so a
     * listener that changes an array changes it for the listeners after it.
     */
    @Override
    public void onDataReceived(int pSrcPlayerId, CalviLioBundle pData) {
        // The bundle and byte[] overloads are dispatched separately, so a listener gets only the
        // form the caller used, not both.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDataReceived(pSrcPlayerId, pData);
        }
    }

    @Override
    public void onDataReceived(int pSrcPlayerId, byte[]  pData) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDataReceived(pSrcPlayerId, pData);
        }
    }

    @Override
    public void onEnterLobbyRsp(CalviLioLoginRsp calviLioLoginRsp) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onEnterLobbyRsp(calviLioLoginRsp);
        }
    }

    @Override
    public void onEnterRoom(int status) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onEnterRoom(status);
        }
    }

    @Override
    public void onError(int eventParam) {
        for (int i = 0; i < listeners.size(); i++) {
            // Errors go to every listener, including those whose base class gives onError an empty
            // body, such as GameListener and LobbyListener.
            listeners.get(i).onError(eventParam);
        }
    }

    @Override
    public void onExitLobby() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onExitLobby();
        }
    }

    @Override
    public void onGameOver(CalviLioScore calviLioScore) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onGameOver(calviLioScore);
        }
    }

    @Override
    public void onGameResult(int pRoomID, CalviLioScore[] pScores, String pCpProto) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onGameResult(pRoomID, pScores, pCpProto);
        }
    }

    @Override
    public void onGameStart(long startTime) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onGameStart(startTime);
        }
    }

    @Override
    public void onGetBattleFieldsResponse(int status, BattleFields[] battleFieldsList, String cpProto) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onGetBattleFieldsResponse(status, battleFieldsList, cpProto);
        }
    }

    @Override
    public void onQueryRoomNum(int gameID, int status, int roomNum) {
        for (int i = 0; i < listeners.size(); i++) {
            // The arguments are forwarded in the same gameID, status, roomNum order, with nothing
            // checked or reordered.
            listeners.get(i).onQueryRoomNum(gameID, status, roomNum);
        }
    }

    @Override
    public void onRecvPush(int srcID, byte[] pPacket) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRecvPush(srcID, pPacket);
        }
    }

    @Override
    public void onRoomDelay(CalviLioRoomDelay[] roomDelays) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRoomDelay(roomDelays);
        }
    }

    @Override
    public void onRoomDetailChanged(CalviLioRoom room) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRoomDetailChanged(room);
        }
    }

    @Override
    public void onRoomListChanged(int roomNum, int type, CalviLioRoom room) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRoomListChanged(roomNum, type, room);
        }
    }

    @Override
    public void onRoomMasterChanged(int userID) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRoomMasterChanged(userID);
        }
    }

    /**
     * Only listeners that implement ICalviLioEngineRaceListener receive room matches.
     */
    @Override
    public void onRoomMatch(CalviLioRoomUserState[] roomUserInfoList) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) instanceof ICalviLioEngineRaceListener) {
                ((ICalviLioEngineRaceListener) listeners.get(i)).onRoomMatch(roomUserInfoList);
            }
        }
    }

    @Override
    public void onRoomUsersChanged(CalviLioRoomUserState[] roomUsers) {
        for (int i = 0; i < listeners.size(); i++) {
            // The raw list reaches every listener as is, and this method does not diff it. The
            // per-user join, leave, ready, cancel and start events come only from
            // RoomUsersChangedListenerWrapper, whose own onRoomUsersChanged calls the OnRoomUser
            // methods above.
            listeners.get(i).onRoomUsersChanged(roomUsers);
        }
    }

}
