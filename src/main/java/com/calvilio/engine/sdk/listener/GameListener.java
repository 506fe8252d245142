package com.calvilio.engine.sdk.listener;

import com.calvilio.engine.sdk.ICalviLioEngineListener;
import com.calvilio.engine.sdk.bean.CalviLioLoginRsp;
import com.calvilio.engine.sdk.bean.CalviLioRoom;
import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;

/**
 * Gives no-op room, lobby, start and error callbacks, and a subclass must still implement the rest
 * of ICalviLioEngineListener. onRoomListChanged receives its ints in the proxy's order, roomNum
 * then type, whatever the names here say.
 */
public abstract class GameListener implements ICalviLioEngineListener {

    /**
     * 创建房间或者加入房间的回调。
     */
    @Override
    public void onEnterRoom(int status) {}


    /**
     * 登录的响应。
     *
     * @param calviLioLoginRsp 回调的信息（参见 CalviLioLoginRsp）
     */
    @Override
    public void onEnterLobbyRsp(CalviLioLoginRsp calviLioLoginRsp) {}

    /**
     * 退出大厅的回调。
     */
    @Override
    public void onExitLobby() {}

    /**
     * 对战开始的回调。
     *
     * @param serverTimestamp 服务端返回的开始时间
     */
    @Override
    public void onGameStart(long serverTimestamp) {}

    /**
     * 在发生错误时会被回调。
     *
     * @param errorCode 错误码
     */
    @Override
    public void onError(int errorCode) {}

    /**
     * 加入的房间中用户在房间内的状态发生变化的回调。
     */
    @Override
    public void onRoomUsersChanged(CalviLioRoomUserState[] roomInfo) {}

    /**
     * 房间信息变化的回调。
     */
    @Override
    public void onRoomDetailChanged(CalviLioRoom room) {}

    /**
     * 房间场次变化回调函数。
     */
    @Override
    public void onRoomListChanged(int changeType, int roomId, CalviLioRoom room) {}

    /**
     * 房主变更的回调。
     *
     * @param masterID 新的房主 ID
     */
    @Override
    public void onRoomMasterChanged(int masterID) {}
}
