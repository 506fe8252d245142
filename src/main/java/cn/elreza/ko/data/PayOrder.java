/*
 * Gson-mapped payment order: store order ID, subject, description, price and notify URL. subject
 * and description default to empty strings, and price defaults to a KOInteger built with no
 * arguments. So when their keys are absent, only storeOrderId and notifyUrl are left null.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 支付订单
 */
public class PayOrder implements Serializable {

    private static final Logger LOG = Logger.getLogger(PayOrder.class);

    /**
     * 订单ID
     */
    @SerializedName(value = "storeOrderID")
    public String storeOrderId;
    /**
     * 产品名称
     */
    @SerializedName(value = "subject")
    public String subject = "";
    /**
     * 产品描述
     */
    @SerializedName(value = "description")
    public String description = "";
    /**
     * 购买价格
     */
    @SerializedName(value = "price")
    public KOInteger price = new KOInteger();
    /**
     * 回调服务器URL
     */
    @SerializedName(value = "notifyURL")
    public String notifyUrl;

}
