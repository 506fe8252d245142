/*
 * Gson-mapped record of one user's status, room and round, with fields a, b and c, an extension
 * count and ten extension values. isEscape has no SerializedName, so Gson matches it by its field
 * name. toString writes every field except isEscape into one comma-separated line.
 */
package com.calvilio.engine.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class CalviLioScore {
    /**
     * 是否强退
     */
    public boolean isEscape;

    @SerializedName("extend_num")
    public int extend_num;
    /**
     * 账号状态:1登陆，2游戏中，3游戏退出成功，4获取分数成功,100帐号被锁
     */
    @SerializedName("status")
    public int status;
    /**
     * 账号ID
     */
    @SerializedName("userid")
    public int userID;
    /**
     * 房间ID
     */
    @SerializedName("roomid")
    public int roomID;

    @SerializedName("roundid")
    public int roundID;

    /**
     * Fields a, b and c are read from the JSON keys scorea, scoreb and scorec.
     */
    @SerializedName("scorea")
    public int a;
    @SerializedName("scoreb")
    public int b;
    @SerializedName("scorec")
    public int c;

    /**
     *预留参数(英雄殖民)(对应userStates里面的extend1)
     */
    @SerializedName("ext0")
    public int ext0;
    /**
     *预留参数(殖民资金)(对应userStates里面的extend2)
     */
    @SerializedName("ext1")
    public int ext1;
    /**
     *预留参数（军事力量）(对应userStates里面的extend3)
     */
    @SerializedName("ext2")
    public int ext2;
    /**
     * 预留参数（移民人数）
     */
    @SerializedName("ext3")
    public int ext3;
    /**
     *预留参数（地块种类数量）
     */
    @SerializedName("ext4")
    public int ext4;
    /**
     *预留参数（地块分布量）
     */
    @SerializedName("ext5")
    public int ext5;
    /**
     *预留参数（五星地块最大个数）
     */
    @SerializedName("ext6")
    public int ext6;
    /**
     *预留参数（首都防御力）
     */
    @SerializedName("ext7")
    public int ext7;
    /**
     *预留参数（建筑数量）
     */
    @SerializedName("ext8")
    public int ext8;
    /**
     *预留参数（上回合剩余人口数）
     */
    @SerializedName("ext9")
    public int ext9;


    /**
     * Writes name:value pairs in a fixed order: userID, status, roomID, roundID, a, b, c,
     * extend_num, then ext0 to ext9. A comma follows each pair except the last. For userID 7 and
     * status 1, the output starts "userID:7,status:1,". isEscape is left out.
     */
    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("userID:").append(userID).append(",");
        sb.append("status:").append(status).append(",");
        sb.append("roomID:").append(roomID).append(",");
        sb.append("roundID:").append(roundID).append(",");
        sb.append("a:").append(a).append(",");
        sb.append("b:").append(b).append(",");
        sb.append("c:").append(c).append(",");
        sb.append("extend_num:").append(extend_num).append(",");
        sb.append("ext0:").append(ext0).append(",");
        sb.append("ext1:").append(ext1).append(",");
        sb.append("ext2:").append(ext2).append(",");
        sb.append("ext3:").append(ext3).append(",");
        sb.append("ext4:").append(ext4).append(",");
        sb.append("ext5:").append(ext5).append(",");
        sb.append("ext6:").append(ext6).append(",");
        sb.append("ext7:").append(ext7).append(",");
        sb.append("ext8:").append(ext8).append(",");
        sb.append("ext9:").append(ext9);
        return sb.toString();
    }
}
