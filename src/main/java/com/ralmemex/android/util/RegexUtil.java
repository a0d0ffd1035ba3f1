/*
 * Pattern.matches compiles the regex on every call and throws PatternSyntaxException for an
 * invalid one.
 */
package com.ralmemex.android.util;

import java.util.regex.Pattern;

public class RegexUtil {

    /**
     * True when the whole input matches regex. A null input never matches.
     */
    public static boolean matches(String input, String regex) {
        return input != null && Pattern.matches(regex, input);
    }
}
