package com.ralmemex.android.util;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Accepts "12.", "-3" and "+.5", but not an exponent such as "1e5", surrounding spaces, or "."
     * alone.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");

    /**
     * True for a plain decimal number such as "12", "12.50" or ".5", which Double.valueOf accepts.
     */
    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }
}
