/*
 * Computes MD5 hex digests of strings.
 */
package com.ralmemex.android.crypto;

import java.security.MessageDigest;

public class HashUtils {

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String hash(String input) {
        // A null input throws NullPointerException inside the try, and it surfaces as
        // IllegalStateException.
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask and %02x keep leading zeros, e.g. byte 0x0A gives "0a", so the
                // 16-byte digest always yields 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always available.
            throw new IllegalStateException(e);
        }
    }
}
