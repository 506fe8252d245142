/*
 * Gson-mapped configuration of one match field: name, description, cover image and mode, arrays of
 * cost, threshold, win, loss, draw and prop items, and the game ID, field ID and prop-use limit.
 * mode has no @SerializedName, so Gson matches it to a key spelled exactly mode. Numbers use the
 * KOInteger wrapper. Some fields default to KOInteger(0), while the reward classes leave theirs
 * null, so readers must null-check those. Every toString serializes the object back to JSON with a
 * new Gson instance.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 比赛场配置信息
 */
public class FieldConfig implements Serializable {

    private static final Logger LOG = Logger.getLogger(FieldConfig.class);

    /**
     * 对战费用
     */
    public static final class CostItem implements Serializable {
        /**
         * The KOInteger(0) initializers mean a cost item built by its no-argument constructor,
         * including by Gson from JSON that omits a key, reports 0 for that key instead of null.
         */
        @SerializedName(value = "productID")
        public KOInteger productId = new KOInteger(0);
        @SerializedName(value = "productGame")
        public KOInteger productGame = new KOInteger(0);
        @SerializedName(value = "count")
        public KOInteger count = new KOInteger(0);

        @Override
        public final String toString() {
            // toJson already returns a String, so the trailing toString gives the same text. The
            // output uses the @SerializedName keys, for example productID rather than productId.
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 平局奖励
     */
    public static final class DrawReward implements Serializable {
        /**
         * Unlike CostItem, these fields have no initializer, so any key missing from the JSON
         * leaves its field null. Gson's default settings then leave that field out of toString's
         * output.
         */
        @SerializedName(value = "productID")
        public KOInteger productId;
        /**
         * 奖励数量
         */
        @SerializedName(value = "count")
        public KOInteger count;

        /**
         * 类型
         */
        @SerializedName(value = "type")
        public KOInteger type;

        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 失败惩罚
     */
    public static final class LostReward implements Serializable {
        /**
         * Same shape as DrawReward: productID, count and type stay null when absent from the JSON.
         */
        @SerializedName(value = "productID")
        public KOInteger productId;
        @SerializedName(value = "count")
        public KOInteger count;
        /**
         * 类型
         */
        @SerializedName(value = "type")
        public KOInteger type;

        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 门槛配置
     */
    public static final class ThresholdItem implements Serializable {
        /**
         * All four fields default to 0, so a threshold entry whose JSON omits minCount or maxCount
         * reads that bound as 0.
         */
        @SerializedName(value = "productID")
        public KOInteger productId = new KOInteger(0);
        @SerializedName(value = "productGame")
        public KOInteger productGame = new KOInteger(0);
        @SerializedName(value = "minCount")
        public KOInteger minCount = new KOInteger(0);
        @SerializedName(value = "maxCount")
        public KOInteger maxCount = new KOInteger(0);

        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 道具信息
     */
    public static final class PropItem implements Serializable {
        /**
         * Carries only the product ID; an entry without a productID key leaves it null.
         */
        @SerializedName(value = "productID")
        public KOInteger productId;

        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 胜利奖励
     */
    public static final class WinReward implements Serializable {
        @SerializedName(value = "productID")
        public KOInteger productId;
        @SerializedName(value = "count")
        public KOInteger count;
        /**
         * 类型
         */
        @SerializedName(value = "type")
        public KOInteger type;
        /**
         * desc is the only String in the reward types. Gson omits it from toString's output when
         * it is null.
         */
        @SerializedName(value = "desc")
        public String  desc;

        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 场名
     */
    @SerializedName(value = "fieldName")
    public String fieldName;
    /**
     * 场描述
     */
    @SerializedName(value = "fieldDesc")
    public String fieldDesc;
    /**
     * 场封面大图
     */
    @SerializedName(value = "fieldCoverBig")
    public String fieldCoverBig;
    /**
     * 比赛场模式
     */
    public int mode;
    /**
     * 消耗物品列表
     */
    @SerializedName(value = "costs")
    public CostItem[] costs;
    /**
     * 门槛信息
     */
    @SerializedName(value = "thresholds")
    public ThresholdItem[] thresholds;
    /**
     * 奖励信息
     */
    @SerializedName(value = "wins")
    public WinReward[] wins;
    /**
     * 失败惩罚信息
     */
    @SerializedName(value = "losts")
    public LostReward[] losts;
    /**
     * 平局奖励信息
     */
    @SerializedName(value = "draws")
    public DrawReward[] draws;

    /**
     * gameId, fieldId and propLimit default to 0. Every array field stays null when its key is
     * missing, so code that iterates costs, thresholds, wins, losts, draws or props must check for
     * null first.
     */
    @SerializedName(value = "gameID")
    public KOInteger gameId = new KOInteger(0);
    /**
     * 比赛场ID
     */
    @SerializedName(value = "fieldID")
    public KOInteger fieldId = new KOInteger(0);
    /**
     * 道具使用上限次数
     */
    @SerializedName(value = "propLimit")
    public KOInteger propLimit = new KOInteger(0);

    /**
     * 道具信息
     */
    @SerializedName(value = "props")
    public PropItem[] props;



    @Override
    public String toString() {
        // Gson serializes the nested arrays field by field rather than through each element's own
        // toString, so the whole configuration comes out as one JSON object.
        return new Gson().toJson(this);
    }
}
