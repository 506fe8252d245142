/*
 * Gson model of a redeem code with its status, time strings and linked products.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CDKey {
    @SerializedName("keyCode")
    public String keyCode;//  兑换码内容，
    @SerializedName("keyID")
    public int keyID;//  兑换码ID,
    @SerializedName("status")
    public int status;//  兑换码状态
    @SerializedName("timeEnd")
    public String timeEnd;//  有效期结束时间，
    @SerializedName("timeExchange")
    public String timeExchange;//  兑换时间，
    @SerializedName("products")
    public ArrayList<Product> products;//   平台商品

    {
        // products starts empty unless the JSON supplies the key.
        products = new ArrayList<>();
    }
}
