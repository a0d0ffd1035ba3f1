/*
 * Holds one shared instance whose convertUrl only trims the URL and maps null to an empty string,
 * so callers can pass the result on without a null check.
 */
package com.ralmemex.android.net;

/**
 * Turns a configured URL into the one to use for requests made outside the HTTP helper (images,
 * web pages). The configured URLs are used as they are: the result is the trimmed URL, never null.
 */
public class UrlManager {

    private static final UrlManager instance = new UrlManager();

    public static UrlManager getInstance() {
        return instance;
    }

    public String convertUrl(String url) {
        return url == null ? "" : url.trim();
    }
}
