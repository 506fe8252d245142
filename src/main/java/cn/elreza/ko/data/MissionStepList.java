package cn.elreza.ko.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 任务步骤列表
 */
public class MissionStepList implements Serializable {

    /**
     * 任务步骤
     */
    @SerializedName(value = "list")
    public MissionStep[] steps;
    /**
     * 任务ID
     */
    @SerializedName(value = "missionID")
    public int missionId;
}
