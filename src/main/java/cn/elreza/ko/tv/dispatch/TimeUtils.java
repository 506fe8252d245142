/*
 * Converts date-time text to epoch milliseconds, builds today's start and end range, formats
 * month-day and countdown strings, and saves today's date to shared preferences. Methods that
 * parse or format create a new SimpleDateFormat on each call, using the default locale or
 * Locale.CHINA and the default time zone. A ParseException becomes 0, null or an empty string
 * instead of being passed to the caller.
 */
package cn.elreza.ko.tv.dispatch;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.SharedPreferenceUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final Logger logger = Logger.getLogger(TimeUtils.class);
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());

    /**
     * Reads yyyy-MM-dd HH:mm:ss text and returns 0 when it cannot be parsed.
     */
    public static long parseDateTime(String dateTimeText) {

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long time = 0;
        try {
            time = dateTimeFormat.parse(dateTimeText).getTime();
        } catch (ParseException e) {
        }

        return time;
    }

    /**
     * @see TimeUtils#parseDate(String, String)
     */
    public static long parseMillis(String dateText, String format) {
        Date date = parseDate(dateText, format);
        // A failed parse returns null from parseDate, which is reported here as 0.
        return date != null ? date.getTime() : 0;
    }

    /**
     * The caller supplies the pattern, read with the default locale. On ParseException the stack
     * trace is printed and null is returned.
     */
    private static Date parseDate(String dateText, String format) {
        Date date = null;
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            date = dateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The start is 00:00:00.000 and the end is 23:59:59.999 of the current day in the default time
     * zone, so both bounds are inclusive.
     */
    public static DayRange todayRange() {

        Calendar todayStartCalendar = Calendar.getInstance();
        todayStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayStartCalendar.set(Calendar.MINUTE, 0);
        todayStartCalendar.set(Calendar.SECOND, 0);
        todayStartCalendar.set(Calendar.MILLISECOND, 0);
        long todayStart = todayStartCalendar.getTime().getTime();

        Calendar todayEndCalendar = Calendar.getInstance();
        todayEndCalendar.set(Calendar.HOUR_OF_DAY, 23);
        todayEndCalendar.set(Calendar.MINUTE, 59);
        todayEndCalendar.set(Calendar.SECOND, 59);
        todayEndCalendar.set(Calendar.MILLISECOND, 999);
        long todayEnd = todayEndCalendar.getTime().getTime();

        DayRange dayRange = new DayRange();
        dayRange.startMillis = todayStart;
        dayRange.endMillis = todayEnd;

        return dayRange;
    }

    public static String formatMonthDay(long date) {
        SimpleDateFormat format = new SimpleDateFormat("MMdd", Locale.getDefault());
        String dateFormat = format.format(new Date(date));
        // MMdd always gives four digits, so 0000 is used only if formatting returns something of
        // another length.
        if (TextUtils.isEmpty(dateFormat) || dateFormat.length() != 4) {
            dateFormat = "0000";
        }
        return dateFormat;
    }

    public static void saveTodayDate(Context context, String key) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String dateFormat = format.format(new Date(System.currentTimeMillis()));
        if (TextUtils.isEmpty(dateFormat) || dateFormat.length() != 8) {
            dateFormat = "00000000";
        }
        // Stores eight digits for year, month and day under the caller's key.
        SharedPreferenceUtils.setString(context, key, dateFormat);
    }

    /**
     * Gives the time left from now until a yyyy-MM-dd HH:mm:ss moment, using the largest nonzero
     * unit among days, hours and minutes plus the next smaller unit.
     */
    public static String formatRemaining(String before) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String remaining = "";
        try {
            long time = dateTimeFormat.parse(before).getTime();
            long current = System.currentTimeMillis();
            long delta = time - current;
            // Integer division truncates, so 1.9 days gives a dayRemaining of 1.
            long dayRemaining = delta / (24 * 60 * 60 * 1000);
            if (dayRemaining > 0) {
                // delta modulo the whole days is what remains after them. For 2 days 5 hours 30
                // minutes this leaves 5 hours 30 minutes, so hourRemaining is 5 and the text is
                // 2天5时.
                long hourRemaining = delta % (dayRemaining * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
                remaining = dayRemaining + "天" + hourRemaining + "时";
            } else {
                long hourRemaining = delta / (60 * 60 * 1000);
                if (hourRemaining > 0) {
                    long minuteRemaining = delta % (hourRemaining * 60 * 60 * 1000) / (60 * 1000);
                    remaining = hourRemaining + "时" + minuteRemaining + "分";
                } else {
                    long minuteRemaining = delta / (60 * 1000);
                    if (minuteRemaining > 0) {
                        long secondRemaining = delta % (minuteRemaining * 60 * 1000) / 1000;
                        remaining = minuteRemaining + "分" + secondRemaining + "秒";
                    } else {
                        // A time in the past or less than a minute away gives an empty string, the
                        // same as a parse failure.
                        remaining = "";
                    }
                }
            }
        } catch (ParseException e) {
        }
        return remaining;
    }
}
