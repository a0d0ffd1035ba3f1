/*
 * Helpers for EditText input and text checks.
 */
package com.ralmemex.android.util;

import android.text.InputType;
import android.widget.EditText;

public class InputUtil {

    /**
     * Sets the field up for an amount: digits with a decimal point.
     */
    public static void initEditText(EditText editText) {
        // There is no signed flag, so the keyboard offers no minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public static boolean isNotEmpty(String text) {
        // Whitespace-only text counts as empty.
        return text != null && text.trim().length() > 0;
    }
}
