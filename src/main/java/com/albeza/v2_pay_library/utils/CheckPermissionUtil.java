/*
 * Runtime permission helper. checkPermission asks for only the permissions still missing, and
 * verifyPermissions reads the grant results. Both report through the one static listener.
 */
package com.albeza.v2_pay_library.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission check. The screen sets listener, calls checkPermission and passes its
 * onRequestPermissionsResult grant results to verifyPermissions.
 */
public class CheckPermissionUtil {

    /**
     * Shared by every screen, so the listener set last gets the result. It is never cleared here.
     */
    public static onPermissionListener listener;

    public interface onPermissionListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Calls onSuccess at once when every permission is already granted; otherwise asks for the
     * missing ones, through the fragment when one is given.
     */
    public static void checkPermission(Activity activity, String[] permissions, Fragment fragment, int requestCode) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else if (fragment != null) {
            // When a fragment is given, the results reach that fragment's
            // onRequestPermissionsResult, not the activity's.
            fragment.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    public static void verifyPermissions(int[] grantResults) {
        // Null or empty results, as an interrupted request delivers, count as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            // One denied entry makes the whole request fail. requestCode is not checked here, so
            // the caller must filter by it.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (listener != null) {
            if (granted) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
    }
}
