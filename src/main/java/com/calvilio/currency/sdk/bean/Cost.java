/*
 * Gson model of a product's per-battlefield price and commission.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class Cost {
    @SerializedName("commission")
    public int commission;//  商品的战场佣金价，
    @SerializedName("count")
    public int count;//  商品的战场单价，
    @SerializedName("gameID")
    public int gameID;//  游戏ID,
    @SerializedName("productID")
    public int productID;//  商品ID,
}
