/*
 * Formats the current moment with a new SimpleDateFormat on each call, using the default locale
 * and time zone.
 */
package cn.albeza.yfbnfc.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    /**
     * The current local time in the given pattern, e.g. "yyMMdd".
     */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
