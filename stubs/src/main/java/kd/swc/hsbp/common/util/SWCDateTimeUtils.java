/*
 * Stand-in for the salary layer's date helpers: formatting and parsing by pattern, truncating a
 * date to a pattern, the day difference of two dates and the user's date format (the stand-in's
 * users all use yyyy-MM-dd).
 */
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SWCDateTimeUtils {

    private static final String USER_DATE_FORMAT = "yyyy-MM-dd";

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatUseUserFormat(Date date) {
        return format(date, getUserDateFormat());
    }

    public static String getUserDateFormat() {
        return USER_DATE_FORMAT;
    }

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, USER_DATE_FORMAT);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    /** The date cut down to what the pattern shows: "yyyy" gives the first of January. */
    public static Date formatDateToDate(Date date, String pattern) throws ParseException {
        return parseDate(format(date, pattern), pattern);
    }

    /** The first day of the date's year. */
    public static Date getYearDate(Date date) {
        try {
            return formatDateToDate(date, "yyyy");
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The whole days ("d") from start to end, negative when end comes first. */
    public static long dateDiff(String unit, Date start, Date end) {
        if (!"d".equals(unit)) {
            throw new IllegalArgumentException("unit " + unit);
        }
        try {
            long millis = formatDateToDate(end, "yyyy-MM-dd").getTime() - formatDateToDate(start, "yyyy-MM-dd").getTime();
            return Math.round(millis / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
