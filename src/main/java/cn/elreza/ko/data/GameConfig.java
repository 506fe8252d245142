/*
 * Gson-mapped configuration of one game: the product and property lists, a product define whose
 * gold value is a product ID, extra score data, and the gameId, flags and backgroundIcon fields.
 * The lookup methods work together. getGold reads the gold ID or 0. findProduct and findProperty
 * scan their arrays for the first element with a matching ID, or return null. findGoldProduct
 * feeds getGold into findProduct. gameId and flags have no @SerializedName, so Gson matches them
 * only to keys spelled exactly that way.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 游戏配置信息
 */
public class GameConfig {

    public static final Logger LOG = Logger.getLogger(GameConfig.class);

    /**
     * 游戏道具
     */
    public static final class GameProduct {
        /**
         * 游戏道具ID
         */
        @SerializedName(value = "productID")
        public KOInteger productId;

        @SerializedName(value = "productName")
        public String productName;
        /**
         * 兑换价格
         */
        @SerializedName(value = "price")
        public KOInteger price;
        /**
         * 兑换数量
         */
        @SerializedName(value = "exchangeCount")
        public KOInteger exchangeCount;
        /**
         * 游戏道具的描述信息
         */
        @SerializedName(value = "description")
        public String description;

        /**
         * 道具图标
         */
        @SerializedName(value = "icon")
        public String icon;

        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }

    }

    /**
     * 游戏道具定义
     */
    public static final class GameProductDefine {
        /**
         * gold is used as a product ID, not an amount: getGold returns it and findGoldProduct
         * looks it up among products.
         */
        @SerializedName(value = "gold")
        public KOInteger gold;

        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }
    /**
     * 游戏属性
     */
    public static final class GameProperty {
        @SerializedName(value = "propertyID")
        public KOInteger propertyId;
        @SerializedName(value = "icon")
        public String icon;
        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 游戏扩展信息
     */
    public static final class GameExtra{
        @SerializedName(value = "name")
        public String name;
        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 游戏扩展数据
     */
    public static final class GameExtras{
        /**
         * The JSON key scores maps to a GameExtras object whose ext array holds the entries; each
         * GameExtra carries only a name.
         */
        @SerializedName(value = "ext")
        public GameExtra[] extras;
        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 游戏道具列表
     */
    @SerializedName(value = "gameProducts")
    public GameProduct[] products;
    /**
     * 游戏属性列表
     */
    @SerializedName(value = "gamePropertys")
    public GameProperty[] properties;
    /**
     * 游戏道具定义
     */
    @SerializedName(value = "gameProductDefine")
    public GameProductDefine productDefine;

    /**
     * 游戏扩展数据
     */
    @SerializedName(value = "scores")
    public GameExtras scores;

    /**
     * 游戏ID, the id the config was requested under; not part of the response
     */
    public int gameId;

    /**
     * 标志位
     */
    public int flags = 0;

    /**
     * 背景图片URL
     */
    @SerializedName(value = "backgrandIcon")
    public String backgroundIcon = "";


    /**
     * 获取游戏金币道具ID
     *
     * @return 游戏金币道具ID，未配置时为0
     */
    public final int getGold() {
        // Null-safe at both levels. A productDefine of {gold: 5} gives 5, while a missing
        // productDefine or a missing gold key gives 0.
        KOInteger gold = productDefine != null ? productDefine.gold : null;
        return gold != null ? gold.getValue() : 0;
    }

    /**
     * 根据道具ID，查找游戏道具定义
     *
     * @return 游戏道具实体类
     */
    public final GameProduct findProduct(int productId) {
        GameProduct result = null;

        // A null or empty products array skips the scan, and the method returns null.
        if (products != null && products.length > 0) {
            for (GameProduct product : products) {

                // Null elements and elements without a productID are skipped rather than
                // dereferenced, so a partly filled array is still searchable.
                if (product != null) {
                    if (product.productId != null) {
                        int id = product.productId.getValue();
                        if (id == productId) {
                            result = product;
                            // Stops at the first match, so if two products share an ID, the
                            // earlier one in the array is returned.
                            break;
                        }
                    }

                }
            }
        }

        return result;
    }

    /**
     * 获取游戏金币道具
     *
     * @return 游戏金币道具实体类
     */
    public final GameProduct findGoldProduct() {
        // With no gold ID configured, getGold gives 0. The result is then a product whose ID is 0
        // if one exists, and null otherwise.
        return findProduct(getGold());
    }

    /**
     * 根据属性ID，查找游戏属性定义
     *
     * @param propertyId 属性ID
     * @return 游戏属性实体类
     */
    public final GameProperty findProperty(int propertyId) {
        GameProperty result = null;

        if (properties != null && properties.length > 0) {
            for (GameProperty property : properties) {

                // Same skipping as findProduct: null entries and entries without a propertyID
                // never match.
                if (property != null && property.propertyId != null) {
                    int id = property.propertyId.getValue();
                    if (id == propertyId) {
                        result = property;
                        // The first property with the requested ID wins; later duplicates are
                        // never reached.
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Produces the full configuration as JSON, including flags, whose default is 0, and
        // backgroundIcon, whose default is an empty string, under the key backgrandIcon.
        return new Gson().toJson(this).toString();
    }
}
