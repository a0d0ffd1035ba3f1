/*
 * Converts dp to pixels with the screen density. For example, 10 dp at density 2.75 gives
 * (int)(27.5 + 0.5), which is 28.
 */
package com.albeza.v2_pay_library.utils;

import android.content.Context;

public class ABPixelUtil {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dp2px(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
