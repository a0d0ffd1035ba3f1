/*
 * Every call opens the same named store through GApplication.appContext, so these methods work
 * only after the application's onCreate has set it.
 */
package com.ralmemex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmemex.android.ui.GApplication;

/**
 * The app's one preferences store (a private SharedPreferences file of the application context).
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "ralmemex_prefs";

    private static SharedPreferences prefs() {
        return GApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * null when the key is absent.
     */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
