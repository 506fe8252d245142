/*
 * Describes one store product. The id and game id default to a KOInteger of 0, while name, price,
 * desc and icon come from JSON.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

/**
 * 商城物品详情
 */
public class Product2 {
    private static final Logger logger = Logger.getLogger(Product2.class);
    /**
     * 产品id
     */
    @SerializedName("productID")
    public KOInteger productId = new KOInteger(0);
    /**
     * 产品所属游戏id
     */
    @SerializedName("productGame")
    public KOInteger productGame = new KOInteger(0);

    @SerializedName("name")
    public String name;
    public String tag;
    /**
     * 价格
     */
    @SerializedName("price")
    public int price;
    /**
     * 物品简介
     */
    @SerializedName("desc")
    public String desc;
    /**
     * 图标
     */
    @SerializedName("icon")
    public String icon;
    public int index;
    public int count;
}
