/*
 * Turns dates into strings with SimpleDateFormat patterns, parses them back, and works out
 * millisecond values and whole-day differences.
 */
package io.agora.report.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * 86,400,000 ms in a day; the int product fits well below the int limit.
     */
    private static final long DAY = 24 * 60 * 60 * 1000;

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getNowDateTime() {
        return convertDateToString(new Date());
    }

    /**
     * yyyy-MM-dd HH:mm:ss; a null date gives "".
     */
    public static String convertDateToString(Date date) {
        return convertDateToString(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String convertDateToString(Date date, String pattern) {
        // A new formatter on each call, using the default time zone and locale.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static String convertDateToStringOnlyYMD(Date date) {
        return convertDateToString(date, "yyyy-MM-dd");
    }

    /**
     * 两个日期相差的天数
     */
    public static int daysBetween(Date start, Date end) {
        // Rounds rather than truncates, so 36 hours gives 1.5 and then 2 days, and a 23- or
        // 25-hour day still counts as 1. The result is negative when end is before start.
        return (int) Math.round((end.getTime() - start.getTime()) / (double) DAY);
    }

    public static long convertDateToLong(Date date) {
        // Needs a non-null date.
        return date.getTime();
    }

    public static Date str2Date(String pattern, String text) throws ParseException {
        // Throws ParseException when the beginning of text doesn't match pattern.
        return new SimpleDateFormat(pattern).parse(text);
    }
}
