/*
 * Sends every message to logcat under the one fixed tag "ralmemex", at info, debug or error level.
 */
package com.ralmemex.android.log;

import android.util.Log;

/**
 * Logcat output under one tag. The *WithTag forms put the caller's tag in front of the message
 * (caller tags can be long or contain spaces, which Log tags should not).
 */
public class LogUtils {

    private static final String TAG = "ralmemex";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        // The caller's tag becomes a prefix of the message, e.g. logWithTag("Pay Screen", "start")
        // logs "Pay Screen start" under "ralmemex". A null part appears as "null".
        Log.i(TAG, tag + " " + msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
