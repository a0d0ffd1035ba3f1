package com.ralmemex.android.ui;

import com.ralmemex.android.util.ToastUtils;

/**
 * Application-wide helpers for code that has no Activity at hand.
 */
public class BaseApplication {

    /**
     * Shows a short toast with the application context; safe from any thread.
     */
    public static void showToast(String msg) {
        ToastUtils.show(msg);
    }
}
