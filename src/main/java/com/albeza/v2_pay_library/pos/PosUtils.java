/*
 * Static helpers shared by the reader code: the mode of the last pay request and the random tail
 * of trade serials.
 */
package com.albeza.v2_pay_library.pos;

import com.albeza.v2_pay_library.utils.RandomUtils;

public class PosUtils {

    /**
     * Reading mode asked for by the last pay() call.
     */
    private static int mode;

    public static void setMode(int newMode) {
        mode = newMode;
    }

    /**
     * Four random digits, appended to a yyyyMMddHHmmss time to make a trade serial (mbsSeqNo).
     */
    public static String getSerialSuffix() {
        // The serial is 14 time digits plus these 4, so 18 characters in all.
        return RandomUtils.getRandomNumbers(4);
    }
}
