/*
 * Gson-mapped list of payment products, read from the JSON key products into an array of the
 * imported SDK's Product type. The array is null when the key is absent.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;
import com.calvilio.currency.sdk.bean.Product;

import java.io.Serializable;

/**
 * SDK支付产品列表
 */
public class PayProducts implements Serializable {

    private static final Logger LOG = Logger.getLogger(PayProducts.class);

    /**
     * 产品列表
     */
    @SerializedName(value = "products")
    public Product[] products;
}
