/*
 * Formats, parses and steps dates with SimpleDateFormat in Locale.CHINA and with Calendar in the
 * device's default time zone. Everything funnels through getStringByFormat(Date, String) and
 * getDateByFormat, which build a new formatter on each call because SimpleDateFormat keeps mutable
 * state. The other methods fix a pattern or move a Calendar by days.
 */
package com.landetia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期工具
 */
public class TimeUtil {
    /**
     * Milliseconds in 24 hours, which is 86,400,000.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Day labels indexed by Calendar.DAY_OF_WEEK - 1, and by a 1 (Monday) .. 7 (Sunday) number mod 7.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * The day that is diff days away from today, as yyyy/MM/dd.
     */
    public static String getDiffDay(int diff) {
        Calendar calendar = Calendar.getInstance();
        // A negative diff goes back, so -1 gives yesterday; month and year ends roll over.
        calendar.add(Calendar.DAY_OF_MONTH, diff);
        return getStringByFormat(calendar.getTime(), "yyyy/MM/dd");
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDay() {
        return getStringByFormat(new Date(), "yyyy-MM-dd");
    }

    /**
     * Today as yyyy/MM/dd.
     */
    public static String getCurrentDay3() {
        return getStringByFormat(new Date(), "yyyy/MM/dd");
    }

    /**
     * This month as MM月.
     */
    public static String getCurrentMonth() {
        return getStringByFormat(new Date(), "MM月");
    }

    /**
     * A yyyy/MM/dd date.
     */
    public static Date stringToDate(String date) {
        return getDateByFormat(date, "yyyy/MM/dd");
    }

    /**
     * Whole days from time2 to time1 (both in milliseconds).
     */
    public static long getOffectDay(long time1, long time2) {
        // Long division truncates toward zero: times 36 hours apart give 1, and -36 hours gives
        // -1.
        return (time1 - time2) / DAY_MILLIS;
    }

    /**
     * A calendar set to a yyyy/MM/dd date.
     */
    public static Calendar getCalender(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(stringToDate(date));
        return calendar;
    }

    public static String getStringByFormat(Date date, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * Re-writes a date given in format in that same format (e.g. "2021-3-5" as "2021-03-05").
     */
    public static String getStringByFormat(String date, String format) {
        return getStringByFormat(getDateByFormat(date, format), format);
    }

    /**
     * Parses date in format; an unreadable date throws IllegalArgumentException.
     */
    public static Date getDateByFormat(String date, String format) {
        try {
            // SimpleDateFormat is lenient by default, so out-of-range parts roll over rather than
            // fail; only text that doesn't match the pattern throws.
            return new SimpleDateFormat(format, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Today and the next days, count days in all, as yyyy-MM-dd.
     */
    public static List<String> getFetureDateList(int count) {
        List<String> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // A count of 0 or less gives an empty list, and the first entry is today.
        for (int i = 0; i < count; i++) {
            list.add(getStringByFormat(calendar.getTime(), "yyyy-MM-dd"));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * The day of the week of a date given in format, as 周一 .. 周日.
     */
    public static String getWeekNumber(String date, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDateByFormat(date, format));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes WEEK_DAYS
        // starting at 周日.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * A day of the week numbered 1 (Monday) .. 7 (Sunday), as 周一 .. 周日.
     */
    public static String getWeekDay(int weekDay) {
        // 7 % 7 is 0, which picks 周日, and 1 to 6 pick 周一 to 周六; a negative number gives a negative
        // index and throws ArrayIndexOutOfBoundsException.
        return WEEK_DAYS[weekDay % 7];
    }
}
