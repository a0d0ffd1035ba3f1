/*
 * Starts another Activity from the given one and copies an optional Bundle into the Intent extras.
 */
package com.albeza.v2_pay_library.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ScreenSwitch {

    /**
     * Starts cls with the bundle as extras; requestCode -1 means a plain start, anything else
     * startActivityForResult.
     */
    public static void switchActivity(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Only -1 selects startActivity; every other value, including 0, is passed to
        // startActivityForResult unchanged.
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
