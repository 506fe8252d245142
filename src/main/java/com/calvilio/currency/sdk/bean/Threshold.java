/*
 * Gson model of a product's lower and upper count limits for one game.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.annotations.SerializedName;

// 释放门限
public class Threshold {
    @SerializedName("gameID")
    public int gameID;//  游戏ID,
    @SerializedName("maxCount")
    public int maxCount;// 上限
    @SerializedName("minCount")
    public int minCount;//  下限
    @SerializedName("productID")
    public int productID;//  商品ID,
}
