/*
 * Runs the update offer and WeChat sign-in against a fresh server per test, with stored user data
 * cleared first. loginWithVersion puts a version record on the server, has UserApi fetch it and
 * then builds LoginAct, which shows the offer dialog. The two update tests act on that dialog: one
 * checks the download, install intent and finishing, the other that nothing is fetched. The WeChat
 * test signs in twice with one code from the server, expecting stored user fields the first time
 * and a failure toast the second.
 */
package cn.albeza.superrepay.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubServer;
import cn.albeza.superrepay.ui.LoginAct;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.ralmemex.android.util.PrefsUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App update offered at login (AppUpdater) and WeChat sign-in (UserApi.wechatLogin). */
@RunWith(RobolectricTestRunner.class)
public class AccountCommonTest {
    private static final String PHONE = "13800000001";
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        server.addUser(PHONE, "张三", "110101199001011234");
        // Clearing stored user data keeps one test's login from carrying into the next.
        UserInfo.clearStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes ok or failed into the one-element array the test polls, where null means no reply
     * yet.
     */
    private static UserApi.ResultCallback<String> into(final String[] result) {
        return new UserApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                result[0] = "ok";
            }

            @Override
            public void onFailure(String msg, Exception e) {
                result[0] = "failed";
            }
        };
    }

    /** The version record as WelcomeAct stores it, then the login screen that offers the update. */
    private LoginAct loginWithVersion(String flag) {
        // AppUpdater fixes the apk path once per process; Robolectric gives each test its own
        // directories, so the path is set again for this test's app as the class computes it.
        AppUpdater.apkFile = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()).getPath(), "superrepay.apk");
        // A flag of 2 gives the forced offer and 1 the optional one in the tests below.
        server.setVersion(flag, server.directUrl("app/superrepay.apk"), "修复问题");
        String[] result = {null};
        UserApi.getInstance().fetchPubData(into(result), RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> result[0] != null);
        // LoginAct is built only after the version data has arrived, so it finds the record when
        // it starts.
        return Robolectric.buildActivity(LoginAct.class).setup().get();
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndOffersDownloadToInstaller() {
        LoginAct login = loginWithVersion("2");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The dialog is not cancelable, so the back press below leaves it showing, and no 忽略
        // button is offered.
        assertFalse(shadowOf(offer).isCancelable());
        offer.onBackPressed();
        assertTrue(offer.isShowing());
        assertNull(TestSupport.withText(offer.getWindow().getDecorView(), "忽略"));

        TestSupport.withText(offer.getWindow().getDecorView(), "立即体验").performClick();
        // The dialog shown after the click is the progress one, read once the install intent has
        // been started.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is passed as a content URI under the app's fileprovider authority, with read
        // permission granted on that URI.
        assertEquals(login.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The progress reads 100%, the apk file holds the downloaded bytes, and the login screen
        // finishes after handing over.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        assertTrue(AppUpdater.apkFile.length() > 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void optionalUpdateCanBeIgnored() {
        LoginAct login = loginWithVersion("1");
        Dialog offer = ShadowDialog.getLatestDialog();
        TestSupport.withText(offer.getWindow().getDecorView(), "忽略").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());
        // The server saw no request for the apk, so ignoring skips the download.
        assertFalse(server.requests().contains("app/superrepay.apk"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wechatLoginFillsUserInfoAndItsCodeIsUsedOnce() {
        // A stored login phone, which a successful sign-in is expected to clear to an empty
        // string.
        PrefsUtils.putString("login_phone", PHONE);
        // The server issues a code tied to this phone, and the same code is sent twice below.
        String code = server.wechatCode(PHONE);
        String[] result = {null};
        UserApi.getInstance().wechatLogin(code, "", "wx_login", into(result), RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> result[0] != null);
        assertEquals("ok", result[0]);
        UserInfo user = UserInfo.loadFromStorage();
        assertEquals("张三", user.getUserName());
        assertEquals(server.user(PHONE).merchantNo, user.getMerchantNo());
        assertEquals("0", user.getPayPwd());
        assertEquals("", PrefsUtils.getString("login_phone"));

        result[0] = null;
        // The second use of the same code ends in onFailure, and the failure toast is shown.
        UserApi.getInstance().wechatLogin(code, "", "wx_login", into(result), RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> result[0] != null);
        assertEquals("failed", result[0]);
        assertEquals("微信授权失败，请使用手机号登录", ShadowToast.getTextOfLatestToast());
    }
}
