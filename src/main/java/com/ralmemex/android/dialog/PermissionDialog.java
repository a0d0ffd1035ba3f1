/*
 * Shows a two-button CustomDialog after a permission is refused. All texts come from the app's
 * string resources.
 */
package com.ralmemex.android.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.albeza.superrepay.oem.daydayrepay.R;

/**
 * Tells the user a permission was denied and offers the app's system settings page.
 */
public class PermissionDialog {

    public static void showDenied(final Context context) {
        CustomDialog dialog = new CustomDialog(context);
        // Not cancelable, so the back key does not close the dialog; only a button does, and
        // CustomDialog dismisses it after either one.
        dialog.setCancelable(false);
        dialog.setTitleText(context.getString(R.string.permission_title))
                .setMessageText(context.getString(R.string.permission_denied))
                .setPositiveButton(context.getString(R.string.permission_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action string is the value of
                        // Settings.ACTION_APPLICATION_DETAILS_SETTINGS. The URI "package:" plus
                        // this package name selects this app's page.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getString(R.string.permission_cancel), null)
                .show();
    }
}
