/*
 * Page script can call only methods that carry the JavascriptInterface annotation. Subclasses
 * supply what the download actually does.
 */
package cn.albeza.superrepay.model;

import android.webkit.JavascriptInterface;

/**
 * The object a web page reaches as window.AndroidJS; the page asks the app to download its APK.
 */
public abstract class AndroidJS {

    @JavascriptInterface
    public abstract void downloadAndroidApk(String url);
}
