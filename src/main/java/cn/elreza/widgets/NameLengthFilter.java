/*
 * An input filter that caps text length, counting each character in U+4E00 to U+9FA5 as two and
 * every other char as one. filter weighs the text that would remain plus the incoming text, and
 * rejects the whole insertion if the total goes over the limit.
 */
package cn.elreza.widgets;

import android.text.InputFilter;
import android.text.Spanned;

import cn.elreza.ko.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameLengthFilter implements InputFilter {

    private final static Logger LOG = Logger.getLogger(NameLengthFilter.class);

    private int MAX_EN;
    private String regEx = "[\\u4e00-\\u9fa5]";

    //INPUT EDITSIZE max
    public NameLengthFilter(int mAX_EN) {
        MAX_EN = mAX_EN;
    }

    /**
     * The pattern has no capture groups, so groupCount is 0 and the inner loop adds exactly one
     * for each matched ideograph.
     */
    private int getChineseCount(String str) {
        int count = 0;
        Matcher m = Pattern.compile(regEx).matcher(str);
        while (m.find()) {
            for (int i = 0; i <= m.groupCount(); i++) {
                count = count + 1;
            }
        }
        return count;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // The range being replaced (dstart to dend) is dropped, so a replacement is weighed only
        // against the text that stays.
        String destKept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
        int destCount = destKept.length() + getChineseCount(destKept);
        String sourcePart = source.subSequence(start, end).toString();
        int sourceCount = sourcePart.length() + getChineseCount(sourcePart);
        // Example with MAX_EN 6: kept text "ab中" weighs 4, and typing "中" adds 2 for a total of 6,
        // which is accepted. A further "c" would make 7, so "" is returned and the whole insertion
        // is discarded rather than cut short.
        if (destCount + sourceCount > MAX_EN) {
            return "";
        } else {
            return source;
        }
    }
}
