/*
 * Gson-mapped page of mission data: a reward list, the next Mission step and a hasNext flag.
 * hasNext is an int rather than a boolean, so it holds the numeric value from the JSON, or 0 when
 * the key is omitted.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 分页的任务信息
 *
 */
public class MissionPage implements Serializable{

    private static final Logger LOG = Logger.getLogger(MissionPage.class);

    /**
     * 任务奖励
     */
    @SerializedName(value = "rewards")
    public List<Mission.MissionReward> rewards;

    /**
     * 下一个任务
     */
    @SerializedName(value = "nextStep")
    public Mission nextStep;

    /**
     * 是否有下一个任务
     */
    @SerializedName(value = "hasNext")
    public int hasNext;
}
