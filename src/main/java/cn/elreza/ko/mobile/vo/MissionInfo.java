/*
 * Describes one mission with its description text, icon, progress counters and reward array,
 * mapped from JSON by Gson. Progress is carried as currCount and targetCount next to stepStatus,
 * and nothing here compares them.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 任务信息
 */
public class MissionInfo implements Serializable {
    private static final Logger logger = Logger.getLogger(MissionInfo.class);
    /**
     * 任务id
     */
    @SerializedName("missionID")
    public int missionId;

    @SerializedName("rewards")
    public MissionReward[] rewards;
    /**
     * 游戏id
     */
    @SerializedName("gameID")
    public int gameId;
    /**
     * 任务描述文案
     */
    @SerializedName("desc")
    public String desc;

    @SerializedName("codeID")
    public int codeId;

    @SerializedName("missDesc")
    public String missDesc;
    /**
     * 任务图标
     */
    @SerializedName("icon")
    public String icon;
    /**
     * 当前步骤次数
     */
    @SerializedName("currCount")
    public int currentCount;
    /**
     * 任务状态
     */
    @SerializedName("stepStatus")
    public int stepStatus;
    /**
     * 目标次数
     */
    @SerializedName("targetCount")
    public int targetCount;

    /**
     * Each reward has a product id and count that default to a KOInteger of 0, and an icon string
     * that stays null when absent.
     */
    public static final class MissionReward implements Serializable {

        @SerializedName("productID")
        public KOInteger productId = new KOInteger(0);

        @SerializedName("productNum")
        public KOInteger productNum = new KOInteger(0);

        @SerializedName("productIcon")
        public String productIcon;
    }
}
