/*
 * Builds an id from a random UUID by dropping its four hyphens, which leaves its 32 hex digits.
 */
package cn.albeza.superrepay.common;

import java.util.UUID;

/**
 * Random ids that are safe in a URL and in a header: 32 lower-case hex characters.
 */
public class RandomIdGenerator {

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
