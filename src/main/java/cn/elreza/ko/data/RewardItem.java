/*
 * Gson-mapped reward with a product count from productNum and an icon string from productIcon;
 * MissionStep holds an array of these.
 */
package cn.elreza.ko.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 奖励信息
 */
public final class RewardItem implements Serializable {

    @SerializedName(value = "productNum")
    public int productNum;

    @SerializedName(value = "productIcon")
    public String productIcon;
}
