/*
 * Plain record of a user, a room and a suggested delay in milliseconds.
 */
package com.calvilio.engine.sdk.bean;

public class CalviLioRoomDelay {
    //用户ID
    public int user_id;

    //房间ID
    public int room_id;

    //推荐的延迟(毫秒）
    public int ping;

    public CalviLioRoomDelay(){
        System.out.println("CalviLioRoomDelay");
    }

}
