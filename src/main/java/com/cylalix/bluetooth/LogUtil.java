/*
 * Thin wrappers over android.util.Log that take their tag from the caller, plus the byte-to-hex
 * conversion that HexUtil and TlvUtil use.
 */
package com.cylalix.bluetooth;

import android.util.Log;

/**
 * Log of the swiper driver, and hex forms of byte data (upper case).
 */
class LogUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * enter and trace only log a fixed word at verbose level, which marks that a point in the code
     * was reached.
     */
    static void enter(String tag) {
        Log.v(tag, "enter");
    }

    static void trace(String tag) {
        Log.v(tag, "trace");
    }

    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    static String toHex(byte[] data) {
        return bytesToHex(data);
    }

    static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shift sign-extends a negative byte, so both nibbles are masked with 0x0F; e.g.
            // (byte) 0xA5 gives "A5".
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
