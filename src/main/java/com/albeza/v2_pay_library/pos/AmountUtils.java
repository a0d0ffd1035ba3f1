/*
 * Converts an amount string to a double rounded half-up to two decimal places, with null or empty
 * input giving 0.
 */
package com.albeza.v2_pay_library.pos;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 金额相关操作
 */
public class AmountUtils {
    /**
     * 把金额的字符串转化成金额 计算
     */
    public static double toAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return 0;
        }
        BigDecimal b = new BigDecimal(amount);
        // Rounding is done in BigDecimal before the double conversion, so "12.345" gives 12.35.
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
