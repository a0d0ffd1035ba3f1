/*
 * Robolectric tests of collecting money from a card. QuickPay1Act takes an amount on its number
 * pad and opens QuickPay2Act, which loads the cards and the fee, sends an SMS code and confirms
 * the payment against the StubServer. The helpers follow that order: press enters keys, secondStep
 * waits for the card and fee, sendCode picks the card and gets the code, and confirm submits it
 * and waits for a result text. The pay-password flag saved in setUp decides whether pay tag 2
 * first prompts the user to set a password.
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubData;
import cn.albeza.superrepay.stub.StubServer;

import com.ralmemex.android.dialog.CustomDialog;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, jobs 1 and 2: collection by card (QuickPay1Act, QuickPay2Act) and the pay-password prompt. */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {
    private static final String PHONE = "13800000001";

    private StubServer server;
    private StubData.User user;
    private StubData.CreditCard card;

    @Before
    public void setUp() {
        server = TestSupport.server();
        user = server.addUser(PHONE, "张三", "110101199001011234");
        card = server.addCreditCard(PHONE, "6225880012345678", "5", "23");
        UserInfo info = UserInfo.getInstance();
        info.setMobile(PHONE);
        info.setMerchantNo(user.merchantNo);
        info.setMerchantNoCore(user.merchantNoCore);
        // A value of 1 marks the pay password as set, so no prompt appears; the password tests
        // save 0 instead.
        info.setPayPwd("1");
        info.saveToStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static QuickPay1Act amountEntry(String payTag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickPay1Act.class);
        intent.putExtra("pay_tag", payTag);
        intent.putExtra("sn_tag", "");
        return Robolectric.buildActivity(QuickPay1Act.class, intent).setup().get();
    }

    private static void press(QuickPay1Act pay1, String... keys) {
        for (String key : keys) {
            // Keys are found by their label, so each string must match a button text on the pad
            // exactly.
            TestSupport.withText(pay1.numPad, key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The second step as QuickPay1Act opens it, once its card list and collection are loaded. */
    private static QuickPay2Act secondStep(String amount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickPay2Act.class);
        intent.putExtra("pay_tag", "1");
        intent.putExtra("sn_tag", "");
        intent.putExtra("amount", amount);
        QuickPay2Act pay2 = Robolectric.buildActivity(QuickPay2Act.class, intent).setup().get();
        // Ready once the one card is listed and the fee text is filled, the two loads that every
        // later step needs.
        TestSupport.waitFor(() -> pay2.lvCard.getCount() == 1 && pay2.tvFee.length() > 0);
        return pay2;
    }

    private String sendCode(QuickPay2Act pay2) {
        // The card must be chosen before the code is requested; otherwise the activity refuses, as
        // stepsOutOfOrderAreRefusedWithoutRequests shows.
        pay2.lvCard.performItemClick(null, 0, 0);
        pay2.tvGetCode.performClick();
        TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code that the server generated for this phone.
        return server.lastSmsCode(PHONE);
    }

    private static void confirm(QuickPay2Act pay2, String code) {
        pay2.etSmsCode.setText(code);
        // Clearing the result first lets the wait tell a new answer from the one before.
        pay2.tvResult.setText("");
        pay2.btnConfirmPay.performClick();
        TestSupport.waitFor(() -> pay2.tvResult.length() > 0);
    }

    @Test
    public void collectByCardIsPaidAndRecorded() {
        QuickPay1Act pay1 = amountEntry("1");
        TestSupport.waitFor(() -> pay1.llMerchantCategory.getVisibility() == View.VISIBLE);
        assertEquals(7, pay1.recyclerView.getAdapter().getItemCount());
        // Types 120.5 and submits, which opens the second step.
        press(pay1, "1", "2", "0", ".", "5", "收款");
        QuickPay2Act pay2 = TestSupport.next(pay1, QuickPay2Act.class);
        TestSupport.waitFor(() -> pay2.lvCard.getCount() == 1 && pay2.tvFee.length() > 0);
        assertEquals("收款金额：120.50元", pay2.tvAmount.getText().toString());
        // The balance later becomes the amount less this fee: 120.50 − 0.72 = 119.78.
        assertEquals("手续费：0.72元", pay2.tvFee.getText().toString());

        confirm(pay2, sendCode(pay2));
        assertEquals("收款成功", pay2.tvResult.getText().toString());
        StubData.Collection paid = server.data().collections.get(0);
        assertEquals("2", paid.status);
        assertEquals(card, paid.card);
        assertEquals(new BigDecimal("120.50"), paid.amount);
        assertEquals(new BigDecimal("119.78"), user.balance);
    }

    @Test
    public void zeroOrEmptyAmountIsRefused() {
        QuickPay1Act pay1 = amountEntry("1");
        press(pay1, "收款");
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        // "0.0" is zero and is refused like the empty amount. A toast count of 2 proves that a
        // second toast was shown.
        press(pay1, "0", ".", "0", "收款");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay1).getNextStartedActivity());
    }

    @Test
    public void amountOverCardQuotaReturnsToAmountEntry() {
        QuickPay1Act pay1 = amountEntry("1");
        // 20001 is one over the single-transaction limit. The second step closes itself with the
        // limit toast, and no collection is recorded.
        press(pay1, "2", "0", "0", "0", "1", "收款");
        QuickPay2Act pay2 = TestSupport.next(pay1, QuickPay2Act.class);
        TestSupport.waitFor(pay2::isFinishing);
        assertEquals("单笔金额不能超过20000元", ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().collections.isEmpty());
    }

    @Test
    public void wrongCodeShowsRefusalAndRightCodeThenPays() {
        QuickPay2Act pay2 = secondStep("300.00");
        String code = sendCode(pay2);
        // Sends whichever six-digit code differs from the real one, so the refusal is certain.
        confirm(pay2, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", pay2.tvResult.getText().toString());
        // The button is enabled again after a refusal, so the retry below can be made.
        assertTrue(pay2.btnConfirmPay.isEnabled());
        assertEquals(new BigDecimal("0.00"), user.balance);
        shadowOf(Looper.getMainLooper()).idle();
        confirm(pay2, code);
        assertEquals("收款成功", pay2.tvResult.getText().toString());
        // 300.00 less the fee leaves 298.20, so the fee here is 1.80.
        assertEquals(new BigDecimal("298.20"), user.balance);
    }

    @Test
    public void stepsOutOfOrderAreRefusedWithoutRequests() {
        QuickPay2Act pay2 = secondStep("100.00");
        // Confirming before any code was requested is refused with a toast.
        pay2.btnConfirmPay.performClick();
        assertEquals(pay2.getString(R.string.get_sms_code_first), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // No card was chosen, so the code request is refused as well.
        pay2.tvGetCode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pay2.getString(R.string.choose_pay_card), ShadowToast.getTextOfLatestToast());
        // Only the two setup loads reached the server: the card list and the gather code.
        assertEquals(Arrays.asList("core2/creditCard/getMerCreditCard", "core2/gather/getGatherCode"), server.requests());
    }

    @Test
    public void payTag2WithoutPayPasswordAsksToSetIt() {
        // A value of 0 marks no pay password; with pay tag 2 the amount screen opens a prompt
        // dialog at once.
        UserInfo.getInstance().setPayPwd("0");
        UserInfo.getInstance().saveToStorage();
        QuickPay1Act pay1 = amountEntry("2");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(TestSupport.withText(dialog, pay1.getString(R.string.pay_pwd_hint)) != null);
        TestSupport.withText(dialog, pay1.getString(R.string.confirm)).performClick();
        // Confirming opens PayPwd1Act with the set-password title and passes the pay tag on.
        PayPwd1Act pwd = TestSupport.next(pay1, PayPwd1Act.class);
        assertEquals(pay1.getString(R.string.set_pay_pwd), pwd.getIntent().getStringExtra("title"));
        assertEquals("2", pwd.getIntent().getStringExtra("pay_tag"));
    }

    @Test
    public void payPasswordPromptCancelClosesAndOtherTagsSkipIt() {
        UserInfo.getInstance().setPayPwd("0");
        UserInfo.getInstance().saveToStorage();
        QuickPay1Act other = amountEntry("1");
        // Pay tag 1 shows no CustomDialog even without a password.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomDialog));
        assertFalse(other.isFinishing());
        QuickPay1Act pay1 = amountEntry("2");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Cancelling the prompt finishes the amount screen and starts nothing.
        TestSupport.withText(dialog, pay1.getString(R.string.cancel)).performClick();
        assertTrue(pay1.isFinishing());
        assertNull(shadowOf(pay1).getNextStartedActivity());
    }
}
