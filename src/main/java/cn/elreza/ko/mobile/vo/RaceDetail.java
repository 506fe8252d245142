/*
 * Describes one race with its schedule, threshold, cost and reward data, mapped by Gson; threshold
 * and cost reuse FieldConfig item types. Arrays and the reward list stay null when their keys are
 * absent, and int fields read as 0.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.data.FieldConfig;
import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RaceDetail {
    private static final Logger logger = Logger.getLogger(RaceDetail.class);
    /**
     * 赛事id
     */
    @SerializedName("raceID")
    public int raceId;
    public int pendingFlag = 0;
    @SerializedName("raceIcon")
    public String raceIcon;
    /**
     * 赛事名
     */
    @SerializedName("raceName")
    public String raceName;
    /**
     * 赛事技术id
     */
    @SerializedName("raceFieldID")
    public int raceFieldId;
    /**
     * 赛事图标
     */
    @SerializedName("raceFieldIcon")
    public String raceFieldIcon;
    /**
     * 游戏id
     */
    @SerializedName("gameID")
    public int gameId;
    @SerializedName("raceTitle")
    public String raceTitle;
    /**
     * 赛事类型
     */
    @SerializedName("raceType")
    public int raceType;
    /**
     * 赛事时间
     */
    @SerializedName("raceSchedule")
    public RaceSchedule[] raceSchedule;
    /**
     * 赛事介绍
     */
    @SerializedName("raceFieldDesc")
    public String raceFieldDesc;
    /**
     * The JSON key is cornorMark as written, mapped onto the field cornerMark.
     */
    @SerializedName("cornorMark")
    public int cornerMark;
    /**
     * 是否已经推送过消息
     */
    @SerializedName("hasPushrankedMsg")
    public int hasPushRankedMsg;
    /**
     * 赛事门槛
     */
    @SerializedName("raceFieldThreshold")
    public FieldConfig.ThresholdItem[] raceFieldThreshold;
    /**
     * 赛事花费
     */
    @SerializedName("raceFieldCost")
    public FieldConfig.CostItem[] raceFieldCost;
    /**
     * 赛事奖品信息
     */
    @SerializedName("raceRewards")
    public ArrayList<RaceReward> raceRewards;

    public static final class RaceReward {
        /**
         * 奖品数量
         */
        @SerializedName("count")
        public int count;
        /**
         * 奖品文案
         */
        @SerializedName("elementName")
        public String elementName;
    }

    /**
     * Each schedule entry holds only a begin time, kept as the raw JSON string.
     */
    public static final class RaceSchedule {
        /**
         * 开始时间
         */
        @SerializedName("beginTime")
        public String beginTime;
    }
}
