/*
 * A CustomDialog subtype that adds no fields or behaviour; callers use the inherited setters.
 */
package com.ralmemex.android.dialog;

import android.content.Context;

/**
 * A CustomDialog used for short tips (title, message and buttons).
 */
public class TipDialog extends CustomDialog {

    public TipDialog(Context context) {
        super(context);
    }
}
