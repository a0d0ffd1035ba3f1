/*
 * Wraps one private SharedPreferences file in static accessors. The first getInstance call stores
 * the preferences in a static field, and getBooleanParam and saveParam then read that field;
 * calling either one earlier throws NullPointerException. Later getInstance calls ignore their
 * context.
 */
package com.albeza.v2_pay_library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file. getInstance must have been called once (CustomApplication does)
 * before the static accessors are used.
 */
public class PreferenceUtils {

    private static final String PREF_NAME = "v2_pay_library";
    private static PreferenceUtils instance;
    private static SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        // Uses the application context, so the static field never holds on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtils(context);
        }
        return instance;
    }

    public static boolean getBooleanParam(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Stores Boolean, Integer, Long and Float values as such and anything else as its String form.
     */
    public static void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, e.g. a Double 1.5, is stored as the String "1.5" and must be read
            // back as a String.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk asynchronously.
        editor.apply();
    }
}
