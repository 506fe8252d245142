/*
 * Gson-mapped battle result for one user: a user ID plus a list of product entries and a list of
 * property entries. Each entry carries a count, a game ID and its own item ID. @SerializedName
 * sets the JSON spellings, so the key "propertys" fills properties and "userID" fills userId. Both
 * lists start as empty ArrayLists when the no-argument constructor builds the object, so a JSON
 * payload that omits a list key leaves an empty list rather than null.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BattleScore implements Serializable {

    private static final Logger LOG = Logger.getLogger(BattleScore.class);

    /**
     * 属性条目
     */
    public static final class PropertyEntry implements Serializable {

        /**
         * 数量
         */
        @SerializedName(value = "count")
        public int count;
        /**
         * 对应的游戏
         */
        @SerializedName(value = "gameID")
        public int gameId;
        /**
         * 属性ID
         */
        @SerializedName(value = "propertyID")
        public int propertyId;

        @Override
        public final String toString() {
            // Prints the three ints under their JSON key spellings, for example Property{count=3,
            // gameID=7, propertyID=12}.
            return "Property{" +
                    "count=" + count +
                    ", gameID=" + gameId +
                    ", propertyID=" + propertyId +
                    '}';
        }
    }

    /**
     * 道具条目
     */
    public static final class ProductEntry implements Serializable {
        /**
         * 道具数量
         */
        @SerializedName(value = "count")
        public int count;
        /**
         * 道具对应的游戏
         */
        @SerializedName(value = "gameID")
        public int gameId;
        /**
         * 道具ID
         */
        @SerializedName(value = "productID")
        public int productId;

        @Override
        public final String toString() {
            // Same layout as PropertyEntry but labelled Products, for example Products{count=2,
            // gameID=7, productID=5}.
            return "Products{" +
                    "count=" + count +
                    ", gameID=" + gameId +
                    ", productID=" + productId +
                    '}';
        }
    }
    /**
     * 用户ID
     */
    @SerializedName(value = "userID")
    public int userId;
    /**
     * 道具列表
     */
    @SerializedName(value = "products")
    public ArrayList<ProductEntry> products = new ArrayList<ProductEntry>();
    /**
     * 属性列表
     */
    @SerializedName(value = "propertys")
    public ArrayList<PropertyEntry> properties = new ArrayList<PropertyEntry>();

    @Override
    public String toString() {
        // ArrayList's toString calls each entry's toString, so the output nests the entries:
        // BattleScoreEntry{mProductsArrayList=[Products{count=2, gameID=7, productID=5}],
        // mPropertysArrayList=[], userID=9}.
        return "BattleScoreEntry{" +
                "mProductsArrayList=" + products +
                ", mPropertysArrayList=" + properties +
                ", userID=" + userId +
                '}';
    }

}
