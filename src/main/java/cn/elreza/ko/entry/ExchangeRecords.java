/*
 * Models a page of exchange records: a record count kept as a string, and a list of entries. Each
 * entry holds the user's avatar, nickname, exchange title and time, last login location, and the
 * consumed products. Gson fills private fields such as exchangeNum and the product id, name and
 * icon, but these can only be read from within this class.
 */
package cn.elreza.ko.entry;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ExchangeRecords {
    private static final Logger logger = Logger.getLogger(ExchangeRecords.class);

    @SerializedName("recordNum")
    public String recordNum;

    @SerializedName("list")
    public ArrayList<ExchangeRecord> list = new ArrayList<ExchangeRecord>();

    public static final class ExchangeRecord {
        @SerializedName("avatar")
        public String avatar;

        @SerializedName("nickname")
        public String nickname = "";

        @SerializedName("exchangeNum")
        private String exchangeNum = "";

        @SerializedName("exchangeTitle")
        public String exchangeTitle = "";

        @SerializedName("orderTime")
        public String orderTime = "";      // 订购时间

        @SerializedName("lastLoginLocation")
        public String lastLoginLocation = "";  // 用户登录地址

        @SerializedName("exchangeProducts")
        public ProductList exchangeProducts = new ProductList();   // 兑换的商品信息
    }

    /**
     * src has no initializer, unlike the other lists in this file, so it stays null when the JSON
     * has no "src" key.
     */
    public static final class ProductList {
        @SerializedName("src")
        public ArrayList<ProductInfo> src;
    }

    public static final class ProductInfo {
        @SerializedName("productID")
        private String productId = "";

        @SerializedName("productName")
        private String productName = "";

        @SerializedName("productIcon")
        private String productIcon = "";

        @SerializedName("productNum")
        public String productNum = "";
    }
}
