package com.calvilio.engine.sdk.listener;

import com.calvilio.engine.sdk.ICalviLioEngineListener;
import com.calvilio.engine.sdk.bean.CalviLioLoginRsp;
import com.calvilio.engine.sdk.bean.CalviLioRoom;
import com.calvilio.engine.sdk.bean.CalviLioRoomDelay;
import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;
import com.calvilio.engine.sdk.bean.CalviLioScore;

/**
 * Empty bodies let a subclass override only the battle field callbacks it needs. Any
 * ICalviLioEngineListener method without a body here stays for the subclass to implement.
 * EngineListenerProxy passes the onRoomListChanged arguments by position, so the first int here is
 * the proxy's roomNum and the second is its type.
 */
public abstract class BattleFieldListener implements ICalviLioEngineListener {
    /**
     * 登录的响应。
     *
     * @param calviLioLoginRsp 回调的信息（参见 CalviLioLoginRsp）
     */
    @Override
    public void onEnterLobbyRsp(CalviLioLoginRsp calviLioLoginRsp){}

    /**
     * 创建房间或者加入房间的回调。
     */
    @Override
    public void onEnterRoom(int status){}

    /**
     * 加入的房间中用户在房间内的状态发生变化的回调。
     */
    @Override
    public void onRoomUsersChanged(CalviLioRoomUserState[] roomInfo){}

    /**
     * 房间信息变化的回调。
     */
    @Override
    public void onRoomDetailChanged(CalviLioRoom room){}

    /**
     * 房间场次变化回调函数。
     */
    @Override
    public void onRoomListChanged(int changeType, int roomId, CalviLioRoom room){}

    /**
     * 房主变更的回调。
     *
     * @param masterID 新的房主 ID
     */
    @Override
    public void onRoomMasterChanged(int masterID){}



    /**
     * 对战开始的回调。
     *
     * @param serverTimestamp 服务端返回的开始时间
     */
    @Override
    public void onGameStart(long serverTimestamp){}

    /**
     * 游戏结算的回调。
     */
    @Override
    public void onGameOver(CalviLioScore score){}

    /**
     * 房间延时更新回调。
     *
     * @param roomDelays 延时信息数组（参见 CalviLioRoomDelay）
     */
    @Override
    public void onRoomDelay(CalviLioRoomDelay[] roomDelays){}

    /**
     * 游戏结算的回调。
     *
     * @param pRoomID 房间 ID
     * @param pScores 结算信息（参见 CalviLioScore）
     * @param pCpProto 服务器返回的数据
     */
    @Override
    public void onGameResult(int pRoomID, CalviLioScore[] pScores, String pCpProto){}
}
