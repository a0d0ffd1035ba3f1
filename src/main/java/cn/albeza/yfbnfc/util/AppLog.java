/*
 * Sends msg at debug level under tag; a null msg is logged as the text "null".
 */
package cn.albeza.yfbnfc.util;

import android.util.Log;

public class AppLog {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
