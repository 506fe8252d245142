/*
 * Formats numbers with comma thousands grouping and no decimal places. For example, 1234567.8f
 * becomes 1,234,568 after DecimalFormat rounding.
 */
package cn.elreza.ko.tv.dispatch;

import cn.elreza.ko.log.Logger;

import java.text.DecimalFormat;

public class NumberFormatter {
    private static final Logger logger = Logger.getLogger(NumberFormatter.class);

    public static String formatNumber(float value) {
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return decimalFormat.format(value);
    }

    public static String formatNumber(String value) {
        // A non-numeric string makes parseDouble throw NumberFormatException, which is not caught
        // here.
        double valueDouble = Double.parseDouble(value);
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        return decimalFormat.format(valueDouble);
    }

}
