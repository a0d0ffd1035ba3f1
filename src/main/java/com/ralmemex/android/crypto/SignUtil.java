/*
 * Returns the MD5 hex of its input. It appends nothing itself, so the caller must already have
 * added the key.
 */
package com.ralmemex.android.crypto;

public class SignUtil {

    /**
     * Signs a payload that already ends with the shared key: the MD5 hex of it.
     */
    public static String sign(String payloadWithKey) {
        return HashUtils.hash(payloadWithKey);
    }
}
