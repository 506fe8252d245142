/*
 * Gson model of a platform product: sale window, price, lock count and the user's owned count.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class Product {
    /**
     * Gson creates instances through this no-argument constructor.
     */
    public Product() {

    }

    /**
     * Sets only productID and count; every other field keeps its default of 0 or null.
     */
    public Product(int productID, int count) {
        this.productID = productID;
        this.count = count;

    }

    @SerializedName("buyTimeEnd")
    public String buyTimeEnd;//   购买结束时间，
    @SerializedName("buyTimeStart")
    public String buyTimeStart;//  购买开始时间，
    @SerializedName("countDecimal")
    public int countDecimal;//  商品数量精度：
    @SerializedName("diamondCent")
    public int diamondCent;//   商品的平台售价，
    @SerializedName("gameID")
    public int gameID;//  游戏ID,
    @SerializedName("lastBuyTime")
    public String lastBuyTime;//   最近一次购买时间，
    @SerializedName("lockCount")
    public int lockCount;//  商品锁定数，
    @SerializedName("productName")
    public String productName;//  商品名称，
    @SerializedName("timeExpire")
    public String timeExpire;//   购买有效期，
    @SerializedName("type")
    public int type;//  商品类型
    @SerializedName("productID")
    public int productID;//   商品ID,
    @SerializedName("count")
    public int count;//   用户拥有该商品数量，
}
