/*
 * Encrypts strings through one shared instance. The instance holds no state; the key lives at
 * class level.
 */
package com.ralmemex.android.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) under a fixed 128-bit key; the result is Base64 without line breaks, so
 * it can travel in a header.
 */
public class StringCipher {

    private static final byte[] KEY = "rAlMeMeX-CiPhEr1".getBytes();

    private static final StringCipher instance = new StringCipher();

    public static StringCipher getInstance() {
        return instance;
    }

    public String encrypt(String plain) throws Exception {
        // A new Cipher is created on each call because Cipher objects are not thread-safe. Padding
        // fills 16-byte blocks, e.g. 5 UTF-8 bytes become 16 bytes and then 24 Base64 characters.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
