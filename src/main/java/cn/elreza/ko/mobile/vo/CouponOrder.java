/*
 * Describes one order as Gson-mapped public fields, each starting with placeholder text that stays
 * in place unless the JSON supplies that key.
 */
package cn.elreza.ko.mobile.vo;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

/**
 * Q 币订单详情
 */
public class CouponOrder {
    private static final Logger logger = Logger.getLogger(CouponOrder.class);
    /**
     * 订单状态
     */
    @SerializedName("status")
    public int status;
    /**
     * 订单ID
     */
    @SerializedName("couponOrderID")
    public String couponOrderId = "00001";

    /**
     * 订单时间
     */
    @SerializedName("orderTime")
    public String orderTime = "2015-10-2";

    /**
     * 兑换时间
     */
    @SerializedName("useTime")
    public String useTime = "2016-03-02";
    /**
     * 订单描述
     */
    @SerializedName("remark")
    public String remark = "remark";

    /**
     * name and type start with fixed display text and icon with an empty string; a JSON key of the
     * same name replaces each one.
     */
    @SerializedName("name")
    public String name = "Q币券";

    @SerializedName("icon")
    public String icon = "";

    @SerializedName("type")
    public String type = "Q币";

}
