/*
 * Maps a bank code to a pair of drawables and shortens or masks names for display. A static table
 * is filled once when the class loads. getBankIcon and getCardBackground both go through style(),
 * which normalises the code and falls back to the neutral pair, so the two always agree for the
 * same code. The two name helpers are separate pure string functions.
 */
package cn.albeza.superrepay.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cn.albeza.superrepay.oem.daydayrepay.R;

/**
 * Bank card display helpers: the icon and card background for a bank code, a short bank name and
 * the masked holder name.
 */
public class BankUtils {

    /**
     * Icon and card background per bank code, grouped by the bank's house colour. Unknown codes
     * get the neutral pair.
     */
    private static final Map<String, int[]> BANK_STYLES = new HashMap<>();
    /**
     * Each pair holds the icon at index 0 and the card background at index 1. getBankIcon and
     * getCardBackground read those indexes, so every pair must keep this order.
     */
    private static final int[] RED = {R.drawable.bank_icon_red, R.drawable.bank_card_bg_red};
    private static final int[] BLUE = {R.drawable.bank_icon_blue, R.drawable.bank_card_bg_blue};
    private static final int[] GREEN = {R.drawable.bank_icon_green, R.drawable.bank_card_bg_green};
    private static final int[] DEFAULT = {R.drawable.bank_icon_default, R.drawable.bank_card_bg_default};

    static {
        // Keys are upper-case because style() trims and upper-cases the code before the lookup, so
        // a code added here in lower case would never match. A code listed under two colours keeps
        // the colour put last.
        putStyle(RED, "ICBC", "BOC", "CMB", "CITIC", "HXB", "GDB", "CGB", "PAB", "SPABANK", "BOB");
        putStyle(BLUE, "CCB", "COMM", "BOCOM", "CIB", "SPDB", "CEB");
        putStyle(GREEN, "ABC", "PSBC", "CMBC");
    }

    private static void putStyle(int[] style, String... codes) {
        for (String code : codes) {
            BANK_STYLES.put(code, style);
        }
    }

    private static int[] style(String bankCode) {
        if (bankCode == null) {
            return DEFAULT;
        }
        // Example: " icbc " becomes "ICBC" and gets the red pair. Locale.US keeps the upper-casing
        // the same whatever the device language.
        int[] style = BANK_STYLES.get(bankCode.trim().toUpperCase(Locale.US));
        return style == null ? DEFAULT : style;
    }

    /**
     * The bank's icon drawable.
     */
    public static int getBankIcon(String bankCode) {
        return style(bankCode)[0];
    }

    /**
     * The background drawable of the bank's card.
     */
    public static int getCardBackground(String bankCode) {
        return style(bankCode)[1];
    }

    /**
     * The short form of a bank name: without the company form ("股份有限公司") and without a leading
     * "中国" where a name remains, so "中国工商银行股份有限公司" gives "工商银行" while "中国银行" stays.
     * null gives "".
     */
    public static String formatBankName(String bankName) {
        if (bankName == null) {
            return "";
        }
        String name = bankName.trim();
        // Only the first matching suffix is cut. The longer forms come before 有限公司, so 股份有限公司 is
        // removed whole instead of leaving 股份 behind.
        for (String suffix : new String[]{"股份有限公司", "有限责任公司", "有限公司"}) {
            if (name.endsWith(suffix)) {
                name = name.substring(0, name.length() - suffix.length());
                break;
            }
        }
        // The length test keeps names of four characters or fewer whole: 中国银行 (4) stays, while
        // 中国建设银行 (6) becomes 建设银行.
        if (name.startsWith("中国") && name.length() > "中国银行".length()) {
            name = name.substring("中国".length());
        }
        return name;
    }

    /**
     * Keeps the first character of a holder name and masks each other one with "*": "张三丰" gives
     * "张**". null or "" is returned unchanged.
     */
    public static String formatAccountName(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        StringBuilder masked = new StringBuilder(name.substring(0, 1));
        // Appends one mask for each character after the first, so a length of 3 gives two stars; a
        // one-character name comes back as itself.
        for (int i = name.length(); i > 1; i--) {
            masked.append('*');
        }
        return masked.toString();
    }
}
