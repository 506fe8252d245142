/*
 * Gson model of a game's product list. The initializer gives products an empty list, so toString
 * works when the JSON leaves the key out; an explicit null in the JSON still replaces it.
 */
package com.calvilio.currency.sdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Bag {
    @SerializedName("gameID")
    public int gameID;//  游戏ID,
    @SerializedName("products")
    public List<Product> products;//  商品列表
    {
        products = new ArrayList<>();
    }
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("BagBean:");
        for(int i =0;i<products.size();i++){
            sb.append(products.get(i).toString());
        }
        return  sb.toString();
    }
}
