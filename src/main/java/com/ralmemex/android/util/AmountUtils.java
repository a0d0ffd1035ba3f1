/*
 * Normalises amounts by going through a BigDecimal built from a decimal string, so no binary
 * rounding error enters before the two-place rounding.
 */
package com.ralmemex.android.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money amounts as plain strings with two decimals: "." as the decimal point, no grouping, rounded
 * half up, so Float.parseFloat reads them back. Null, empty or non-numeric input gives "0.00".
 */
public class AmountUtils {

    public static String format(String amount) {
        if (amount == null) {
            return "0.00";
        }
        try {
            // Surrounding spaces are trimmed first; e.g. " 1.005 " gives "1.01" and "1e3" gives
            // "1000.00".
            return scale(new BigDecimal(amount.trim()));
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    public static String format(double amount) {
        // String.valueOf keeps the double's shortest decimal form, so 2.675 gives "2.68" instead
        // of the "2.67" that the exact binary value would round to.
        return scale(new BigDecimal(String.valueOf(amount)));
    }

    public static String formatAmount(String amount) {
        return format(amount);
    }

    public static String formatFloatAmount(float amount) {
        // Through the float's shortest decimal form, so 12.3f gives "12.30", not "12.29".
        return scale(new BigDecimal(String.valueOf(amount)));
    }

    public static String formatFee(String fee) {
        return format(fee);
    }

    private static String scale(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
