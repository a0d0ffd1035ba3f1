/*
 * Builds a new progress dialog on each call. The one-argument form passes a fixed default message
 * to the two-argument form, so both go through the same construction.
 */
package com.albeza.v2_pay_library.utils;

import android.content.Context;

import com.albeza.v2_pay_library.view.CustomDialog;

/**
 * Ready-made progress dialogs: a spinner with its text on the right, 110dp wide.
 */
public class DialogUtil {

    public static CustomDialog getHorizontalProgressDialog(Context context) {
        return getHorizontalProgressDialog(context, "加载中...");
    }

    public static CustomDialog getHorizontalProgressDialog(Context context, String message) {
        return new CustomDialog(context, 2).setHorizontalLoading(message);
    }
}
