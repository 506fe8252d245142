/*
 * Gson-mapped user mission: ID, title, description, code ID, current and target counts, reward
 * list, step status, list order and game ID. A nested MissionReward type holds a product count and
 * an icon. When the JSON omits them, the int fields stay 0 and rewards and the strings stay null.
 * The checked field is not annotated and starts false.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 用户任务信息
 */
public class Mission implements Serializable {

    private static final Logger LOG = Logger.getLogger(Mission.class);

    /**
     * 任务奖励
     */
    public static final class MissionReward implements Serializable {
        /**
         * 奖励数量
         */
        @SerializedName(value = "productNum")
        public int productNum;
        /**
         * 奖励道具图标
         */
        @SerializedName(value = "productIcon")
        public String productIcon;
    }

    @SerializedName(value = "missionID")
    public int missionId;
    /**
     * 任务标题
     */
    @SerializedName(value = "title")
    public String title;
    /**
     * 任务描述
     */
    @SerializedName(value = "desc")
    public String description;
    /**
     * 代码ID
     */
    @SerializedName(value = "codeID")
    public int codeId;
    /**
     * 当前数量
     */
    @SerializedName(value = "currCount")
    public int currentCount;
    /**
     * 目标数量
     */
    @SerializedName(value = "targetCount")
    public int targetCount;

    /**
     * 任务奖励
     */
    @SerializedName(value = "rewards")
    public List<Mission.MissionReward> rewards;

    /**
     * 当前任务的状态
     */
    @SerializedName(value = "stepStatus")
    public int stepStatus;

    /**
     * 当前任务在列表中的排序
     */
    @SerializedName(value = "listOrder")
    public int listOrder;

    /**
     * 游戏ID
     */
    @SerializedName(value = "gameID")
    public int gameId;

    public boolean checked = false;

}
