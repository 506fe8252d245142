/*
 * Turns each full user list of a room into per-user events by diffing it against the list from the
 * previous call. onRoomUsersChanged sorts every current user into join, ready, cancel or start by
 * comparing its state with the stored one, and collects users who vanished as leavers. It then
 * calls the proxy's OnRoomUser method for each non-empty group and keeps the new array as the
 * baseline. That stored array is the only state between calls, so the events depend on the order
 * in which lists arrive.
 */
package com.calvilio.engine.sdk.listener;

import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;
import com.calvilio.engine.sdk.proxy.EngineListenerProxy;

import java.util.ArrayList;

/**
 * 比较前后两次 onRoomUsersChanged 的用户状态列表，转换为加入、离开、准备等事件并通过 proxy 分发。
 */
public class RoomUsersChangedListenerWrapper {
    /**
     * Baseline from the last accepted call. It is null until then, which makes every user of the
     * first list a join. The array reference is kept as is, so if the caller changes that array
     * later, the next diff sees the change.
     */
    private CalviLioRoomUserState[] mLastCalviLioRoomUserStateArray;
    private EngineListenerProxy mCalviLioEngineListenerProxy;

    public RoomUsersChangedListenerWrapper(EngineListenerProxy calviLioEngineListenerProxy) {
        mCalviLioEngineListenerProxy = calviLioEngineListenerProxy;
    }

    /**
     * Returns the state of the first entry with this id, or 0 when none matches. It needs a
     * non-null baseline, and callers reach it only after isExistInLastRoomUser has returned true.
     */
    private int getRoomUserLastState(int userId) {
        int res = 0;
        for (CalviLioRoomUserState roomUserInfo : mLastCalviLioRoomUserStateArray) {
            if (userId == roomUserInfo.user_id) {
                res = roomUserInfo.state;
                break;
            }
        }
        return res;
    }

    private boolean isExistInLastRoomUser(int userId) {
        boolean res = false;
        for (CalviLioRoomUserState roomUserInfo : mLastCalviLioRoomUserStateArray) {
            if (userId == roomUserInfo.user_id) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Fills leaveUserList instead of returning a result: it adds every baseline id with no match
     * in the current list. With no baseline it adds nothing, and an id listed twice in the
     * baseline is added twice.
     */
    private void isHasRoomUserLeave(ArrayList<Integer> leaveUserList,
                                    CalviLioRoomUserState[] roomUserInfoList) {
        boolean res = false;
        if (mLastCalviLioRoomUserStateArray != null) {
            for (CalviLioRoomUserState roomUserInfo : mLastCalviLioRoomUserStateArray) {
                res = true;
                for (CalviLioRoomUserState roomInfo : roomUserInfoList) {
                    if (roomInfo.user_id == roomUserInfo.user_id) {
                        res = false;
                    }
                }
                if (res) {
                    leaveUserList.add(roomUserInfo.user_id);
                }
            }
        }
    }

    private int[] listToArray(ArrayList<Integer> list) {
        int[] res = new int[list.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = list.get(i);
        }
        return res;
    }

    /**
     * Example: baseline [{1,0},{2,1}] and new list [{1,1},{3,0}] give ready [1], join [3] and
     * leave [2]. A null list or a null proxy returns early and leaves the baseline unchanged.
     */
    public void onRoomUsersChanged(CalviLioRoomUserState[] roomUserInfoList) {
        if (roomUserInfoList == null || mCalviLioEngineListenerProxy == null) {
            return;
        }
        ArrayList<Integer> startList = new ArrayList<Integer>();
        ArrayList<Integer> leaveList = new ArrayList<Integer>();
        ArrayList<Integer> readList = new ArrayList<Integer>();
        ArrayList<Integer> cancelList = new ArrayList<Integer>();
        ArrayList<Integer> joinList = new ArrayList<Integer>();
        ArrayList<Integer> observerJoinList = new ArrayList<Integer>();
        ArrayList<Integer> observerLeaveList = new ArrayList<Integer>();
        ArrayList<Integer> observerToRoomList = new ArrayList<Integer>();
        // 用户状态：0 未准备，1 已准备，2 游戏中
        for (CalviLioRoomUserState roomUserInfo : roomUserInfoList) {
            if (mLastCalviLioRoomUserStateArray == null) {
                joinList.add(roomUserInfo.user_id);
            } else if (!isExistInLastRoomUser(roomUserInfo.user_id)) {
                joinList.add(roomUserInfo.user_id);
            } else if (roomUserInfo.state == 1 &&
                    getRoomUserLastState(roomUserInfo.user_id) == 0) {
                // Only the changes 0 to 1, 1 to 0 and 1 to 2 raise events. Any other change, such
                // as 2 back to 0 or 0 straight to 2, is silent.
                readList.add(roomUserInfo.user_id);
            } else if (roomUserInfo.state == 0 &&
                    getRoomUserLastState(roomUserInfo.user_id) == 1) {
                cancelList.add(roomUserInfo.user_id);
            } else if (roomUserInfo.state == 2 &&
                    getRoomUserLastState(roomUserInfo.user_id) == 1) {
                startList.add(roomUserInfo.user_id);
            }
        }
        isHasRoomUserLeave(leaveList, roomUserInfoList);
        // Groups go out in the order start, ready, leave, cancel, join, and an empty group makes
        // no call.
        if (startList.size() > 0) {
            mCalviLioEngineListenerProxy.OnRoomUserStart(listToArray(startList));
        }
        if (readList.size() > 0) {
            mCalviLioEngineListenerProxy.OnRoomUserReady(listToArray(readList));
        }
        if (leaveList.size() > 0) {
            mCalviLioEngineListenerProxy.OnRoomUserLeave(listToArray(leaveList));
        }
        if (cancelList.size() > 0) {
            mCalviLioEngineListenerProxy.OnRoomUserCancelReady(listToArray(cancelList));
        }
        if (joinList.size() > 0) {
            mCalviLioEngineListenerProxy.OnRoomUserJoin(listToArray(joinList));
        }
        if (observerLeaveList.size() > 0) {
            mCalviLioEngineListenerProxy.OnRoomObserverLeave(listToArray(observerLeaveList));
        }
        if (observerJoinList.size() > 0) {
            mCalviLioEngineListenerProxy.OnRoomObserverJoin(listToArray(observerJoinList));
        }
        if (observerToRoomList.size() > 0) {
            mCalviLioEngineListenerProxy.OnRoomObserverToRoomUser(listToArray(observerToRoomList));
        }
        // Set only after dispatch, so if a listener throws, the old baseline stays and the next
        // call diffs against it again.
        mLastCalviLioRoomUserStateArray = roomUserInfoList;
    }
}
