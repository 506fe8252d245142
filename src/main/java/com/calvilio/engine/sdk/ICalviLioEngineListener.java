package com.calvilio.engine.sdk;

import com.calvilio.currency.sdk.bean.BattleFields;
import com.calvilio.engine.sdk.bean.CalviLioLoginRsp;
import com.calvilio.engine.sdk.bean.CalviLioRoom;
import com.calvilio.engine.sdk.bean.CalviLioRoomDelay;
import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;
import com.calvilio.engine.sdk.bean.CalviLioScore;
import com.calvilio.engine.sdk.protocol.CalviLioBundle;

/**
 * KO基本事件回调
 */
public interface ICalviLioEngineListener {

    /** KO连接失败的错误码 **/
    public static final int KO_RTN_CONN_FAIL = 202;
    /** KO发送数据失败 **/
    public static final int KO_RTN_SEND_FAIL = 203;
    /** KO接收数据失败 **/
    public static final int KO_RTN_RECV_FAIL = 204;

    /**
     * SDK 运行时错误回调
     * @param error 错误代码
     */
    void onError(int error);

    /**
     * 进入大厅请求返回（是否可以进入match服务器）
     */
    void onEnterLobbyRsp(CalviLioLoginRsp loginRsp);


    /**
     * 查询房间人数返回
     * <li>结果说明：略
     *
     * @param result 请求结果 {@link CalviLioErrCode#ROOM_RTN_OK},{@link CalviLioErrCode#ROOM_RTN_FAILED}
     *               </p>
     *               <li>错误码解析 {@link com.calvilio.engine.sdk.CalviLioErrCode#getErrCodeDescribe(int errcode)}
     * @param num    房间人数
     * @param max    房间最大用户数
     */
    void onQueryRoomNum(int result, int num, int max);

    /**
     * 获取房间列表返回
     * <li>结果说明：略
     *
     * @param result   请求结果 {@link CalviLioErrCode#ROOM_RTN_OK},{@link CalviLioErrCode#ROOM_RTN_FAILED}
     *                 </p>
     *                 <li>错误码解析 {@link com.calvilio.engine.sdk.CalviLioErrCode#getErrCodeDescribe(int errcode)}
     * @param isEnd    是否列表结束 0本次列表为空 1 列表结束 -1 需要回包
     * @param roomInfo 单页房间信息列表
     */
    void onRoomListChanged(int result, int isEnd, CalviLioRoom roomInfo);

    /**
     * 房间详情回调
     *
     * @param roomInfo 房间信息
     */
    void onRoomDetailChanged(CalviLioRoom roomInfo);

    /**
     * 退出大厅返回
     * <li>结果说明：略
     *
     */
    void onExitLobby();

    /**
     * 请求进入房间返回
     * <li>结果说明：略
     *
     * @param result 结果返回 0：成功；|0：失败
     */
    void onEnterRoom(int result);

    /**
     * 房间人员列表回调
     *
     * @param members 房间用户状态信息
     */
    void onRoomUsersChanged(CalviLioRoomUserState members[]);

    /**
     * 房间延迟表回调
     *
     * @param roomDelaies 房间用户延迟信息
     */
    void onRoomDelay(CalviLioRoomDelay[] roomDelaies);

    /**
     * 房间主人改变
     * <li>结果说明：略
     *
     * @param ownerId 房间主人userId
     */
    void onRoomMasterChanged(int ownerId);

    /**
     * 准备游戏通知
     * <li>结果说明：略
     *
     * @param startTime 游戏倒计时时间
     */
    void onGameStart(long startTime);

    /**
     * 游戏结束回调
     * <li>结果说明：略
     * </p>
     *
     * @param status 游戏获得积分状态
     */
    void onGameOver(CalviLioScore status);

    /**
     * 游戏结果回调
     *
     * @param status   返回标志位。
     * @param scoreArr 积分数组。
     */
    void onGameResult(int status, CalviLioScore scoreArr[], String gameID);

    /**
     * 数据接收回调
     *
     * @param srcUserId 来源玩家ID
     * @param data      传递的数据
     */
    void onDataReceived(int srcUserId, CalviLioBundle data);

    /**
     * 获取战场列表结果回调
     */
    void onGetBattleFieldsResponse(int result, BattleFields[] battleFields, String message);

    /**
     * 原始数据接收回调
     */
    void onDataReceived(int srcUserId, byte[] data);

    /**
     * 游戏过程状态同步信息回调
     * <li>结果说明：略
     * </p>
     */
    void onRecvPush(int pushType, byte[] data);

}
