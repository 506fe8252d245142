/*
 * Gson model of one battlefield: dates and names as strings, plus lists of thresholds and costs.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// 所有战场信息
public class BattleFields {
    @SerializedName("dateEnd")
    public String dateEnd;//   结束时间，
    @SerializedName("dateStart")
    public String dateStart;//  开始时间，
    @SerializedName("fieldCover")
    public String fieldCover;//  战场封面，
    @SerializedName("fieldID")
    public int fieldID;//  战场ID,
    @SerializedName("fieldName")
    public String fieldName;//  战场名称，
    @SerializedName("gameID")
    public int gameID;//  游戏ID,
    @SerializedName("status")
    public int status;//   战场状态， 1开启 2关闭
    @SerializedName("thresholds")
    public ArrayList<Threshold> thresholds;//  释放门限
    @SerializedName("cost")
    public ArrayList<Cost> cost;// 真实商品统计信息

    {
        // Both lists start empty, so a missing JSON key gives an empty list rather than null.
        thresholds = new ArrayList<>();
        cost = new ArrayList<>();
    }
}
