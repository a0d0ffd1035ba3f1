/*
 * Converts dp to pixels; e.g. 3dp at density 1.5 gives 4.5 + 0.5, truncated to 5.
 */
package com.ralmemex.android.util;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
