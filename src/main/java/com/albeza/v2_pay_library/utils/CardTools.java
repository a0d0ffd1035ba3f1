/*
 * Checks and masked forms for card numbers, mobile numbers and ID numbers. Everything is static
 * except checkCard, which needs getInstance.
 */
package com.albeza.v2_pay_library.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks and display forms of card numbers, mobile numbers and ID numbers.
 */
public class CardTools {

    private static CardTools instance;

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Created on first use and reused after that.
     */
    public static CardTools getInstance() {
        if (instance == null) {
            instance = new CardTools();
        }
        return instance;
    }

    /**
     * Keeps the first 4 and last 4 digits, e.g. "6222020200112233" gives "6222********2233".
     * Shorter values are returned unchanged.
     */
    public static String hideCardNumWithStar(String cardNo) {
        // Null, and any value of 8 characters or fewer, comes back as given. A 9-character value
        // keeps 4, then one star, then the last 4.
        if (cardNo == null || cardNo.length() <= 8) {
            return cardNo;
        }
        StringBuilder sb = new StringBuilder(cardNo.substring(0, 4));
        for (int i = 4; i < cardNo.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(cardNo.substring(cardNo.length() - 4));
        return sb.toString();
    }

    /**
     * Mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean mobile(String phone) {
        // Null and empty are refused before the pattern runs.
        return !TextUtils.isEmpty(phone) && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * Checks a resident ID number and returns true when it is NOT valid (the caller shows its hint
     * on true). Valid: 15 digits, or 17 digits plus the GB 11643 check character (0-9 or X).
     */
    public boolean checkCard(String idNo) {
        if (TextUtils.isEmpty(idNo)) {
            return true;
        }
        // Upper-casing lets a lower-case x pass as the check character.
        String id = idNo.toUpperCase();
        // The 15-digit form passes on length and digits alone, with no check character tested.
        if (Pattern.matches("^\\d{15}$", id)) {
            return false;
        }
        if (!Pattern.matches("^\\d{17}[\\dX]$", id)) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: a weighted sum of 189 gives 189 % 11 = 2, so the last character must be X.
        return id.charAt(17) != ID_CHECK_CODES[sum % 11];
    }
}
