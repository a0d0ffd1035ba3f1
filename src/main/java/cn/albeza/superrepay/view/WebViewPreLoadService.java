/*
 * A started service whose whole work runs in onStartCommand on the main thread, so it returns only
 * after the web view has been built and destroyed.
 */
package cn.albeza.superrepay.view;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.smtt.sdk.WebView;

/**
 * Warms up the web engine at app start: it creates and destroys one web view on the main thread,
 * so that the first web page opens faster, then stops itself. It does not start the X5 core
 * download.
 */
public class WebViewPreLoadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A failure to create the web view is only printed, so the service still stops itself.
        try {
            WebView webView = new WebView(getApplicationContext());
            webView.destroy();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // stopSelf with this startId stops the service only if no later start request has arrived.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
