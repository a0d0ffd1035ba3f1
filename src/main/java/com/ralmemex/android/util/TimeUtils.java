/*
 * Formats the current time in the default time zone; TIMESTAMP_PATTERN gives 14 digits, from year
 * to second.
 */
package com.ralmemex.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static final String TIMESTAMP_PATTERN = "yyyyMMddHHmmss";

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
