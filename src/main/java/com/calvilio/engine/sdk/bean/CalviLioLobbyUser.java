package com.calvilio.engine.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 大厅用户
 */
public class CalviLioLobbyUser {
    /**
     * 用户ID
     */
    @SerializedName("userid")
    public int userID;

    /**
     * 用户昵称
     */
    @SerializedName("nickname")
    public String userName;

    /**
     * 用户头像
     */
    @SerializedName("headimgurl")
    public String avatar;

    /**
     * SDK内部使用token
     */
    public String token;

    /**
     * 最后登录时间
     */
    public String lastLoginTime;

    /**
     * 用户状态（target用户是否允许被邀请）
     */
    public short status;
}
