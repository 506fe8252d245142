/*
 * Holds one store item as Gson-mapped fields. Every string starts empty and every KOInteger starts
 * as a new instance, so keys missing from a response leave those defaults in place. toString
 * renders the object back to JSON.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 商品信息
 */
public class GoodsInfo implements Serializable {
    private static final Logger logger = Logger.getLogger(GoodsInfo.class);
    /**
     * 商品ID
     */
    @SerializedName("goodsID")
    public KOInteger goodsId = new KOInteger();
    /**
     * 商品名称
     */
    @SerializedName("name")
    public String name = "";
    /**
     * 商品icon地址
     */
    @SerializedName("icon")
    public String icon = "";
    /**
     * 商品背景图地址
     */
    @SerializedName("bg")
    public String bg = "";
    /**
     * 商品类型
     */
    @SerializedName("type")
    public KOInteger type = new KOInteger();
    /**
     * 商品价格
     */
    @SerializedName("price")
    public KOInteger price = new KOInteger();
    /**
     * 商品介绍
     */
    @SerializedName("description")
    public String description = "";
    /**
     * 商品折扣描述
     */
    @SerializedName("discount_desc")
    public String discountDesc = "";
    /**
     * 商品折扣
     */
    @SerializedName("discount")
    public KOInteger discount = new KOInteger();
    /**
     * 商品标签
     */
    @SerializedName("label")
    public KOInteger label = new KOInteger();
    /**
     * 扩展字段1
     */
    @SerializedName("extend_1")
    public String extend1 = "";
    /**
     * 扩展字段2
     */
    @SerializedName("extend_2")
    public String extend2 = "";
    /**
     * 扩展字段3
     */
    @SerializedName("extend_3")
    public String extend3 = "";
    /**
     * 扩展字段4
     */
    @SerializedName("extend_4")
    public String extend4 = "";

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
