package com.fenviro.bearguard.child.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday comes first.
     */
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Today as the server's week number: 1 = Monday ... 7 = Sunday.
     */
    public static int getWeekday() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); // Sunday = 1 ... Saturday = 7
        // Sunday 1 gives (1+5)%7+1 = 7, Monday 2 gives 0+1 = 1, and Saturday 7 gives 12%7+1 = 6.
        return (dayOfWeek + 5) % 7 + 1;
    }

    /**
     * Zero-padded "HH:mm", e.g. "09:05", so it compares as text with the server's section times.
     */
    public static String getStandardHourMinute() {
        return format(new Date(), "HH:mm");
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * e.g. 5400 gives "1小时30分钟", 45 gives "45秒", 0 gives "0秒".
     */
    public static String makeDurationBySecond(long seconds) {
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            builder.append(hour).append("小时");
        }
        if (minute > 0) {
            builder.append(minute).append("分钟");
        }
        // Seconds are shown only when nonzero or when nothing else was written, so 3600 gives
        // "1小时" and 60 gives "1分钟".
        if (second > 0 || builder.length() == 0) {
            builder.append(second).append("秒");
        }
        return builder.toString();
    }

    /**
     * Milliseconds to "yyyy-M-d H:mm".
     */
    public static String unixTimeToDateTime(long time) {
        return format(getDate(time), "yyyy-M-d H:mm");
    }

    /**
     * Same day by year and day-of-year, each in its Calendar's own time zone; the time of day is
     * ignored.
     */
    public static boolean equalsDate(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat on each call, because instances are not thread-safe. The default
        // locale decides the digits and names.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatMonthDay(Date date) {
        return format(date, "M月d日");
    }

    public static String formatWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String formatHourMinute(Date date) {
        return format(date, "HH:mm");
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseDate(String date, String pattern) {
        try {
            // Text after a matching prefix is ignored. A null text or a bad pattern also ends in
            // the catch and gives null.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null when it does not match.
     */
    public static Date parseDate(String dateTime) {
        return parseDate(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    public static boolean isSameDate(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        return equalsDate(c1, c2);
    }

    /**
     * True when both times give the same formatDate text.
     */
    public static boolean isSameDateText(long time1, long time2) {
        return formatDate(getDate(time1)).equals(formatDate(getDate(time2)));
    }

    public static Date getDate(long time) {
        return new Date(time);
    }

    /**
     * Current date and time for a file name, e.g. "20240105_093012123".
     */
    public static String makeFullDataTime() {
        // Fixed-width fields, so these names sort in time order as plain text.
        return format(new Date(), "yyyyMMdd_HHmmssSSS");
    }

    /**
     * time shifted by the given number of days (negative goes back).
     */
    public static long getTimeOfIntervalDate(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.add moves by calendar days and keeps the wall-clock time, so across a
        // daylight-saving change the result is not exactly days * 86400000 ms away.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }
}
