/*
 * Gson-mapped platform configuration: property and product lists, a product define with diamond
 * and coupon product IDs, a property define with experience and MMR property IDs, and an array of
 * activities. findProduct and findProperty scan their arrays for the first matching ID, or return
 * null. findDefaultProduct feeds the diamond ID into findProduct, and getExperience returns the
 * experience ID or 0. properties, products and productDefine are private, so outside code reaches
 * them through these methods. ProgressPercent adds a percentage helper, and PlatformActivity adds
 * ordering by end time.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.type.KOInteger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 平台配置信息
 */
public class PlatformConfig {

    private static final Logger LOG = Logger.getLogger(PlatformConfig.class);


    /**
     * 平台道具定义
     */

    public static final class PlatProductDefine {
        /**
         * These values are used as product IDs: findDefaultProduct looks up the diamond ID. When
         * the JSON has no platProductDefine, findDefaultProduct creates this object, so the
         * defaults 100 and 131 apply.
         */
        @SerializedName(value = "diamond")
        public KOInteger diamond = new KOInteger(100);
        @SerializedName(value = "coupon")
        public KOInteger coupon = new KOInteger(131);

        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }
    /**
     * 平台道具
     */
    public static final class PlatformProduct {
        @SerializedName(value = "productID")
        public KOInteger productId;
        @SerializedName(value = "icon")
        public String icon;
        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 平台属性定义信息
     */
    public static final class PlatPropertyDefine {
        /**
         * 经验
         */
        @SerializedName(value = "experience")
        public KOInteger experience;
        /**
         * MMR
         */
        @SerializedName(value = "mmr")
        public KOInteger mmr;

        /**
         * Prints the experience and mmr IDs as JSON; either is omitted when null, because these
         * fields have no defaults.
         */
        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * An entry of the platPropertys array; findProperty matches it on propertyId, and entries
     * whose propertyId is null are skipped.
     */
    public static final class PlatformProperty {
        @SerializedName(value = "propertyID")
        public KOInteger propertyId;
        @SerializedName(value = "name")
        public String name;
        @SerializedName(value = "icon")
        public String icon;
        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }


    /**
     * Not annotated for Gson. getPercent reads only current and total, and scale starts at 1.
     */
    public static final class ProgressPercent {
        /**
         * 比例尺
         */
        public int scale = 1;
        /**
         * 当前值
         */
        public int current;
        /**
         * 总值
         */
        public int total;


        /**
         * 获取百分比，总值为0时返回0
         *
         * @return 百分比
         */
        public final int getPercent() {
            // Integer percentage, truncated, with the multiplication done first so small ratios
            // are kept: current 1 and total 3 give 100 / 3 = 33. A total of 0 returns 0 instead of
            // throwing ArithmeticException. 100 * current wraps around int once current exceeds
            // 21474836.
            return total != 0 ? ((100 * current) / total) : 0;
        }
    }

    /**
     * 平台活动
     */
    public static final class PlatformActivity implements Comparable{

        /**
         * 平台活动id
         */
        @SerializedName(value = "id")
        public KOInteger activityId = new KOInteger(0);

        /**
         * 平台活动名称
         */
        @SerializedName(value = "name")
        public String activityName = "";

        /**
         * 平台活动结束时间
         */
        @SerializedName(value = "end")
        public KOInteger endTime = new KOInteger(0);

        /**
         * Orders activities by endTime ascending, so a sort puts the soonest-ending activity
         * first. A null argument counts as smaller and yields 1. Both endTime values are
         * dereferenced, so neither may be null; the KOInteger(0) default covers activities built
         * without an end key.
         */
        @Override
        public final int compareTo(Object another) {

            // Comparable is used raw, so passing anything other than a PlatformActivity throws
            // ClassCastException here.
            PlatformActivity other = (PlatformActivity)another;
            if(other == null || this.endTime.getValue() > other.endTime.getValue())
            {
                return 1;
            }else if(this.endTime.getValue() < other.endTime.getValue())
            {
                return -1;
            }else
            {
                return 0;
            }
        }

        /**
         * Identity equality: two activities with the same id, name and end time are not equal, so
         * compareTo returning 0 does not imply equals. The inherited Object hashCode stays
         * consistent with this.
         */
        @Override
        public final boolean equals(Object o) {

            return (this == o) ? true : false;
        }

        @Override
        public final String toString() {
            return new Gson().toJson(this).toString();
        }
    }

    /**
     * 平台属性列表
     */
    @SerializedName(value = "platPropertys")
    private PlatformProperty[] properties;
    /**
     * 平台道具列表
     */
    @SerializedName(value = "platProducts")
    private PlatformProduct[] products;
    /**
     * 平台道具定义
     */
    @SerializedName(value = "platProductDefine")
    private PlatProductDefine productDefine;
    /**
     * 平台属性定义
     */
    @SerializedName(value = "platPropertyDefine")
    public  PlatPropertyDefine propertyDefine;
    /**
     * 平台活动列表
     */
    @SerializedName(value = "experiences")
    public  PlatformActivity[] activities;

    /**
     * 获取平台默认货币
     *
     * @return 平台货币
     */
    public final PlatformProduct findDefaultProduct() {
        // Creates the define with its defaults when the JSON had none, so the first call writes to
        // this object. With no platProductDefine, the search is for product 100.
        if (productDefine == null) {
            productDefine = new PlatProductDefine();
        }
        KOInteger defDiamond = productDefine.diamond;
        // A diamond value set to null by the JSON falls back to searching for ID 0.
        return findProduct(defDiamond != null ? defDiamond.getValue() : 0);
    }

    /**
     * 根据平台道具ID，查找平台道具
     *
     * @param productId 道具ID
     * @return 平台道具
     */
    public final PlatformProduct findProduct(int productId) {
        PlatformProduct result = null;

        // A null or empty products array returns null without scanning.
        if (products != null && products.length > 0) {
            for (PlatformProduct product : products) {

                // Null entries and entries without a productID are skipped rather than
                // dereferenced.
                if (product != null && product.productId != null) {
                    int id = product.productId.getValue();
                    if (id == productId) {
                        result = product;
                        // The first matching product is returned; later entries with the same ID
                        // are ignored.
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取平台经验属性ID
     *
     * @return 经验属性ID，未配置时为0
     */
    public final int getExperience() {
        // Returns 0 when propertyDefine or its experience key is missing, for example when the
        // JSON has no platPropertyDefine.
        KOInteger experience = propertyDefine != null ? propertyDefine.experience : null;
        return experience != null ? experience.getValue() : 0;
    }

    /**
     * 根据平台属性ID，查找平台属性定义
     *
     * @param propertyId 属性ID
     * @return 属性
     */
    public final PlatformProperty findProperty(int propertyId) {
        PlatformProperty result = null;

        // A null or empty properties array returns null.
        if (properties != null && properties.length > 0) {
            for (PlatformProperty property : properties) {

                if (property != null && property.propertyId != null) {
                    int id = property.propertyId.getValue();
                    if (id == propertyId) {
                        result = property;
                        // The first property with the requested ID wins.
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Gson serializes fields regardless of visibility, so the private properties, products and
        // productDefine appear in the output under their JSON keys.
        return new Gson().toJson(this).toString();
    }
}
