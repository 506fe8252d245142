/*
 * Gson-mapped mission step holding a status, a list order and an array of RewardItem rewards, with
 * a short toString for logging.
 */
package cn.elreza.ko.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 任务步骤信息
 */
public final class MissionStep implements Serializable {

    /**
     * 步骤状态
     */
    @SerializedName(value = "stepStatus")
    public int stepStatus;
    /**
     * 步骤在列表中的顺序
     */
    @SerializedName(value = "listOrder")
    public int listOrder;
    /**
     * 步骤对应奖励
     */
    @SerializedName(value = "rewards")
    public RewardItem[] rewards;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints only the order and the status, for example listOrder:2 stepStatus:1; the rewards
        // array is left out.
        sb.append("listOrder:").append(listOrder).append(" stepStatus:").append(stepStatus);
        return sb.toString();
    }
}
