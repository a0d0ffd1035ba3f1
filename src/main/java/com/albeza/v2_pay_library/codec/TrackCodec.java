/*
 * Encrypts a clear track 2 string with AllUtils.encryptByPublicKey and throws on any encryption
 * failure.
 */
package com.albeza.v2_pay_library.codec;

import com.albeza.v2_pay_library.utils.AllUtils;

/**
 * Track 2 read over NFC arrives in clear ("PAN=YYMM..."); swipers deliver it already encrypted.
 * It is encrypted here with the server's public key before it is sent as trackMsgTwo.
 */
public class TrackCodec {

    public static String encode(String track2) throws Exception {
        return AllUtils.encryptByPublicKey(track2);
    }
}
