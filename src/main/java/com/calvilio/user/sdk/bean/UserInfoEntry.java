package com.calvilio.user.sdk.bean;

import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息(getuserinfo.do)。userID、token、type与isMe在请求返回后由UserManager按登录帐号填写。
 */
public class UserInfoEntry implements Serializable {
    /**
     * 用户ID
     */
    @SerializedName("userid")
    public KOInteger userID;

    /**
     * 登录token
     */
    @SerializedName("token")
    public String token;

    /**
     * 帐号类型，取值同UserManager.LOGIN_ACCOUNT_TYPE_*
     */
    public int type;

    /**
     * 是否为当前登录的用户
     */
    public boolean isMe;

    /**
     * 昵称
     */
    @SerializedName("nickname")
    public String nickName;

    /**
     * 头像地址
     */
    @SerializedName("headimgurl")
    public String headUrl;

    /**
     * 性别
     */
    @SerializedName("sex")
    public String sex;

    /**
     * 所在地
     */
    @SerializedName("location")
    public String location;

    /**
     * 最后登录时间
     */
    @SerializedName("lastlogintime")
    public String lastLoginTime;

    /**
     * 活跃度
     */
    @SerializedName("active")
    public int active;
}
