package cn.elreza.ko.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化工具类
 */
public class FormatUtils {

    /**
     * 时间(毫秒)转为日期字符串 "yyyy-MM-dd" in the device's time zone, so two times on the same
     * local day give equal strings.
     */
    public static String parseDate(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.format(new Date(timeMillis));
    }
}
