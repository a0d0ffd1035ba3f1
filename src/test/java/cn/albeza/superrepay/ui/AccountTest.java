/*
 * Drives the account screens end to end under Robolectric against a StubServer. Before each test
 * there is a fresh server holding one registered user, and stored user data is emptied. Tests that
 * need a session sign in through UserApi first. They then click through the activities and check
 * both the UI (visibility, toasts, started intents) and the server's recorded requests and user
 * record. Server replies arrive off the main thread, so every step that depends on one polls with
 * TestSupport.waitFor. The click and toast helpers only drain the main looper, so work posted by a
 * click has run before an assertion.
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.common.UserApi;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubServer;

import com.ralmemex.android.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: forgotten password, settings (phone, login password, pay password, logout, version). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The one registered user's number; SMS codes, sign-in and the server's user record are all
     * looked up by this key.
     */
    private static final String PHONE = "13800000001";
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        server.addUser(PHONE, "张三", "110101199001011234");
        // Wiping stored UserInfo keeps one test's login from carrying into the next, since several
        // assertions read the user back from storage.
        UserInfo.clearStorage();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so no server outlives its test.
        server.stop();
    }

    /**
     * Clicks, then runs everything queued on the main looper, so dialogs, toasts and activity
     * starts posted by the click have happened before the test looks; it does not wait for network
     * replies, which need waitFor.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the looper so a toast posted by the last click is counted, then returns the latest
     * toast text, which may be an older toast if nothing new was shown.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the app's own login call, so UserInfo holds what the server answered. */
    private void signIn() {
        // A one-element array because the anonymous callback can only capture effectively final
        // locals; onFailure does nothing, so a refused login leaves the flag false and the wait
        // never sees success.
        final boolean[] done = {false};
        UserApi.getInstance().loginByPassword(PHONE, "abc12345", new UserApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                done[0] = true;
            }

            @Override
            public void onFailure(String msg, Exception e) {
            }
        }, RuntimeEnvironment.getApplication());
        TestSupport.waitFor(() -> done[0]);
    }

    /**
     * Login must finish before the activity is built, because the pay-password test shows this
     * screen's text depending on what the login answered.
     */
    private SettingAct settings() {
        signIn();
        return Robolectric.buildActivity(SettingAct.class).setup().get();
    }

    private ForgetAct forgetAct() {
        Bundle extras = new Bundle();
        extras.putString("title", RuntimeEnvironment.getApplication().getString(R.string.forget_title));
        ForgetAct forget = Robolectric.buildActivity(ForgetAct.class, new Intent().putExtras(extras)).setup().get();
        // Waiting matters: captchaId and the picture code the tests type are only known once the
        // screen's opening request has been answered.
        TestSupport.waitFor(() -> server.lastPicCode() != null);
        return forget;
    }

    @Test
    public void forgottenPasswordIsResetFromLogin() {
        // From login, the forgot link opens ForgetAct with the picture-code row shown, and the
        // screen requests a picture code as it opens.
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        click(login.tvForget);
        ForgetAct forget = TestSupport.next(login, ForgetAct.class);
        TestSupport.waitFor(() -> server.lastPicCode() != null);
        assertEquals(View.VISIBLE, forget.layoutForgetImagecode.getVisibility());
        forget.etForgetPhone.setText(PHONE);
        // The picture code must be right before an SMS code is sent; the wrong-code test shows no
        // SMS is issued otherwise.
        forget.etxtImagecode.setText(server.lastPicCode());
        click(forget.txtForgetMsgcode);
        TestSupport.waitFor(() -> server.lastSmsCode(PHONE) != null);
        forget.etForgetMsgcode.setText(server.lastSmsCode(PHONE));
        click(forget.btnForget);

        // A correct SMS code moves on to the new-password screen; the password mixes letters and
        // digits, which the local checks require.
        ForgetInputPwdAct input = TestSupport.next(forget, ForgetInputPwdAct.class);
        input.etForgetPwd.setText("abc123456");
        input.etForgetPwdAgain.setText("abc123456");
        click(input.btnForget);
        // Success returns to login with a toast, and the server now keeps a cipher of the new
        // login password.
        TestSupport.next(input, LoginAct.class);
        assertEquals("修改成功", toast());
        assertNotNull(server.user(PHONE).loginPwdCipher);
    }

    @Test
    public void wrongOrExpiredCodesAreRefusedByTheServer() {
        ForgetAct forget = forgetAct();
        // The captcha key is kept to prove that a wrong picture code makes the screen fetch a new
        // picture code under a new key.
        String firstKey = forget.captchaId;
        forget.etForgetPhone.setText(PHONE);
        forget.etxtImagecode.setText("xxxx");
        click(forget.txtForgetMsgcode);
        // The test takes the SMS button being enabled again as the sign that the refused request
        // has been handled.
        TestSupport.waitFor(() -> forget.txtForgetMsgcode.isEnabled());
        assertEquals("图形验证码错误", toast());
        assertNotEquals(firstKey, forget.captchaId);
        assertNull(server.lastSmsCode(PHONE));

        // The refusal triggers a second createPicCode; waiting for exactly two calls makes
        // lastPicCode the fresh code for the new key rather than the first one.
        TestSupport.waitFor(() -> server.requests().stream().filter(p -> p.equals("merchant/createPicCode")).count() == 2);
        forget.etxtImagecode.setText(server.lastPicCode());
        click(forget.txtForgetMsgcode);
        TestSupport.waitFor(() -> server.lastSmsCode(PHONE) != null);
        String right = server.lastSmsCode(PHONE);
        // Picks a code that cannot equal the issued one: if the real code is 000000 it types
        // 111111, otherwise 000000.
        forget.etForgetMsgcode.setText(right.equals("000000") ? "111111" : "000000");
        click(forget.btnForget);
        // Polls the latest toast instead of calling toast(), because the verify reply comes back
        // from the server after the click's looper drain.
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // With codes expired, even the correct code gets the expired message, and no screen is
        // started anywhere in this test.
        server.expireCodes();
        forget.etForgetMsgcode.setText(right);
        click(forget.btnForget);
        TestSupport.waitFor(() -> "验证码已失效，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void newPasswordChecksAndUnissuedCodeAreRefused() {
        // Opens the new-password screen directly with a code the server never issued, to test its
        // local checks first and then the server's answer.
        Bundle extras = new Bundle();
        extras.putString("title", RuntimeEnvironment.getApplication().getString(R.string.forget_title));
        extras.putString("phone", PHONE);
        extras.putString("code", "not-issued");
        ForgetInputPwdAct input = Robolectric.buildActivity(ForgetInputPwdAct.class, new Intent().putExtras(extras)).setup().get();
        // The checks run in order, each with its own toast: an empty or digits-only password, then
        // a missing confirmation, then a mismatch.
        click(input.btnForget);
        assertEquals(input.getString(R.string.reg_input_pwd_hint), toast());
        input.etForgetPwd.setText("123456");
        click(input.btnForget);
        assertEquals(input.getString(R.string.reg_input_pwd_hint), toast());
        input.etForgetPwd.setText("abc123");
        click(input.btnForget);
        assertEquals(input.getString(R.string.forget_pwd_hint), toast());
        input.etForgetPwdAgain.setText("abc124");
        click(input.btnForget);
        assertEquals(input.getString(R.string.forget_pwd_diff_hint), toast());
        // None of the failed checks reached the server; the log is empty because this test never
        // signs in or opens ForgetAct.
        assertTrue(server.requests().isEmpty());

        input.etForgetPwdAgain.setText("abc123");
        click(input.btnForget);
        // An unissued code gets the same expired-code answer as an expired one, and the user's
        // login password stays unset.
        TestSupport.waitFor(() -> "验证码已失效，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.user(PHONE).loginPwdCipher);
    }

    @Test
    public void phoneIsChangedFromSettings() {
        SettingAct setting = settings();
        // Opened from settings, ForgetAct changes the phone and hides the picture-code row, so the
        // SMS code is requested without one.
        click(setting.tvUpdatePhone);
        ForgetAct forget = TestSupport.next(setting, ForgetAct.class);
        assertEquals(View.GONE, forget.layoutForgetImagecode.getVisibility());
        forget.etForgetPhone.setText("13900000002");
        click(forget.txtForgetMsgcode);
        TestSupport.waitFor(() -> server.lastSmsCode("13900000002") != null);
        forget.etForgetMsgcode.setText(server.lastSmsCode("13900000002"));
        click(forget.btnForget);

        // Success returns to settings; the new number is in stored UserInfo and the login_phone
        // preference, and the server has moved the user record from the old key to the new one.
        TestSupport.next(forget, SettingAct.class);
        assertEquals("13900000002", UserInfo.loadFromStorage().getMobile());
        assertEquals("13900000002", PrefsUtils.getString("login_phone"));
        assertNotNull(server.user("13900000002"));
        assertNull(server.user(PHONE));
    }

    @Test
    public void loginPasswordIsChangedAfterPhoneCheck() {
        SettingAct setting = settings();
        // Changing the login password first shows an SMS check panel on the settings screen
        // itself; pressing check with no code only toasts the hint.
        click(setting.tvUpdateLoginpwd);
        assertEquals(View.VISIBLE, setting.layoutLoginpwdCheck.getVisibility());
        click(setting.btnCheck);
        assertEquals(setting.getString(R.string.reg_input_msgcode_hint), toast());
        click(setting.txtMsgcode);
        TestSupport.waitFor(() -> server.lastSmsCode(PHONE) != null);
        setting.etMsgcode.setText(server.lastSmsCode(PHONE));
        click(setting.btnCheck);

        ForgetInputPwdAct input = TestSupport.next(setting, ForgetInputPwdAct.class);
        // The phone passed to the password screen comes from the logged-in user.
        assertEquals(PHONE, input.phone);
        input.etForgetPwd.setText("new12345");
        input.etForgetPwdAgain.setText("new12345");
        click(input.btnForget);
        TestSupport.next(input, SettingAct.class);
        // After the change the saved login_pwd preference is left empty, and the change went
        // through user/setUpdatePwd.
        assertEquals("", PrefsUtils.getString("login_pwd"));
        assertTrue(server.requests().contains("user/setUpdatePwd"));
        assertNotNull(server.user(PHONE).loginPwdCipher);
    }

    @Test
    public void payPasswordIsSetWithSmsCode() {
        SettingAct setting = settings();
        // With no pay password set, the reset entry is hidden and PayPwd1Act hides the
        // old-password field, asking for an SMS code instead.
        assertEquals(View.GONE, setting.tvResetPayPwd.getVisibility());
        click(setting.tvPayPwd);
        PayPwd1Act pay1 = TestSupport.next(setting, PayPwd1Act.class);
        assertEquals(View.GONE, pay1.etUpdatePwd.getVisibility());
        click(pay1.txtMsgcode);
        TestSupport.waitFor(() -> server.lastSmsCode(PHONE) != null);
        pay1.etRegMsgcode.setText(server.lastSmsCode(PHONE));
        click(pay1.btnUpdate);

        PayPwd2Act pay2 = TestSupport.next(pay1, PayPwd2Act.class);
        // PayPwd1Act finishes itself when it opens step two.
        assertTrue(pay1.isFinishing());
        pay2.etPayPwd.setText("123456");
        pay2.etPayPwdAgain.setText("123456");
        click(pay2.btnCommit);
        TestSupport.waitFor(pay2::isFinishing);
        // Both the stored user and the server record now carry the pay-password flag "1".
        assertEquals("1", UserInfo.loadFromStorage().getPayPwd());
        assertEquals("1", server.user(PHONE).payPwd);
    }

    @Test
    public void payPasswordIsChangedWithOldPasswordAndChecked() {
        // Setting payPwd on the server before sign-in makes the login answer report a pay
        // password, so settings offers the change entry and PayPwd1Act asks for the old password
        // instead of an SMS code.
        server.user(PHONE).payPwd = "1";
        SettingAct setting = settings();
        assertEquals(setting.getString(R.string.update_pay_pwd), setting.tvPayPwd.getText().toString());
        click(setting.tvPayPwd);
        PayPwd1Act pay1 = TestSupport.next(setting, PayPwd1Act.class);
        pay1.etUpdatePwd.setText("654321");
        click(pay1.btnUpdate);
        PayPwd2Act pay2 = TestSupport.next(pay1, PayPwd2Act.class);

        // "12345" is refused and "123456" passes; then the confirmation must be present and equal,
        // and each failure only toasts without sending commitPayPwd.
        pay2.etPayPwd.setText("12345");
        click(pay2.btnCommit);
        assertEquals(pay2.getString(R.string.input_new_pay_pwd), toast());
        pay2.etPayPwd.setText("123456");
        click(pay2.btnCommit);
        assertEquals(pay2.getString(R.string.input_pay_pwd_again), toast());
        pay2.etPayPwdAgain.setText("123457");
        click(pay2.btnCommit);
        assertEquals(pay2.getString(R.string.forget_pwd_diff_hint), toast());
        assertFalse(server.requests().contains("core2/userUpdateController/commitPayPwd"));

        pay2.etPayPwdAgain.setText("123456");
        click(pay2.btnCommit);
        TestSupport.waitFor(pay2::isFinishing);
        // Only the matching pair reaches the server, which stores a cipher of the new pay
        // password.
        assertNotNull(server.user(PHONE).payPwdCipher);
    }

    @Test
    public void logoutClearsUserAndOpensLogin() {
        SettingAct setting = settings();
        click(setting.btnLogout);
        // Logout starts LoginAct with FLAG_ACTIVITY_CLEAR_TASK so earlier screens are dropped,
        // removes the stored user and finishes settings.
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(UserInfo.loadFromStorage());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void currentVersionShowsInstalledVersionName() {
        SettingAct setting = settings();
        click(setting.tvCurrentVersion);
        CurrentVersionAct version = TestSupport.next(setting, CurrentVersionAct.class);
        // The label prefixes the installed version name with V.
        assertEquals("当前版本 V1.0.0", version.tvVersionInfo.getText().toString());
    }
}
