package com.calvilio.engine.sdk.listener;

import com.calvilio.engine.sdk.ICalviLioEngineListener;
import com.calvilio.engine.sdk.bean.CalviLioScore;
import com.calvilio.engine.sdk.protocol.CalviLioBundle;

/**
 * Supplies empty data, error and game over callbacks only. A subclass overrides what it needs and
 * implements the remaining ICalviLioEngineListener methods itself.
 */
public abstract class LobbyListener implements ICalviLioEngineListener {
    /**
     * 收到其他用户广播数据的回调。
     *
     * @param srcUserID 数据发送者id
     * @param msg 接收到的数据内容
     */
    @Override
    public void onDataReceived(int srcUserID, CalviLioBundle msg) {}

    /**
     * 收到其他用户广播数据的回调。
     *
     * @param srcUserID 数据发送者id
     * @param msg 接收到的数据内容
     */
    @Override
    public void onDataReceived(int srcUserID, byte[] msg) {}

    /**
     * 在发生错误时会被回调。
     *
     * @param eventParam 错误码
     */
    @Override
    public void onError(int eventParam) {}

    /**
     * 游戏结算的回调。
     */
    @Override
    public void onGameOver(CalviLioScore score) {}
}
