/*
 * Keeps the application context in a static field once the application's onCreate has run; before
 * that, appContext and both getters return null. PrefsUtils and ToastUtils read the field
 * directly.
 */
package com.ralmemex.android.ui;

import android.content.Context;

import com.albeza.v2_pay_library.app.CustomApplication;

/**
 * Application base. It extends the payment SDK's CustomApplication so CustomApplication.getInstance()
 * (and the inherited static instance field) refer to this application. appContext is set in
 * onCreate, for code that has no Context of its own.
 */
public class GApplication extends CustomApplication {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }
}
