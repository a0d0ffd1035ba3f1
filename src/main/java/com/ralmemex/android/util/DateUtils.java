/*
 * Date helpers that read fields through a Calendar in the default time zone and format or parse
 * with Locale.US, so digits stay ASCII whatever the device language. A new formatter is created on
 * every call.
 */
package com.ralmemex.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /**
     * 1 for January.
     */
    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    public static String formatDate(Calendar calendar, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /**
     * Whole days from start to end (negative when end is earlier), for "yyyy-MM-dd" dates. Parsing
     * is lenient: "2024-3-5" is accepted, and month 0 or 13 rolls into the previous or next year.
     */
    public static int daysBetween(String start, String end) {
        // Both dates are parsed as midnight in the default time zone; e.g. "2024-03-01" to
        // "2024-03-05" gives 4.
        long diff = parse(end).getTime() - parse(start).getTime();
        // Rounded, so a daylight-saving hour does not lose a day.
        return (int) Math.round((double) diff / DAY_MILLIS);
    }

    private static Date parse(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setLenient(true);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            // Unparseable text, e.g. "tomorrow", becomes an unchecked exception, so daysBetween
            // does not declare ParseException.
            throw new IllegalArgumentException("not a date: " + date, e);
        }
    }

    private static int field(Date date, int field) {
        // A fresh Calendar per call, in the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
