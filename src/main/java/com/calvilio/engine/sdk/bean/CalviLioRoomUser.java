package com.calvilio.engine.sdk.bean;

/**
 * 进入房间时收到的用户等的消息
 */
public class CalviLioRoomUser {
	/**
	 * 进出房间的通知
	 */
	public final static int LOBBY_MSG        = 301;

	/**
	 * 进出房间的通知
	 */
	public final static int LOBBY_TCP_MSG        = 309;

	/**
	 * 房间号
	 */
	public int roomid;
	/**
	 * 该房间的人数
	 */
	public int num;
	/**
	 * UID 存储改房间里有的用户ID
	 */
	public int[] userid;
}
