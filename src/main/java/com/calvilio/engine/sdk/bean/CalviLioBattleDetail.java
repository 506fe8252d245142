/*
 * Serializable record of one player's match statistics. Gson fills it from the JSON keys named in
 * the SerializedName annotations, so a Java field name can differ from its JSON key, as
 * todayScoreA does from daya.
 */
package com.calvilio.engine.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 比赛详情
 */
public class CalviLioBattleDetail implements Serializable {

    /**
     * Explicit serialization version ID; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = -3655932030975652880L;
    /**
     * 用户ID
     */
    @SerializedName("userid")
    public int userID;
    /**
     * The JSON key nickname is stored in the field userName.
     */
    @SerializedName("nickname")
    public String userName;
    /**
     * 头像
     */
    @SerializedName("headimgurl")
    public String avatar;
    /**
     * 最后登录时间
     */
    @SerializedName("lastlogintime")
    public String lastLoginTime;

    /**
     * 总局数；总局数小于ext结算
     */
    @SerializedName("totalRound")
    public int totalRound;


    /**
     * 当日得分a.
     */
    @SerializedName("daya")
    public int todayScoreA;

    /**
     * 当日得分b
     */
    @SerializedName("dayb")
    public int todayScoreB;

    /**
     * 当日得分c
     */
    @SerializedName("dayc")
    public int todayScoreC;

    /**
     * 总得分a
     */
    @SerializedName("a")
    public int scoreA;

    /**
     * 总得分b
     */
    @SerializedName("b")
    public int scoreB;

    /**
     * 总得分c
     */
    @SerializedName("c")
    public int scoreC;
    /**
     * 当日排名
     */
    @SerializedName("rank")
    public int todayRank;
    /**
     * 玩家昨日排名
     */
    @SerializedName("lastrank")
    public int todayLastRank;


    /**
     * 扩展参数
     */
    @SerializedName("ext0")
    public int ext0;
}
