/*
 * Static helpers the SDK screens share. exitSdk reports the end through a local broadcast, and the
 * activity list lets every screen be finished at once. encryptByPublicKey turns sensitive fields
 * into Base64 RSA text with the public key stored in CustomApplication.
 */
package com.albeza.v2_pay_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.albeza.v2_pay_library.app.CustomApplication;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * SDK-wide helpers: leaving the SDK with a result, the stack of payment screens, device names and
 * the encryption of sensitive request fields.
 */
public class AllUtils {

    /**
     * Static and shared by all screens. It holds each added activity until finishActivity clears
     * the list.
     */
    private static List<Activity> activityStack = new ArrayList<Activity>();

    /**
     * Reports the end of the SDK through the local broadcast "broadcast_exit_sdk". Every SDK
     * screen finishes on it, and the caller reads "pay_result", "pay_fail_info" and, when given,
     * "ticket_info".
     */
    public static void exitSdk(Serializable ticketInfo, Context context, boolean payResult, String failInfo) {
        Intent intent = new Intent(PaySdkConstants.BROADCAST_EXIT_SDK);
        intent.putExtra(PaySdkConstants.PAY_RESULT, payResult);
        intent.putExtra(PaySdkConstants.PAY_FAIL_INFO, failInfo);
        // Optional. The failure screens pass null, and only the result screen sends a ticket.
        if (ticketInfo != null) {
            intent.putExtra(PaySdkConstants.TICKET_INFO, ticketInfo);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void addActivity(Activity activity) {
        // Adding the same activity twice keeps one entry.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * Finishes every screen added with addActivity and empties the stack.
     */
    public static void finishActivity() {
        for (Activity activity : activityStack) {
            // Activities already finishing are skipped, but every entry is still cleared below.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * True for readers with their own PIN pad, which deliver the PIN block with the card data.
     */
    public static boolean isHavePwdKey(String deviceType) {
        return "G30".equals(deviceType) || "P84".equals(deviceType);
    }

    /**
     * Name shown in the device list: the Bluetooth name, or the empty string when it has none.
     */
    public static String getShowDeviceName(String btName) {
        // Surrounding spaces are removed, and null becomes the empty string.
        return btName == null ? "" : btName.trim();
    }

    /**
     * The "data" parameter: encryptStr ("k=v&k=v&") encrypted for the server. reqMap holds the
     * same pairs. Returns "" when encryption fails.
     */
    public static String setReqParam(String encryptStr, Map<String, String> reqMap) {
        try {
            return encryptByPublicKey(encryptStr);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * RSA (PKCS#1 v1.5) with the server's public key CustomApplication.publicKey, in blocks of
     * at most 117 bytes, Base64 without line breaks.
     */
    public static String encryptByPublicKey(String plain) throws Exception {
        // The key is X.509 public key data in Base64. It is decoded again on every call.
        byte[] keyBytes = Base64.decode(CustomApplication.publicKey, Base64.NO_WRAP);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] data = plain.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PKCS#1 v1.5 padding adds 11 bytes per block, so 117 bytes fits a 128-byte key. A
        // 300-byte input goes in blocks of 117, 117 and 66, and the three encrypted blocks are
        // joined. Splitting is by bytes, so a multi-byte character can be split across two blocks.
        for (int offset = 0; offset < data.length; offset += 117) {
            out.write(cipher.doFinal(data, offset, Math.min(117, data.length - offset)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
