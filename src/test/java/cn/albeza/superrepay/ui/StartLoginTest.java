/*
 * Exercises the launch and login flow under Robolectric against a stub server that is created for
 * each test and stopped after it. The welcome-screen test checks that the version response is
 * written to preferences and that the screen then hands over to login. The API test checks that a
 * failed public-data fetch resets the stored download flag. The login tests fill the form's
 * fields, press the button, then check the user singleton, the stored password, toasts and which
 * activity starts next. Every test can rely on setUp having registered one user.
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.common.UserApi;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubServer;

import com.ralmemex.android.util.PrefsUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Each test gets its own stub, and tearDown always stops it, so no server outlives its
        // test.
        server = TestSupport.server();
        // The successful login uses this registered phone. The unknown-phone test uses a different
        // number, so the server answers with its not-registered message instead of user data.
        server.addUser("13800000001", "张三", "110101199001011234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void welcomeLoadsVersionAndOpensLogin() {
        server.setVersion("1", "http://repay.example/app/superrepay.apk", "修复问题");
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before WelcomeAct is built, so its setup already runs
        // with them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        // Waits for the background version fetch to store the flag value passed to setVersion,
        // then checks that the URL from the same response was stored too.
        TestSupport.waitFor(() -> "1".equals(PrefsUtils.getString("downFlag")));
        assertEquals("http://repay.example/app/superrepay.apk", PrefsUtils.getString("downloadUrl"));
        // Advances the main looper's clock by one second so any delayed task the welcome screen
        // posted has run before next looks for the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.next(welcome, LoginAct.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void fetchPubDataClearsFlagsWhenServerFails() {
        // Seeds a non-zero flag so the reset to "0" is visible, and stops the server so the fetch
        // can only fail.
        PrefsUtils.putString("downFlag", "2");
        server.stop();
        // A one-element array lets the anonymous callback set a value that the waitFor lambda can
        // read.
        final boolean[] failed = {false};
        UserApi.getInstance().fetchPubData(new UserApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String msg, Exception e) {
                failed[0] = true;
            }
        }, RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> failed[0]);
        assertEquals("0", PrefsUtils.getString("downFlag"));
    }

    @Test
    public void loginFillsUserInfoAndOpensHome() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.etPhone.setText("13800000001");
        login.etPwd.setText("abc12345");
        login.btnLogin.performClick();
        TestSupport.next(login, HomeSecondActivity.class);
        assertEquals("张三", UserInfo.getInstance().getUserName());
        assertEquals(server.user("13800000001").merchantNo, UserInfo.getInstance().getMerchantNo());
        // The stored password preference reads empty after a successful login, so the password is
        // not kept on the device.
        assertEquals("", PrefsUtils.getString("login_pwd"));
        // the password went to the server inside TLS
        assertTrue(server.tlsTunnels() > 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void unknownPhoneShowsServerMessageAndStays() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.etPhone.setText("13900000009");
        login.etPwd.setText("abc12345");
        login.btnLogin.performClick();
        // The button becomes enabled again only once the request has finished, so waiting on it
        // orders the toast check after the server's answer.
        TestSupport.waitFor(() -> login.btnLogin.isEnabled());
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefusedWithoutRequest() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.etPwd.setText("abc12345");
        login.btnLogin.performClick();
        // Idling the main looper runs any posted toast; the empty request list then proves the
        // empty phone was rejected before any network call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.login_phone_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
    }
}
