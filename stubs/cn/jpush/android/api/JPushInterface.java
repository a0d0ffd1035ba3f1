/*
 * Stand-in for cn.jpush.android.api.JPushInterface (the JPush Android client SDK, not served by
 * any registry). A plain push-service stand-in: it stores the debug flag and whether init ran,
 * and gives a registration id derived from the package name. It starts no service and opens no
 * connection.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class JPushInterface {

    private static boolean debugMode;
    private static boolean initialized;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    /**
     * The same 19-character hex id for the same package on every run; "" before init.
     */
    public static String getRegistrationID(Context context) {
        if (!initialized || context == null) {
            return "";
        }
        byte[] seed = ("jpush:" + context.getPackageName()).getBytes(StandardCharsets.UTF_8);
        return UUID.nameUUIDFromBytes(seed).toString().replace("-", "").substring(0, 19);
    }
}
