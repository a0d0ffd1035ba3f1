/*
 * Posts every toast to a Handler on the main looper. The Runnable reads GApplication.appContext
 * only when it runs, and a message posted before the application context exists is dropped
 * silently.
 */
package com.ralmemex.android.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralmemex.android.ui.GApplication;

/**
 * Toasts through the application context, posted to the main thread so callers on any thread
 * (HTTP callbacks included) can use it.
 */
public class ToastUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (GApplication.appContext != null) {
                    Toast.makeText(GApplication.appContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
