/*
 * Configures the SDK web view once in its constructor and forwards client and chrome callbacks to
 * two optional listeners held in fields. The listeners are read when each callback fires, so they
 * can be set or replaced at any time after construction. A null listener means that callback is
 * simply dropped. Only the two-argument constructor exists, so the view is created from layout XML
 * or with explicit attributes.
 */
package cn.albeza.superrepay.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The TBS (X5) web view with JavaScript and DOM storage on. Links open in this view; the
 * listeners hear of each link, the loading progress, the finished page and the page title.
 * It never starts the X5 core download: without a core the SDK uses the system web view.
 */
public class X5WebView extends WebView {

    private OnOverrideUrlListener onOverrideUrlListener;
    private OnXWebViewListener onXWebViewListener;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The listener only hears of the link; it cannot stop or change the load that
                // follows.
                if (onOverrideUrlListener != null) {
                    onOverrideUrlListener.onOverrideUrlLoading(view, url);
                }
                // Loading the link here and returning true keeps navigation inside this view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (onXWebViewListener != null) {
                    onXWebViewListener.onPageFinished(view);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (onXWebViewListener != null) {
                    onXWebViewListener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (onXWebViewListener != null) {
                    // Only the title text is passed on, not the view.
                    onXWebViewListener.onReceivedTitle(title);
                }
            }
        });
    }

    public void setOnOverrideUrlListener(OnOverrideUrlListener listener) {
        this.onOverrideUrlListener = listener;
    }

    public void setOnXWebViewListener(OnXWebViewListener listener) {
        this.onXWebViewListener = listener;
    }

    public interface OnOverrideUrlListener {
        void onOverrideUrlLoading(WebView view, String url);
    }

    public interface OnXWebViewListener {
        void onProgressChanged(WebView webView, int progress);

        void onPageFinished(WebView webView);

        void onReceivedTitle(String title);
    }
}
