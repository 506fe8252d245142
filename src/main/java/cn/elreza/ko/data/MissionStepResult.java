/*
 * Gson-mapped result of claiming a mission step: the rewards granted and the next step. Both are
 * typed from MissionInfo in the mobile.vo package, not from Mission in this package.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.MissionInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 领取任务的结果
 */

public class MissionStepResult implements Serializable{

    private static final Logger LOG = Logger.getLogger(MissionStepResult.class);

    /**
     * 领取任务的奖励
     */
    @SerializedName(value = "rewards")
    public List<MissionInfo.MissionReward> rewards;

    /**
     * 领取任务得到的下一步骤
     */
    @SerializedName(value = "nextStep")
    public MissionInfo nextStep;
}
