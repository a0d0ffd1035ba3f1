/*
 * Produces strings of random decimal digits from one shared java.util.Random.
 */
package com.albeza.v2_pay_library.utils;

import java.util.Random;

public class RandomUtils {

    private static final Random random = new Random();

    /**
     * n random decimal digits (0-9).
     */
    public static String getRandomNumbers(int n) {
        // Leading zeros are kept, e.g. n = 4 may give "0371". n = 0 gives "", and a negative n
        // throws NegativeArraySizeException here.
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
