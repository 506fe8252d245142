/*
 * Gson-mapped pair of mission lists, read from the JSON keys list1 and list2 into firstList and
 * secondList. Either list stays null when its key is absent.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 任务列表
 */
public class MissionLists implements Serializable {

    private static final Logger LOG = Logger.getLogger(MissionLists.class);

    /**
     * 任务列表1
     */
    @SerializedName(value = "list1")
    public List<Mission> firstList;

    /**
     * 任务列表2
     */
    @SerializedName(value = "list2")
    public List<Mission> secondList;
}
