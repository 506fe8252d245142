/*
 * Holds one race reward line from JSON: who received it, which product and how many, and the game
 * and race it came from. No field has a default, so absent strings stay null and productNum stays
 * 0.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 大赛奖励记录
 */
public class RaceRewardRecord implements Serializable {
    private static final Logger logger = Logger.getLogger(RaceRewardRecord.class);

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("productName")
    public String productName;

    @SerializedName("productNum")
    public int productNum;

    @SerializedName("gameName")
    public String gameName;

    @SerializedName("raceName")
    public String raceName;

}
