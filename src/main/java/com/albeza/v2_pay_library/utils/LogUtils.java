/*
 * Debug logging under the fixed tag "v2pay" unless the caller passes its own tag. A null message
 * is logged as the text "null".
 */
package com.albeza.v2_pay_library.utils;

import android.util.Log;

/**
 * Debug log of the payment SDK.
 */
public class LogUtils {

    private static final String TAG = "v2pay";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
