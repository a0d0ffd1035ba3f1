/*
 * Two stateless static helpers: one converts a yuan amount to whole fen, the other checks for an
 * NFC adapter.
 */
package cn.albeza.yfbnfc.util;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.text.TextUtils;

import java.math.BigDecimal;

public class AmountFormatter {

    /**
     * Yuan to whole fen, e.g. "100.00" gives "10000" and "0.015" gives "2" (half up). Null or empty
     * gives "0".
     */
    public static String format(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "0";
        }
        // Surrounding spaces are trimmed; text that is not a number makes BigDecimal throw
        // NumberFormatException.
        return new BigDecimal(amount.trim()).movePointRight(2)
                .setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * True when the device has an NFC adapter (it may still be switched off).
     */
    public static boolean isNfcSupported(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }
}
