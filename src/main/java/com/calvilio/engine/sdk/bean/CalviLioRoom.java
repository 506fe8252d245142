package com.calvilio.engine.sdk.bean;

/**
 * 房间实体类
 */
public class CalviLioRoom {

    /**
     * 未准备人数
     */
    public static final int STATE_EMPTY = 0;
    /**
     * 有准备的人，但时间未满 可加入
     */
    public static final int STATE_READY = 1;
    /**
     * 已在游戏状态 时间已满 不可加入
     */
    public static final int STATE_PLAY = 2;

    /**
     * 可以进入房间，并且没有达到人数
     */
    public static final int STATE_NORMAL = 3;

    /**
     * 房间号
     */
    public short roomid;
    /**
     * UID 房间的拥有者ID
     */
    public int ownerid;
    /**
     * 当前房间中已有的人数
     */
    public short usernum;
    /**
     * 用户ID数组
     */
    public int[] users;
    /**
     * 房间的状态
     * @see #STATE_EMPTY
     * @see #STATE_PLAY
     * @see #STATE_READY
     * @see #STATE_NORMAL
     */
    public short status;

    /**
     * 比较两个房间对象是否相等通过匹对房间ID
     * @param obj 另外的房间对象对象
     * @return true对象相等 false 不知统一房间
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false here.
        if (!(obj instanceof CalviLioRoom)) {
            return false;
        }
        CalviLioRoom room = (CalviLioRoom) obj;
        // Identity is the room ID alone: two snapshots of one room with different members or
        // status compare equal.
        return roomid == room.roomid;
    }

    @Override
    public int hashCode() {
        return roomid;
    }
}
