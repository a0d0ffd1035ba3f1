/*
 * Formats the present time in the default locale and time zone. getCurrentDate is the same as
 * formatNow.
 */
package com.albeza.v2_pay_library.pos;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The current local time in a given pattern. A new formatter per call, since card readers call
 * this from their own threads.
 */
public class DateUtils {

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getCurrentDate(String pattern) {
        return formatNow(pattern);
    }
}
