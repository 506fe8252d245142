package cn.elreza.ko.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化
 */
public class DateTimeUtils {

    /**
     * 按 pattern 格式化时间, e.g. formatTime(millis, "yyyy.MM.dd") gives "2016.11.10"; the time is
     * in milliseconds and shown in the device's time zone.
     */
    public static String formatTime(long timeMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(timeMillis));
    }
}
