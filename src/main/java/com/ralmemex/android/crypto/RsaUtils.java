/*
 * Encrypts a string with an RSA public key in one call and returns Base64 text.
 */
package com.ralmemex.android.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    /**
     * Encrypts the UTF-8 bytes of plain with RSA/ECB/PKCS1Padding under the Base64 X.509 public key
     * and returns the result in Base64 (no line breaks).
     */
    public static String encrypt(String plain, String base64PublicKey) throws Exception {
        // A malformed Base64 string or key makes this line or generatePublic throw; every failure
        // leaves through the declared Exception.
        byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key accepts at most 245 UTF-8 bytes
        // and doFinal throws for longer input. The output is always 256 bytes.
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
