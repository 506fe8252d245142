/*
 * Describes one exchange offer: title and text fields, a limit record, and the lists of products
 * given and received, all mapped by Gson. ExchangeLimit keeps its counts and contact flags as
 * strings and turns them into numbers only when asked. ExchangeProduct formats its amount for
 * display through Android string resources. limitInfo and exchangeProducts start as empty objects
 * when their keys are absent.
 */
package cn.elreza.ko.mobile.vo;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 兑换详情
 */
public class ExchangeInfo implements Serializable {
    private static final Logger logger = Logger.getLogger(ExchangeInfo.class);
    /**
     * The qq, realName, address and mobile flags arrive as strings, and each counts as set only
     * when it parses to exactly 1.
     */
    public static final class ExchangeLimit implements Serializable {
        @SerializedName("oneCount")
        public String oneCount;
        /**
         * 兑换类型
         */
        @SerializedName("type")
        public String type;
        /**
         * 送礼
         */
        @SerializedName("gift")
        public int gift;
        @SerializedName("address")
        private String address;
        @SerializedName("realName")
        private String realName;
        @SerializedName("currCount")
        private String currCount;
        @SerializedName("allCount")
        private String allCount;
        @SerializedName("qq")
        private String qq;
        @SerializedName("mobile")
        private String mobile;

        /**
         * Null or empty text gives 0. Any other text must be a decimal integer, or parseInt throws
         * NumberFormatException.
         */
        public int getCurrCount() {
            return TextUtils.isEmpty(this.currCount) ? 0 : Integer.parseInt(this.currCount);
        }

        public int getAllCount() {
            return TextUtils.isEmpty(this.allCount) ? 0 : Integer.parseInt(this.allCount);
        }

        /**
         * Chooses a state code by fixed priority. gift 1 gives 4, and a qq of "1" gives 1. When
         * realName, address and mobile are all "1" the result is 3. Otherwise a mobile of "1"
         * alone gives 2, and anything else gives 0. For example, gift 0, qq "0", realName "1",
         * address "" and mobile "1" fails the full check on address and returns 2.
         */
        public int getCompletionState() {
            int state = 1;
            if (this.gift == 1) {
                state = 4;
            } else if ((!TextUtils.isEmpty(this.qq)) && (Integer.parseInt(this.qq) == 1)) {
                state = 1;

            } else if ((TextUtils.isEmpty(this.realName)) || (Integer.parseInt(this.realName) != 1) || (TextUtils.isEmpty(this.address))
                    || (Integer.parseInt(this.address) != 1) || (TextUtils.isEmpty(this.mobile)) || (Integer.parseInt(this.mobile) != 1)) {
                if ((!TextUtils.isEmpty(this.mobile)) && (Integer.parseInt(this.mobile) == 1)) {
                    state = 2;

                } else {
                    state = 0;
                }
            } else
                state = 3;

            return state;
        }
    }



    /**
     * src and dest start as empty lists, so they can be iterated without a null check when the
     * JSON omits them.
     */
    public static final class ExchangeProducts implements Serializable {
        /**
         * 兑换物列表
         */
        @SerializedName("src")
        public ArrayList<ExchangeProduct> src = new ArrayList();

        /**
         * 被兑换物品列表
         */
        @SerializedName("dest")
        public ArrayList<ExchangeProduct> dest = new ArrayList();
    }


    public static final class ExchangeProduct implements Serializable {
        /**
         * 产品图标
         */
        @SerializedName("productIcon")
        public String productIcon;

        /**
         * 产品数量
         */
        @SerializedName("productNum")
        public String productNum;

        /**
         * Divides productNum by 100 with integer division. An amount of 0 shows the free-item
         * string, 10000 or more shows the unit string scaled down by 10000, and anything else
         * shows the plain number. "1500000" gives 15000, so the unit string gets 1.5; "250" gives
         * "2"; "99" gives 0 and the free text. A null or non-numeric productNum throws
         * NumberFormatException.
         */
        public String getProductNumText(Context context) {
            int amount = Integer.parseInt(this.productNum) / 100;
            String text;
            if (amount == 0) {
                text = context.getResources().getString(R.string.ko_exchange_mall_mianfei);
            } else {
                // Negative amounts also reach the plain-number branch: "-150" gives -1, and -1 /
                // 10000 is 0.
                if (amount / 10000 > 0) {
                    text = context.getResources().getString(R.string.ko_exchange_mall_unit, Float.valueOf(amount / 10000.0F));
                } else {
                    text = String.valueOf(amount);
                }
            }
            return text;
        }
    }

    /**
     * 兑换ID
     */
    @SerializedName("exchangeID")
    public int exchangeId;
    /**
     * 标题
     */
    @SerializedName("title")
    public String title;
    /**
     * 描述
     */
    @SerializedName("descript")
    public String descript;
    /**
     * 内容
     */
    @SerializedName("detail")
    public String detail;
    /**
     * 标注
     */
    @SerializedName("showTag")
    public String showTag;
    /**
     * 图标
     */
    @SerializedName("icon")
    public String icon;

    /**
     * The JSON key is instrcutions as written, which differs from the field name.
     */
    @SerializedName("instrcutions")
    public String instructions;

    @SerializedName("limitInfo")
    public ExchangeLimit limitInfo = new ExchangeLimit();

    /**
     * 兑换产品
     */
    @SerializedName("exchangeProducts")
    public ExchangeProducts exchangeProducts = new ExchangeProducts();

}
