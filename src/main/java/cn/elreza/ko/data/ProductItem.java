/*
 * Gson-mapped product entry: product ID, game ID, icon, an integer count with a separate decimal
 * part, and lastBugTime. formatCount turns the count into display text. Product 131 gets a
 * two-digit decimal suffix, and every other product prints the plain integer.
 */
package cn.elreza.ko.data;

import cn.elreza.ko.log.Logger;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 产品
 */
public class ProductItem implements Serializable {

    private static final Logger LOG = Logger.getLogger(ProductItem.class);

    /**
     * 产品ID
     */
    @SerializedName(value = "productID")
    public int productId;

    /**
     * 游戏ID
     */
    @SerializedName(value = "gameID")
    public int gameId;

    /**
     * 产品图标
     */
    @SerializedName(value = "icon")
    public String icon;

    /**
     * 产品数量的整数部分
     */
    @SerializedName(value = "count")
    public int count;

    /**
     * 产品数量的小数部分
     */
    @SerializedName(value = "countDecimal")
    public int countDecimal;

    @SerializedName(value = "lastBugTime")
    public long lastBugTime;

    /**
     * 显示产品数量
     *
     * @return 产品数量字符串
     */
    public final String formatCount() {
        String result;
        //产品131的数量带两位小数显示
        if (productId == 131) {

            //小数部分格式化
            String decimalString = "0";
            // countDecimal 5 gives "05" and 25 gives "25". Zero gives "00", so count 3
            // prints "3.00"; negative gives "0". Values over 99 are not clipped: 123 prints "3.123".
            if (countDecimal < 10 && countDecimal >= 0 ) {
                decimalString = "0" + countDecimal;
            } else if (countDecimal >= 10) {
                decimalString = "" + countDecimal;
            }

            //格式化数量信息
            StringBuffer sbBuffer = new StringBuffer("" + count);
            // The integer part is printed as is and joined to the decimal string by a dot, for
            // example count 12 with countDecimal 7 gives 12.07.
            sbBuffer.append(".").append(decimalString);
            result = sbBuffer.toString();
        } else {
            // Other products ignore countDecimal entirely: count 12 with countDecimal 50 prints
            // 12.
            result = "" + count;
        }
        return result;
    }

}
