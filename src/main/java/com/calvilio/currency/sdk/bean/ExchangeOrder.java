/*
 * Gson model of an exchange: productSrc fills from and productDes fills to, and both start empty.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// 兑换订单
public class ExchangeOrder {

    @SerializedName("productDes")
    public ArrayList<Product> to;
    @SerializedName("productSrc")
    public ArrayList<Product> from;

    {
        from = new ArrayList<>();
        to = new ArrayList<>();
    }
}
