/*
 * Returns a preconfigured indeterminate ProgressDialog without showing it; the caller must call
 * show.
 */
package com.ralmemex.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    /**
     * An indeterminate progress dialog that touches outside do not close. message may be null.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        // The back key still cancels the dialog, because cancelable keeps its default value.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        return dialog;
    }
}
