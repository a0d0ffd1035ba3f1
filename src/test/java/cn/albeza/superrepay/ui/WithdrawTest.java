/*
 * Drives the 我的 tab of HomeSecondActivity against a StubServer to test withdrawing the balance.
 * setUp seeds a user with 500.00 and saves that user's details into UserInfo before any activity
 * is built. openWithdraw walks from the home screen to TiXianAct, and withdraw types an amount and
 * presses the button. Each test then follows the screen the app opens next (card picker, bind-card
 * dialog or result page) and checks both the UI and the stub's records, reading the stub's state
 * while holding the lock on server.data().
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubData;
import cn.albeza.superrepay.stub.StubServer;

import com.ralmemex.android.dialog.TipDialog;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, job 5: withdrawing the balance from 我的. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    private static final String PHONE = "13800000001";

    private StubServer server;
    private StubData.User user;
    private ActivityController<HomeSecondActivity> home;
    private Fragment me;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // The user is created on the stub first so that its name and merchant number can be copied
        // into UserInfo below.
        user = server.addUser(PHONE, "张三", "110101199001011234");
        setBalance("500.00");
        UserInfo info = UserInfo.getInstance();
        info.setMobile(PHONE);
        info.setUserName(user.name);
        info.setMerchantNo(user.merchantNo);
        info.saveToStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the stub user's balance under the lock on server.data(), the same monitor every read
     * of the stub's state in this class holds.
     */
    private void setBalance(String amount) {
        synchronized (server.data()) {
            user.balance = new BigDecimal(amount);
        }
    }

    /**
     * Reads the balance text from the 我的 fragment's view, so me must already have been set by
     * openWithdraw.
     */
    private String balanceShown() {
        return ((TextView) me.getView().findViewById(R.id.tv_my_balance)).getText().toString();
    }

    /** 我的 on the home screen, its balance loaded, then its 提现 button. */
    private TiXianAct openWithdraw() {
        home = Robolectric.buildActivity(HomeSecondActivity.class).setup();
        ((RadioButton) home.get().findViewById(R.id.rb_me)).setChecked(true);
        // Idling the main looper after checking rb_me lets the queued tab switch run, after which
        // the fragment tagged "me" can be found.
        shadowOf(Looper.getMainLooper()).idle();
        me = home.get().getSupportFragmentManager().findFragmentByTag("me");
        // The balance arrives asynchronously, so the test waits until the seeded 500.00 is on
        // screen before pressing 提现.
        TestSupport.waitFor(() -> balanceShown().contains("500.00"));
        me.getView().findViewById(R.id.btn_tixian).performClick();
        TiXianAct act = TestSupport.next(home.get(), TiXianAct.class);
        // The 2.00 in the hint is the fee quoted by the last test's messages; waiting for it means
        // the screen has its data before an amount is typed.
        TestSupport.waitFor(() -> act.tvHint2.getText().toString().contains("2.00"));
        return act;
    }

    private static void withdraw(TiXianAct act, String amount) {
        act.etTixianAmount.setText(amount);
        act.btnTixian.performClick();
    }

    @Test
    public void withdrawalToAChosenSettlementCardLowersTheBalance() {
        // Two cards, neither yet the settlement card, so the withdrawal first sends the user to
        // SettlementCardAct to choose one.
        server.addDebitCard(PHONE, "6222020012345678", false);
        StubData.DebitCard chosen = server.addDebitCard(PHONE, "6228480012349999", false);
        TiXianAct act = openWithdraw();
        assertEquals("500.00", act.tvTixianBalance.getText().toString());

        withdraw(act, "100");
        SettlementCardAct pick = TestSupport.next(act, SettlementCardAct.class);
        assertEquals(2, pick.settBankcardListview.getCount());
        // Picks the second card (position 1), the one kept as chosen.
        pick.settBankcardListview.performItemClick(pick.settBankcardListview.getChildAt(1), 1, 1);
        pick.tvCancel.performClick();
        assertTrue(pick.isFinishing());
        // The picker's result is handed to TiXianAct by hand once the picker has finished, since
        // the test does not rely on Robolectric to deliver it.
        shadowOf(act).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        TiXianSuccessAct done = TestSupport.next(act, TiXianSuccessAct.class);
        assertEquals("提现成功", done.tvTixianSuccess.getText().toString());
        assertTrue(act.isFinishing());
        synchronized (server.data()) {
            assertTrue(chosen.settlement);
            // 500.00 minus 100 leaves 400.00, and the stub has logged one withdrawal of 100.00.
            assertEquals(new BigDecimal("400.00"), user.balance);
            assertEquals(new BigDecimal("100.00"), server.data().withdrawals.get(0).amount);
        }
        done.btnTixian.performClick();
        assertTrue(done.isFinishing());

        // The test expects pausing and resuming the home screen to bring the new 400.00 onto the
        // 我的 tab.
        home.pause().resume();
        TestSupport.waitFor(() -> balanceShown().contains("400.00"));
    }

    @Test
    public void withoutADebitCardItAsksToBindOne() {
        TiXianAct act = openWithdraw();
        withdraw(act, "100");
        // With no card added, the screen shows a TipDialog, whose 绑定 button must lead to
        // AddDepositCardAct.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        TestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "绑定").performClick();
        TestSupport.next(act, AddDepositCardAct.class);
    }

    @Test
    public void withdrawalTheServerRefusesShowsTheFailurePage() {
        // The only card is already the settlement card, so no picker appears.
        server.addDebitCard(PHONE, "6222020012345678", true);
        TiXianAct act = openWithdraw();
        // The server balance drops to 50.00 after the screen has shown 500.00: the screen's own
        // check passes for 100 and the request goes out, so the refusal comes from the server.
        setBalance("50.00");
        withdraw(act, "100");
        TiXianSuccessAct failed = TestSupport.next(act, TiXianSuccessAct.class);
        assertEquals(View.VISIBLE, failed.llTixianFailure.getVisibility());
        assertEquals("很遗憾~提现失败!", failed.tvFailMsg.getText().toString());
        // The toast carries the server's refusal message, and the balance on the stub is
        // untouched.
        assertEquals("提现金额超出可用余额", ShadowToast.getTextOfLatestToast());
        synchronized (server.data()) {
            assertEquals(new BigDecimal("50.00"), user.balance);
        }
    }

    @Test
    public void amountsTheScreenRefusesAreNotSent() {
        server.addDebitCard(PHONE, "6222020012345678", true);
        TiXianAct act = openWithdraw();
        // Counts the stub's requests before typing, so the final check shows that none of the four
        // amounts was sent.
        int sent = server.requests().size();
        withdraw(act, "");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // The main looper is idled between attempts so that work queued by one attempt runs before
        // the next.
        shadowOf(Looper.getMainLooper()).idle();
        // 500.01 is one fen over the 500.00 balance.
        withdraw(act, "500.01");
        assertEquals("提现金额不能超出账户余额", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // 2 equals the 2.00 fee, and the amount must be larger than the fee.
        withdraw(act, "2");
        assertEquals("提现金额需大于2.00元提现手续费", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // A lone "." counts as no amount at all.
        withdraw(act, ".");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, server.requests().size());
    }
}
