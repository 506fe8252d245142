package com.calvilio.user.sdk.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 帐号中心的用户
 */
public class CalviLioUser {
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
     * 登录token
     */
    public String token;

    /**
     * 最后登录时间
     */
    public String lastLoginTime;

    /**
     * 登录类型，取值同UserManager.LOGIN_ACCOUNT_TYPE_*
     */
    public int loginType;
}
