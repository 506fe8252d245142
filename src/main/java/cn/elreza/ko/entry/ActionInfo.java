/*
 * Serializable Gson model of one user action, with every field kept as a string.
 */
package cn.elreza.ko.entry;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ActionInfo implements Serializable {
    /**
     * 行为id
     */
    @SerializedName("actionid")
    public String actionId = "0";
    /**
     * 游戏id
     */
    @SerializedName("gameid")
    public String gameId = "0";
    /**
     * Unset ids default to the string 0 rather than null, while otherInfo defaults to an empty
     * string.
     */
    @SerializedName("otherid")
    public String otherId = "0";
    @SerializedName("otherid2")
    public String otherId2 = "0";
    /**
     * Mapped from the key oterh_string exactly as it is spelled here.
     */
    @SerializedName("oterh_string")
    public String otherString = "0";
    /**
     * These private fields have no accessors in this class, and Gson reads and writes them through
     * reflection.
     */
    @SerializedName("onlyid")
    private String onlyId = "0";
    @SerializedName("taskid")
    private String taskId = "0";
    @SerializedName("user_taskid")
    private String userTaskId = "0";
    @SerializedName("otherinfo")
    private String otherInfo = "";
}
