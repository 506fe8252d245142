/*
 * Gson-mapped grading tier: the tier number, the start and end MMR values that bound it, and its
 * avatar frame URL. The three KOInteger fields default to 0, while avatarFrameUrl stays null
 * unless the JSON supplies it.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

/**
 * MMR+头像框信息
 */
public class GradingInfo {

    private static final Logger LOG = Logger.getLogger(GradingInfo.class);

    /**
     * 分级
     */
    @SerializedName(value = "grading")
    public KOInteger grading = new KOInteger(0);

    /**
     *  分级对应起始的mmr值
     */
    @SerializedName(value = "startMmr")
    public KOInteger startMmr = new KOInteger(0);

    /**
     *  分级对应终止的mmr值
     */
    @SerializedName(value = "endMmr")
    public KOInteger endMmr = new KOInteger(0);

    /**
     *  分级对应的头像框
     */
    @SerializedName(value = "avatarFrameUrl")
    public String avatarFrameUrl;
}
