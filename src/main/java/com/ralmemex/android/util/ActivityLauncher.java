/*
 * Builds an explicit Intent for cls and starts it in the way the given context allows.
 */
package com.ralmemex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {

    public static void launch(Context context, Class<?> cls) {
        launch(context, cls, null, -1);
    }

    /**
     * bundle (may be null) becomes the extras. A requestCode of 0 or more starts for a result when
     * context is an Activity; -1 is a plain start. From a non-Activity context the start gets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void launch(Context context, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Only an Activity can start for a result; e.g. launch(appContext, cls, b, 5) ignores 5
        // and does a plain start with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting
        // from outside an Activity.
        if (context instanceof Activity) {
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
