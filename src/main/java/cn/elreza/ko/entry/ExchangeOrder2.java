/*
 * Holds one exchange order as read from JSON, with Gson mapping each field by its serialized name:
 * the order id, status, creation and completion times, remark, product id and quantity, and the
 * lists of products given up and received. Every value is kept as a string, including the
 * quantity, so callers parse numbers themselves. Empty strings and empty lists are the defaults
 * when a key is absent.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExchangeOrder2 implements Serializable {
    private static final Logger logger = Logger.getLogger(ExchangeOrder2.class);

    @SerializedName("orderID")
    public String orderId = "";

    @SerializedName("status")
    public String status = "";

    @SerializedName("orderTime")
    public String orderTime = "";      // 生成订单时间

    @SerializedName("useTime")
    public String useTime = "";        // 完成时间

    @SerializedName("remark")
    public String remark = "";         // 备注--》默认为空

    @SerializedName("exchangeID")
    public String exchangeId = "";     // 产品ID

    @SerializedName("exchangeNum")
    public String exchangeNum = "";    // 兑换数量

    @SerializedName("extInt0")
    public String extInt0 = "";

    @SerializedName("extStrA")
    public String extStrA = "";

    @SerializedName("exchangeProducts")
    public ExchangeProducts exchangeProducts = new ExchangeProducts();

    /**
     * sourceProducts maps to "src" and holds what is consumed, and destProducts maps to "dest" and
     * holds what is received. Both start as empty lists, so a response missing either key still
     * iterates as zero items.
     */
    public static final class ExchangeProducts implements Serializable {
        @SerializedName("src")
        public ArrayList<ExchangeProduct> sourceProducts = new ArrayList<ExchangeProduct>();   // 消耗品列表

        @SerializedName("dest")
        public ArrayList<ExchangeProduct> destProducts = new ArrayList<ExchangeProduct>();     // 获得品列表
    }

    public static final class ExchangeProduct implements Serializable {
        @SerializedName("productName")
        public String productName;

        @SerializedName("productIcon")
        public String productIcon;
    }
}
