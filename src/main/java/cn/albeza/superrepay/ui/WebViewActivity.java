/*
 * Shows a web page in a WebView, taking its URL, title and title-bar visibility from the launching
 * extras, and bridges the page to native features. initView builds the title bar, whose right
 * button either closes the screen or saves a snapshot of the page (compressBitmap then
 * saveBitmap), depending on whether the title equals the we_enterprise string. initData configures
 * the WebView, its clients and the "AndroidJS" bridge, then loads the URL. A page file input is
 * stored by onShowFileChooser, continued by doSomething after the permission grant, and answered
 * in onActivityResult. A bridge download request leads to downloadApk, whose worker thread reports
 * to a Handler that drives a notification and the installer.
 */
package cn.albeza.superrepay.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;

import cn.albeza.superrepay.common.ApiUrls;
import cn.albeza.superrepay.common.BitmapUtils;
import cn.albeza.superrepay.model.AndroidJS;
import cn.albeza.superrepay.oem.daydayrepay.R;

import com.ralmemex.android.dialog.CustomDialog;
import com.ralmemex.android.dialog.PermissionDialog;
import com.ralmemex.android.log.LogUtils;
import com.ralmemex.android.ui.BaseActivity;
import com.ralmemex.android.ui.GApplication;
import com.ralmemex.android.util.FileUtils;
import com.ralmemex.android.view.TitleBar;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * 网页视图
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Set by downloadApk and used by its Handler to show, update and cancel the notification with
     * id 1.
     */
    private NotificationManager notificationManager;
    /**
     * Built only on API 16 and above; the Handler attaches the progress RemoteViews to it for
     * every progress message.
     */
    private Notification notification;
    private RemoteViews remoteViews;
    /**
     * Written by the download thread from the response header; URLConnection gives -1 when the
     * size is unknown, and then no progress is reported.
     */
    private long contentLength;

    /**
     * Shared target path for the downloaded package, chosen once when the class is loaded.
     */
    static File apkFile;
    /**
     * First accept type of the latest file input; doSomething reads it after the permission grant
     * to choose between video capture and an image source.
     */
    private String acceptType;

    static {
        // With external storage mounted the file goes under FileUtils.ROOT_PATH in a "super"
        // folder; otherwise it goes to the cache directory returned by StorageUtils.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // apk下载存储路径
            apkFile = new File(FileUtils.ROOT_PATH + File.separator + "super" + File.separator + "xmsd.apk");
        } else {
            // apk下载存储路径
            apkFile = new File(StorageUtils.getCacheDirectory(GApplication.getContext()).getPath(), "xmsd.apk");
        }
    }

    WebView webView;
    TitleBar titleBar;
    String url;

    static boolean downloadRunning = false;

    /**
     * Holds the page snapshot taken when the save button is pressed; it exists only because
     * initView enables the drawing cache.
     */
    Bitmap drawingCache;

    /**
     * True until a page finishes loading. onPageFinished hides the save button when a later page
     * finishes, and the back paths show it again and set this back to true, so the page reached by
     * going back keeps the button.
     */
    private boolean firstLoad= true;

    /**
     * A Back key-down walks the WebView history first; only when there is no history, or for any
     * other key or action, does the event go to the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        // webview可以返回时，优先返回webview页面
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                // The button is shown and firstLoad is reset before goBack, so the onPageFinished
                // of the earlier page sees firstLoad true and leaves the button visible.
                if (context.getResources().getString(R.string.we_enterprise).equals(extras.getString("title"))) {
                    if (!firstLoad) {
                        titleBar.setShowRight(View.VISIBLE);
                        firstLoad = true;
                    }
                }
                webView.goBack();
            } else {
                flag = super.dispatchKeyEvent(event);
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        // All other settings are read from extras as well, so the launching Intent must carry at
        // least "url".
        url = extras.getString("url");
        LogUtils.log("url:" + url);
        webView = (WebView) getViewById(R.id.webView);
        titleBar = (TitleBar) getViewById(R.id.title_bar);
        // The title bar is shown unless the caller passes false.
        if (extras.getBoolean("isShowTitle",true)){
            titleBar.setVisibility(View.VISIBLE);
        }else {
            titleBar.setVisibility(View.GONE);
        }
        // Titles of up to eight characters are shown whole; a ten-character title shows its first
        // eight characters followed by "...".
        if (TextUtils.isEmpty(extras.getString("title"))
                ||extras.getString("title").length()<=8){
            titleBar.setTiteTextView(extras.getString("title"));
        }else
        titleBar.setTiteTextView(extras.getString("title").substring(0,8)+"...");
        titleBar.setLeftResource(com.albeza.v2_pay_library.R.drawable.titlebar_back_bg_select);
        // Without this, getDrawingCache in the save handler would have no snapshot of the page to
        // work with.
        webView.setDrawingCacheEnabled(true);

        // The title-bar back button follows the same rule as the Back key: step back through the
        // WebView history, or finish the screen when there is none.
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {

            @Override
            public void onLeftBtnClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (context.getResources().getString(R.string.we_enterprise).equals(extras.getString("title"))) {
                        if (!firstLoad) {
                            titleBar.setShowRight(View.VISIBLE);
                            firstLoad = true;
                        }
                    }
                } else
                    finish();

            }
        });


        // For the we_enterprise title the right button saves the visible page as an image; for
        // every other title it closes the screen.
        if (context.getResources().getString(R.string.we_enterprise).equals(extras.getString("title"))) {

            titleBar.setShowRight(View.VISIBLE);
            titleBar.setRightTextView("保存");
            titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
                @Override
                public void onRightBtnClick(View view) {
                    try {
                        // The title bar is turned off while saving and turned back on in both the
                        // success path and the exception path, so a failure does not leave it
                        // disabled.
                        titleBar.setEnabled(false);
                        showToast("保存中，请稍等");
                        drawingCache = webView.getDrawingCache();
                        // saveBitmap returns null when writing fails, and that null selects the
                        // failure toast.
                        showToast(saveBitmap(compressBitmap(drawingCache)) != null ? "保存成功" : "保存失败");
                        titleBar.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("保存失败");
                        titleBar.setEnabled(true);
                    }

                }
            });


        } else {
            titleBar.setShowRight(View.VISIBLE);
            titleBar.setRightTextView("关闭");
            titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
                @Override
                public void onRightBtnClick(View view) {
                    finish();
                }
            });
        }
        if (TextUtils.equals(context.getResources().getString(R.string.bind_credit), extras.getString("title"))) {
            showToast(getString(R.string.please_close_bind_credit_page));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {
        WebSettings webSettings = webView.getSettings();
        // 打开js支持
        webSettings.setJavaScriptEnabled(true);
        // 启用插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 处理web页面，使网页自适应手机屏幕，不过也有可能导致网页看起来有点问题
        webSettings.setUseWideViewPort(true);
        // 启动数据库存储API的使用需求
        webSettings.setDatabaseEnabled(true);
        // 设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        // 启动地理定位
        webSettings.setGeolocationEnabled(true);
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //设置默认的文字编码
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Every load goes to the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);    //不使用缓存

        // 设置可以缩放
        webSettings.setBuiltInZoomControls(true);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        // 设置是否支持HTTPS和HTTP模式混合，分自动、兼容，始终允许：兼容模式不让HTTP脚本进入HTTPS页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Every title except these two gets single-column layout and overview mode.
        if (!"帮助中心".equals(extras.getString("title")) && !"金融".equals(extras.getString("title"))) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);
        }
        // The loading indicator stays up until a progress update reaches 80, and it is shown again
        // for every link the page follows.
        showLoading();

        // 设置下载监听事件
        webView.setDownloadListener(new FileDownloadListener());

        // 设置显示WebView画面的WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // This check runs on every progress update at or above 80, so hideLoading and the
                // toast can repeat within one page. The check uses the activity's starting URL,
                // not the page currently shown.
                if (progress >= 80) {
                    hideLoading();
                    if (url.contains("cardapply.example")){
                        showToast("暂时只支持建行信用卡申请，申请地区仅限深圳");
                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                //  step 1：保存回调
                uploadMessageArray = filePathCallback;
                //  step 2：获取文件类型
                acceptType =fileChooserParams.getAcceptTypes()[0];
                // step 3 申请权限，权限成功的方法里做逻辑处理
                requestStoragePermission();
                return true;
            }

        });

        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This parameter hides the field of the same name, so all checks here use the URL
                // being opened.
                if (url.contains("platformapi/startApp") || url.contains("weixin://")) {
                    try {
                        // 处理支付宝和微信及与应用交互
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        // The BROWSABLE category plus the cleared component and selector mean the
                        // parsed Intent can only reach activities that accept browsable links, not
                        // a component named inside the URI.
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);

                    } catch (Exception e) {
                        // If no app handles the link or the URI does not parse, the error is only
                        // logged and the current page stays.
                        e.printStackTrace();
                    }
                } else if (url.startsWith("taobao://")) {//淘宝组件
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Every other URL is loaded by hand, so the WebView never follows a link by
                    // itself; these loads carry no Referer header.
                    showLoading();//每次一个链接，loading一次
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (context.getResources().getString(R.string.we_enterprise).equals(extras.getString("title"))) {
                    if (!firstLoad) {
                        titleBar.setShowRight(View.GONE);
                    }
                }
                // Cleared after every finished page; the back paths set it to true again.
                firstLoad= false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });

        /**
         * 设置JS方法回调
         */
        webView.addJavascriptInterface(new AndroidJS() {

            @Override
            @JavascriptInterface
            public void downloadAndroidApk(final String url){
                // Called on the JavaBridge thread, which has no Looper: the dialog is built on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a page of the app's own server may ask for a download.
                        if (webView.getUrl() == null || !webView.getUrl().startsWith(ApiUrls.baseUrl)) {
                            return;
                        }
                        final CustomDialog dialog = new CustomDialog(context);
                        dialog.setTitleText("温馨提示");
                        dialog.setMessageText("是否下载小蜜速贷");
                        dialog.setNegativeButton("再想想", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButton("马上下载", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadApk(url);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
                // This log runs right after the Runnable is queued, whether or not the dialog is
                // later shown.
                LogUtils.log("downLoad : onResponse = " + url);
            }

        }, "AndroidJS");

        // Only this first load sends a Referer header, and its value is the page's own URL.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Referer", url);
        webView.loadUrl(url, map);
    }

    @Override
    protected void onDestroy() {
        // All cleanup calls come before destroy, because the WebView must not be used once it is
        // destroyed.
        webView.freeMemory();
        webView.clearSslPreferences();
        webView.clearView();
        webView.clearFormData();
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearMatches();

        webView.removeAllViews();
        webView.destroy();
        hideLoading();
        super.onDestroy();
    }

    // 下载文件监听类
    private class FileDownloadListener implements DownloadListener {
        /**
         * The WebView downloads nothing itself: the URL goes to the system as an ACTION_VIEW
         * Intent, and the other arguments are ignored.
         */
        @Override
        public void onDownloadStart(String downloadUrl, String contentDisposition, String userAgent, String contentType, long contentLength) {
            Uri uri = Uri.parse(downloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    // 下载APK
    public void downloadApk(final String downloadUrl) {

        // Both the manager and the notification are kept in fields, because the Handler below uses
        // them after this method has returned.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(this)
                    .setContentTitle("小蜜速贷APP").setSmallIcon(R.mipmap.icon_xmsd).build();
        }

        // This custom layout becomes the notification's content on every progress message.
        remoteViews = new RemoteViews(getPackageName(), R.layout.down_notification);
        remoteViews.setImageViewResource(R.id.id_download_icon, R.mipmap.icon_xmsd);
        remoteViews.setTextViewText(R.id.id_download_title, "小蜜速贷APP");

        // The Handler is tied to the thread that calls downloadApk, the UI thread when the dialog
        // button is pressed, so its messages update the notification there. Message 16 carries an
        // Integer percentage, 17 means the download finished and 18 means it failed.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 18:
                        // 下载失败
                        FileUtils.deleteFile(apkFile);
                        // A failed download deletes the partial file and removes the notification.
                        notificationManager.cancel(1);
                        break;

                    case 17:
                        // 下载完成，安装apk
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apkFile),
                                "application/vnd.android.package-archive");
                        context.startActivity(intent);
                        // The notification is posted and cancelled right away, so after the
                        // installer opens no download notification is left.
                        notificationManager.notify(1, notification);
                        notificationManager.cancel(1);
                        break;

                    case 16:
                        // 下载中
                        int progress = (int) msg.obj;
                        remoteViews.setTextViewText(R.id.id_download_textview, "下载中 : " + progress + " %");
                        remoteViews.setProgressBar(R.id.id_download_progressbar, 100, progress, false);
                        notification.contentView = remoteViews;
                        notificationManager.notify(1, notification);
                        break;
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                FileOutputStream os = null;
                InputStream is = null;
                int current = 0;

                try {
                    URL url = new URL(downloadUrl);
                    URLConnection conn = url.openConnection();
                    // If the size is -1 (unknown), the bytes are still written but no progress
                    // message is sent.
                    contentLength = conn.getContentLength();//获取文件大小
                    is = conn.getInputStream();

                    if (is != null) {
                        // Any earlier file at the same path is removed, so the installer never
                        // sees leftover bytes.
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        apkFile.createNewFile();
                        os = new FileOutputStream(apkFile);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                            current = current + len;
                            if (contentLength > 0) {
                                // 更新进度
                                int progress = (int) ((current * 100L) / contentLength);
                                Message msg = handler.obtainMessage();
                                msg.what = 16;
                                msg.obj = progress;
                                LogUtils.log("progress : onResponse = " + progress + "%");
                                handler.sendMessage(msg);
                            }
                        }
                    }
                    os.flush();

                    if (os != null) {
                        os.close();
                    }

                    // 发送一个下载完成的标记
                    handler.sendEmptyMessage(17);

                } catch (IOException e) {
                    LogUtils.log("IOException : onResponse = " + e.toString());
                    handler.sendEmptyMessage(18);
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) is.close();
                        if (os != null) os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    /**
     * 压缩Bitmap至400KB
     *
     * @param bitmap 初始bitmap
     * @return 压缩至400KB的bitmap
     */
    public Bitmap compressBitmap(Bitmap bitmap) {
        // The loop test divides with integers, so the output may be up to 410,623 bytes: 410,000
        // bytes gives 400 KB and stops. The first pass in the loop repeats quality 100, and each
        // pass after that drops by 10. The 400 KB limit applies only to the JPEG bytes. The
        // returned value is a decoded Bitmap, which saveBitmap encodes again as PNG.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        int quality = 100;
        //压缩至400KB
        while (outputStream.toByteArray().length / 1024 > 400) {
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            quality -= 10;

        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(outputStream.toByteArray()), null, null);
    }


    /**
     * 保存图片
     *
     * @param bitmap 图片
     * @return 图片保存路径，保存失败时为null
     */
    public String saveBitmap(Bitmap bitmap) {
        // Files are named by the second, so two saves in the same second write to the same file.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        FileOutputStream fileOutputStream = null;
        File fileImage;
        String imagePath = null;
        fileImage = new File("/sdcard/sample_gallery");
        // Errors from mkdir are only logged; if the folder is still missing, the FileOutputStream
        // below throws FileNotFoundException and the method returns null.
        if (!fileImage.isDirectory()) {
            try {
                fileImage.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        imagePath = fileImage + "/" + formatter.format(new Date()) + ".png";

        try {
            fileOutputStream = new FileOutputStream(imagePath);

            if (fileOutputStream != null) {

                // PNG is lossless, so the 90 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }

            // The scan broadcast makes the new image appear in gallery apps.
            WebViewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(imagePath))));


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imagePath = null;

        } catch (IOException e) {
            e.printStackTrace();
            imagePath = null;

        }
        return imagePath;
    }



    private ValueCallback<Uri> uploadMessage;
    /**
     * These three request codes tell onActivityResult which source, system chooser, video capture
     * or CameraActivity, has returned.
     */
    private static final int FILECHOOSER_RESULTCODE = 10000;
    private static final int RECORD_VIDEO = 10001;
    private static final int RESULT_CAMERA_CODE = 10002;
    // 5.0 及以上
    private ValueCallback<Uri[]> uploadMessageArray;

    /**
     * 打开系统的图片选择器
     */
    private void openImageChooser() {

        // With intent_flag "ST" the photo comes from CameraActivity under a name like
        // IMG_yyyyMMdd_hhmmss.jpg (hh is the 12-hour clock); otherwise the system picker is opened
        // for images only.
        if ("ST".equals(extras.getString("intent_flag",""))){
            String photoName = "IMG_" +DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            Bundle bundle = new Bundle();
            bundle.putString("photo_name", photoName);
            goActivityForResult(CameraActivity.class, bundle, RESULT_CAMERA_CODE);
        }else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILECHOOSER_RESULTCODE);

        }
    }

    /**
     *
     * 调起手机api，录制小视频
     */
    private void recordVideo(){
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality of 1 asks for high quality, and the limit stops recording after 5 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
        startActivityForResult(intent,RECORD_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On the array path the result goes to handleFileChooserResult, and the local result is
        // used only by the single-Uri path.
        if (requestCode == FILECHOOSER_RESULTCODE) {// 文件回调
            if (this.uploadMessage == null && this.uploadMessageArray == null) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageArray != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                if (resultCode == RESULT_OK) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                } else {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

            }
        }
        else if (requestCode == RECORD_VIDEO) {// 小视频回调

            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }
            Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            if (uploadMessageArray != null) {

                // A cancelled recording sends an empty array, not null.
                if (resultCode == RESULT_OK) {
                    uploadMessageArray.onReceiveValue(new Uri[]{result});
                    uploadMessageArray = null;
                } else {
                    uploadMessageArray.onReceiveValue(new Uri[]{});
                    uploadMessageArray = null;
                }
            } else if (uploadMessage != null) {
                if (resultCode == RESULT_OK) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                } else {
                    uploadMessage.onReceiveValue(Uri.EMPTY);
                    uploadMessage = null;
                }

            }
        }
        else if (RESULT_CAMERA_CODE==requestCode){
            if (resultCode != RESULT_OK) {
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(new Uri[]{});
                    uploadMessageArray = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(Uri.EMPTY);
                    uploadMessage = null;
                }
            }else {
                // CameraActivity returns the picture path in "filePath". The scaled copy is added
                // to the media store, and that store Uri is what the page receives, so the Bitmap
                // can be recycled after insertion.
                String path = intent.getStringExtra("filePath");
                Bitmap bitmap = BitmapUtils.loadScaledBitmap(path, 200);
                Uri uri = BitmapUtils.insertBitmapToMedia(context, bitmap);
                bitmap.recycle();
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(new Uri[]{uri});
                    uploadMessageArray = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(uri);
                    uploadMessage = null;
                }
            }
        }
    }
    /**
     * 处理5.0及以上文件选择器返回的结果，把选中的文件传给 uploadMessageArray
     *
     * @param data
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // When the Intent holds several items, each ClipData Uri goes into the array. A non-null
        // data string then replaces that array with a single Uri.
        if (requestCode != FILECHOOSER_RESULTCODE
                || uploadMessageArray == null)
            return;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                Uri[] results = null;
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
                uploadMessageArray.onReceiveValue(results);
                uploadMessageArray = null;
            }
        } else {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
    }

    /**
     *  授权成功后录制视频或选择图片
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        if (acceptType.contains("video")){ // 如果是视频，调起手机摄像
            recordVideo();
        }else { // 打开系统的选择器
            openImageChooser();
        }
    }
    /**
     * 授权失败时提示
     */
    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        PermissionDialog.showDenied(context);
        // The page's file input waits for an answer; it gets none chosen.
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Without this forwarding PermissionGen never sees the answer, and neither doSomething nor
        // doFailSomething would run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, results);
    }

    private void requestStoragePermission(){
        // Storage and camera are asked for together under code 100, the code that the two
        // annotated handlers use.
        String[] permArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE ,Manifest.permission.CAMERA};
        PermissionGen.needPermission(context, 100, permArray);
    }

}
