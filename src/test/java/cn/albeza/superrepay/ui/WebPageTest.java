/*
 * Exercises the in-app web pages and the home-screen banner under Robolectric, with a stub server
 * and with storage and camera permissions granted for each test. WebViewActivity is launched from
 * an intent carrying url, title and intent_flag. Tests then reach its WebView through shadows and
 * call the WebViewClient, the WebChromeClient and the AndroidJS bridge directly, checking which
 * intents the activity started and what result reached the page. The download test runs the bridge
 * on a real background thread and pumps the main looper by hand until a notification appears.
 * TbsWebViewAct is checked through the plain WebView inside X5WebView, including back handling
 * that walks history before closing.
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.albeza.superrepay.MediaStoreStandIn;
import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.model.AndroidJS;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubData;
import cn.albeza.superrepay.stub.StubServer;
import cn.albeza.superrepay.view.X5WebView;

import com.ralmemex.android.view.TitleBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, jobs 4, 6 and 7: WebViewActivity (title rules, outside links, the apk download, the file chooser), TbsWebViewAct, the banner. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * PAGE is the URL every page test loads; the banner test also expects the first banner to open
     * it.
     */
    private static final String PAGE = "https://repay.example/h5/banner1.html";

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the launch intent from the three extras WebViewActivity reads. The other-site test
     * reuses it and overwrites "url" afterwards.
     */
    private static Intent page(String title, String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", PAGE);
        intent.putExtra("title", title);
        intent.putExtra("intent_flag", flag);
        return intent;
    }

    private static WebViewActivity open(String title, String flag) {
        return Robolectric.buildActivity(WebViewActivity.class, page(title, flag)).setup().get();
    }

    /**
     * Relies on the TitleBar's third child being its title TextView; the X5 test likewise takes
     * child 0 as the back button. A change to TitleBar's child order breaks both lookups.
     */
    private static String titleOf(TitleBar bar) {
        return ((TextView) bar.getChildAt(2)).getText().toString();
    }

    @Test
    public void pageLoadsWithRefererAndLongTitleIsCut() {
        // The twelve-character title is shown as its first eight characters followed by "...".
        WebViewActivity web = open("信用卡智能还款活动详情页", null);
        assertEquals(PAGE, shadowOf(web.webView).getLastLoadedUrl());
        // The page is loaded with a Referer header equal to its own URL.
        assertEquals(PAGE, shadowOf(web.webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("信用卡智能还款活...", titleOf(web.titleBar));
        TestSupport.withText(web.titleBar, "关闭").performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void paymentSchemesGoOutByIntentAndOtherLinksStay() {
        WebViewActivity web = open("活动", null);
        WebView view = web.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        ShadowActivity shadow = shadowOf(web);
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // started by the call just before it.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), shadow.getNextStartedActivity().getData());
        // The alipays link goes out with the browsable category added to its intent.
        client.shouldOverrideUrlLoading(view, "alipays://platformapi/startApp?appId=20000067");
        Intent alipay = shadow.getNextStartedActivity();
        assertEquals("alipays", alipay.getScheme());
        assertTrue(alipay.hasCategory(Intent.CATEGORY_BROWSABLE));
        client.shouldOverrideUrlLoading(view, "taobao://item.taobao.com/item.htm?id=1");
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        // An ordinary https link starts no activity and is loaded into the same WebView.
        client.shouldOverrideUrlLoading(view, "https://repay.example/h5/banner2.html");
        assertNull(shadow.getNextStartedActivity());
        assertEquals("https://repay.example/h5/banner2.html", shadowOf(view).getLastLoadedUrl());
        // an intent link goes out as the link alone, without a selector of its own
        client.shouldOverrideUrlLoading(view, "intent://platformapi/startApp#Intent;scheme=alipays;SEL;package=com.eg.android.AlipayGphone;end");
        assertNull(shadow.getNextStartedActivity().getSelector());
        // with no app for a store link, the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "taobao://item.taobao.com/item.htm?id=1"));
        assertFalse(web.isFinishing());
    }

    @Test
    public void pageDownloadsApkWithProgressAndInstallsIt() throws Exception {
        WebViewActivity web = open("活动", null);
        // The bridge object is looked up by the name under which the activity registered it.
        AndroidJS js = (AndroidJS) shadowOf(web.webView).getJavascriptInterface("AndroidJS");
        // The page calls the bridge on the WebView's JavaBridge thread, which has no Looper.
        Throwable[] failure = {null};
        // A throwable on this thread would not fail the test by itself, so it is stored in the
        // array and asserted null after join.
        Thread bridge = new Thread(() -> {
            try {
                js.downloadAndroidApk("https://repay.example/app/xmsd.apk");
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        assertNull(failure[0]);
        // The bridge's dialog is shown through the main looper, so it appears only after idle; the
        // download starts when its button is clicked by text.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "马上下载").performClick();

        NotificationManager nm = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A single idle would not do here, because the download runs off the main thread and keeps
        // posting work. The loop runs one queued task at a time, sleeps 5 ms when the queue is
        // empty, and gives up after 10 seconds or once notification id 1 exists.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(nm).getNotification(1) == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        Notification progress = shadowOf(nm).getNotification(1);
        // The progress notification must carry a custom content view, not just the standard
        // fields.
        assertTrue(progress != null && progress.contentView != null);

        TestSupport.waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent install = shadowOf(web).getNextStartedActivity();
        // The install intent carries the package-archive MIME type, and its data path is the file
        // WebViewActivity saved to.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(WebViewActivity.apkFile.getPath(), install.getData().getPath());
        try (ZipFile apk = new ZipFile(WebViewActivity.apkFile)) {
            String manifest = new String(apk.getInputStream(apk.getEntry("META-INF/MANIFEST.MF")).readAllBytes(), StandardCharsets.UTF_8);
            // The manifest inside the saved archive names the requested path, which ties the file
            // on disk to the URL that was asked for.
            assertTrue(manifest.contains("app/xmsd.apk"));
        }
        // The progress notification is cancelled once the install intent has been started.
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void aPageOfAnotherSiteGetsNoDownload() {
        // Only the url extra changes, to another host, so any difference in behaviour comes from
        // the page's origin alone.
        Intent intent = page("活动", null).putExtra("url", "https://bank.example/bind.html");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ((AndroidJS) shadowOf(web.webView).getJavascriptInterface("AndroidJS")).downloadAndroidApk("https://bank.example/app.apk");
        shadowOf(Looper.getMainLooper()).idle();
        // instanceof is false for null as well, so the check holds whether no dialog shows or a
        // dialog of another kind does.
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.ralmemex.android.dialog.CustomDialog);
    }

    @Test
    public void bannerOnMePageOpensItsLinkInWebView() {
        StubData.User user = server.addUser("13800000001", "张三", "110101199001011234");
        // The merchant number is stored before HomeSecondActivity is built, so the home screen
        // starts with this user already saved.
        UserInfo.getInstance().setMerchantNo(user.merchantNo);
        UserInfo.getInstance().saveToStorage();
        HomeSecondActivity home = Robolectric.buildActivity(HomeSecondActivity.class).setup().get();
        ((RadioButton) home.findViewById(R.id.rb_me)).setChecked(true);
        ViewPager banners = (ViewPager) home.findViewById(R.id.vp_banner);
        // Waits for both the stub's two banners in the adapter and at least one laid-out page,
        // because the click below needs a child view.
        TestSupport.waitFor(() -> banners.getAdapter().getCount() == 2 && banners.getChildCount() > 0);
        banners.getChildAt(0).findViewById(R.id.iv_sale_adv).performClick();
        WebViewActivity web = TestSupport.next(home, WebViewActivity.class);
        assertEquals(PAGE, shadowOf(web.webView).getLastLoadedUrl());
        // The opened page takes its title from the banner, not from the page content.
        assertEquals("信用卡智能还款", titleOf(web.titleBar));
    }

    /**
     * Only the mode and the single accept type carry values; the other members return null or
     * false.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    @Config(shadows = CameraActivityTest.ShadowPhotoCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileChooserOfStFlowTakesPhotoWithCamera() throws Exception {
        MediaStoreStandIn media = MediaStoreStandIn.install();
        // The full_repay title together with the "ST" flag selects the camera path; the next test,
        // with another title and no flag, gets the system picker instead.
        WebViewActivity web = open(RuntimeEnvironment.getApplication().getString(R.string.full_repay), "ST");
        Uri[][] chosen = {null};
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        shadowOf(web.webView).getWebChromeClient().onShowFileChooser(web.webView, callback, accepting("image/*"));

        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        String photoName = started.intent.getStringExtra("photo_name");
        // The photo name handed to CameraActivity starts with "IMG_", and the path it returns must
        // end with that name plus ".jpg".
        assertTrue(photoName.startsWith("IMG_"));
        CameraActivity camera = CameraActivityTest.takePhoto(started.intent);
        String path = shadowOf(camera).getResultIntent().getStringExtra("filePath");
        assertTrue(path.endsWith(File.separator + photoName + ".jpg"));

        // Feeds the camera's result code and intent back to WebViewActivity as the result of the
        // request it started.
        shadowOf(web).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The page receives the photo as a gallery image, scaled from the saved JPEG.
        assertEquals(1, chosen[0].length);
        // MediaStoreStandIn maps the Uri handed to the page to a file, so the test can decode the
        // actual bytes; a 30 by 40 bitmap confirms the scaling.
        byte[] jpeg = Files.readAllBytes(media.file(chosen[0][0]).toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(30, photo.getWidth());
        assertEquals(40, photo.getHeight());
    }

    @Test
    public void fileChooserOtherwiseOpensSystemPickerAndVideoRecorder() {
        WebViewActivity web = open("活动", null);
        Uri[][] chosen = {null};
        WebChromeClient chrome = shadowOf(web.webView).getWebChromeClient();
        chrome.onShowFileChooser(web.webView, value -> chosen[0] = value, accepting("image/*"));
        // For images the activity starts a chooser that wraps a GET_CONTENT intent typed with the
        // accept type.
        ShadowActivity.IntentForResult picker = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);

        // A video accept type starts the video recorder instead; cancelling it hands the page an
        // empty array, not null.
        chrome.onShowFileChooser(web.webView, value -> chosen[0] = value, accepting("video/*"));
        ShadowActivity.IntentForResult video = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        shadowOf(web).receiveResult(video.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, chosen[0].length);
    }

    @Test
    public void x5PageLoadsUrlAndBackWalksHistoryBeforeClosing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TbsWebViewAct.class);
        intent.putExtra("url", PAGE);
        intent.putExtra("title", "微企业");
        TbsWebViewAct tbs = Robolectric.buildActivity(TbsWebViewAct.class, intent).setup().get();
        X5WebView x5 = tbs.webView;
        // The X5 view exposes a plain WebView here, which is where the shadows read loads and
        // history.
        WebView inner = (WebView) x5.getView();
        assertEquals(PAGE, shadowOf(inner).getLastLoadedUrl());
        assertEquals("微企业", titleOf(tbs.titleBar));

        // A link on the page opens in the same view (the engine keeps both pages in its history),
        // so back first returns to the first page.
        shadowOf(inner).pushEntryToHistory(PAGE);
        shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, "https://repay.example/h5/banner2.html");
        assertEquals("https://repay.example/h5/banner2.html", shadowOf(inner).getLastLoadedUrl());
        shadowOf(inner).pushEntryToHistory("https://repay.example/h5/banner2.html");
        // Child 0 of the title bar is the back control.
        View back = tbs.titleBar.getChildAt(0);
        back.performClick();
        // The first press goes back once and leaves the activity open; the second press finishes
        // it.
        assertEquals(1, shadowOf(inner).getGoBackInvocations());
        assertFalse(tbs.isFinishing());
        back.performClick();
        assertTrue(tbs.isFinishing());
    }

    @Test
    public void x5CloseButtonFinishesAndBindCardPageWarns() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TbsWebViewAct.class);
        intent.putExtra("url", PAGE);
        intent.putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.bind_credit));
        TbsWebViewAct tbs = Robolectric.buildActivity(TbsWebViewAct.class, intent).setup().get();
        // Idle runs the toast that is posted while the bind-card page is created, so it can be
        // read before the close button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tbs.getString(R.string.please_close_bind_credit_page), ShadowToast.getTextOfLatestToast());
        TestSupport.withText(tbs.titleBar, "关闭").performClick();
        assertTrue(tbs.isFinishing());
    }
}
