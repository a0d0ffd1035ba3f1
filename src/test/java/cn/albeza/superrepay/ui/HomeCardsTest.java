/*
 * Exercises the home screen's card tab and Me tab against a StubServer. Each test registers one
 * user and may seed cards or balances. It then logs in through TestSupport.login and reads the
 * card lists through their adapters rather than scrolling real views. Each list has a header and
 * an add-card footer, so the row helpers shift positions by one. Screens opened from home only
 * change the lists once home resumes, which back() replays before waiting for a fresh card query.
 * The test changes server data under the server's data lock because the server answers on another
 * thread.
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.bean.SupportBankBean;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubData;
import cn.albeza.superrepay.stub.StubServer;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the home screen, the card lists, adding and changing cards, and FragmentMe's entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {
    private static final String PHONE = "13800000001";

    private StubServer server;
    private StubData.User user;
    /**
     * Kept so back() can pause and resume the same controller; login() sets it.
     */
    private ActivityController<HomeSecondActivity> home;

    @Before
    public void setUp() {
        server = TestSupport.server();
        user = server.addUser(PHONE, "张三", "110101199001011234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in on LoginAct and returns the home screen it opens, with the card lists loaded. */
    private HomeSecondActivity login() {
        home = TestSupport.login(PHONE);
        // Waiting for the request does not mean its reply has been applied, which is why tests
        // then wait on row counts.
        TestSupport.waitFor(() -> server.requests().contains("merchant/queryMyCardByApp"));
        return home.get();
    }

    /** Back on the home screen after the screen on top of it finished. */
    private void back() {
        // Only requests made after this point count, so an older queryMyCardByApp in the log
        // cannot end the wait early.
        int before = server.requests().size();
        // Pausing and resuming the controller replays what happens when a screen on top finishes,
        // which is when home reloads its cards.
        home.pause().resume();
        TestSupport.waitFor(() -> server.requests().subList(before, server.requests().size()).contains("merchant/queryMyCardByApp"));
    }

    private Fragment child(String tag) {
        // The card lists live in child fragments, tagged credit and deposit, of the fragment
        // tagged card.
        return home.get().getSupportFragmentManager().findFragmentByTag("card").getChildFragmentManager().findFragmentByTag(tag);
    }

    private ListView list(String tag, int id) {
        return (ListView) child(tag).getView().findViewById(id);
    }

    /** The rows of a card list, between its placeholder header and its add-card footer. */
    private static int rows(ListView list) {
        // Example: one card gives adapter count 3 (header, row, footer), so this returns 1; an
        // empty list gives 0.
        return list.getAdapter().getCount() - 2;
    }

    private static View row(ListView list, int position) {
        // Position 0 is the header, so row 0 is adapter position 1; each call builds a new view
        // from the adapter's current data.
        return list.getAdapter().getView(position + 1, null, list);
    }

    private static String text(View row, int id) {
        // Runs of whitespace, line breaks included, collapse to one space so multi-line labels
        // compare as one line.
        return ((TextView) row.findViewById(id)).getText().toString().replaceAll("\\s+", " ");
    }

    private static void clickFooter(ListView list) {
        // The footer is the last adapter position; clicking a view built by getView is enough to
        // open the add-card screen, as the add tests show.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    private static void confirmDialog() {
        // Idling first lets a dialog opened by the last click appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    private static void clickButton(View view, String text) {
        // Depth-first search of the dialog's views; every Button with matching text is clicked,
        // not only the first.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickButton(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void homeShowsCardsAndBalance() {
        server.addCreditCard(PHONE, "6225880012345678", "5", "20");
        server.addDebitCard(PHONE, "6222020012349876", true);
        // Set under the data lock because the server thread reads these fields while answering.
        synchronized (server.data()) {
            user.balance = new BigDecimal("1234.56");
            user.freezeAmount = new BigDecimal("10.00");
        }
        login();
        ListView credit = list("credit", R.id.lv_credit_card);
        ListView debit = list("deposit", R.id.lv_deposit_card);
        // Rows come from a reply handled off the test thread, so the test waits until both lists
        // hold one card.
        TestSupport.waitFor(() -> rows(credit) == 1 && rows(debit) == 1);
        assertEquals("招商银行", text(row(credit, 0), R.id.tv_bank_name));
        assertTrue(text(row(credit, 0), R.id.tv_bank_info).startsWith("尾号5678"));
        // Labels show the billing and repayment days, the last four digits, and the holder's name
        // masked after its first character.
        assertEquals("账单日 每月5号 还款日 每月20号", text(row(credit, 0), R.id.tv_statement_date));
        assertEquals("尾号9876 | 张*", text(row(debit, 0), R.id.tv_bank_info));
        View me = home.get().getSupportFragmentManager().findFragmentByTag("me").getView();
        TestSupport.waitFor(() -> text(me, R.id.tv_my_balance).contains("1234.56"));
        assertEquals("冻结金额 10.00", text(me, R.id.tv_my_frozen));
        assertEquals("张三", text(me, R.id.tv_name));
        assertEquals(PHONE, text(me, R.id.tv_number));
        android.support.v4.view.ViewPager banners = (android.support.v4.view.ViewPager) me.findViewById(R.id.vp_banner);
        // The Me tab's banner pager fills from its own request; two banners are expected.
        TestSupport.waitFor(() -> banners.getAdapter().getCount() == 2);
    }

    @Test
    public void addThenDeleteCreditCard() {
        HomeSecondActivity main = login();
        ListView credit = list("credit", R.id.lv_credit_card);
        clickFooter(credit);
        ActivateAct add = TestSupport.next(main, ActivateAct.class);
        // Opened from the credit list, the add screen's title bar carries the add-credit-card
        // text.
        assertTrue(PlanOrdersTest.texts(add.titleBar).contains(main.getString(R.string.add_creditcard)));
        add.etAccountNo.setText("6225880099991234");
        add.etStatementDate.setText("3");
        add.etRepaymentDate.setText("21");
        add.btnSubmit.performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals("添加成功", toast());
        // The new card only shows after home resumes and reloads its lists.
        back();
        TestSupport.waitFor(() -> rows(credit) == 1);
        assertEquals("账单日 每月3号 还款日 每月21号", text(row(credit, 0), R.id.tv_statement_date));

        // Delete asks for confirmation; after it the list reloads empty and the server's user has
        // no credit cards left.
        row(credit, 0).findViewById(R.id.iv_delete_card).performClick();
        confirmDialog();
        TestSupport.waitFor(() -> rows(credit) == 0);
        assertEquals("删除成功", toast());
        assertTrue(user.creditCards.isEmpty());
    }

    @Test
    public void addDebitCardSetDefaultAndDeleteOld() {
        StubData.DebitCard old = server.addDebitCard(PHONE, "6222020012349876", true);
        HomeSecondActivity main = login();
        ListView debit = list("deposit", R.id.lv_deposit_card);
        clickFooter(debit);
        AddDepositCardAct add = TestSupport.next(main, AddDepositCardAct.class);
        add.etAccountNo.setText("6217000012340000");
        add.btnSubmit.performClick();
        TestSupport.waitFor(add::isFinishing);
        back();
        TestSupport.waitFor(() -> rows(debit) == 2);
        // The new card, second in the list, shows the set-default control.
        assertEquals(View.VISIBLE, row(debit, 1).findViewById(R.id.tv_debit_card_flag).getVisibility());

        // Making it default swaps roles: row 1 shows the default marker, the old card gains a
        // delete icon, and its settlement flag is cleared on the server.
        row(debit, 1).findViewById(R.id.tv_debit_card_flag).performClick();
        TestSupport.waitFor(() -> row(debit, 1).findViewById(R.id.tv_debit_card).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(debit, 0).findViewById(R.id.iv_delete_card).getVisibility());
        assertFalse(old.settlement);

        // Deleting the old card leaves the new one as the only debit card, both on screen and on
        // the server.
        row(debit, 0).findViewById(R.id.iv_delete_card).performClick();
        confirmDialog();
        TestSupport.waitFor(() -> rows(debit) == 1);
        assertEquals("尾号0000 | 张*", text(row(debit, 0), R.id.tv_bank_info));
        assertEquals(1, user.debitCards.size());
    }

    @Test
    public void refusedDeleteLeavesListAsItWas() {
        StubData.CreditCard card = server.addCreditCard(PHONE, "6225880012345678", "5", "20");
        login();
        ListView credit = list("credit", R.id.lv_credit_card);
        TestSupport.waitFor(() -> rows(credit) == 1);
        // The card is removed on the server after the list loaded, so the delete targets a card
        // the server no longer has.
        synchronized (server.data()) {
            user.creditCards.remove(card);
        }
        int before = server.requests().size();
        row(credit, 0).findViewById(R.id.iv_delete_card).performClick();
        confirmDialog();
        TestSupport.waitFor(() -> "银行卡不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(credit));
        // Exactly one request, the delete, follows the click; a refused delete does not reload the
        // list, which still shows the row.
        assertEquals(Arrays.asList("merchant/delCard"), server.requests().subList(before, server.requests().size()));
    }

    @Test
    public void changeCreditCardDays() {
        server.addCreditCard(PHONE, "6225880012345678", "5", "20");
        HomeSecondActivity main = login();
        ListView credit = list("credit", R.id.lv_credit_card);
        TestSupport.waitFor(() -> rows(credit) == 1);
        row(credit, 0).findViewById(R.id.iv_change_card).performClick();
        UpdateBankcardAct update = TestSupport.next(main, UpdateBankcardAct.class);
        // The change screen is pre-filled with the card's current statement day.
        assertEquals("5", update.etStatementDate.getText().toString());
        update.etStatementDate.setText("8");
        update.etRepaymentDate.setText("26");
        update.btnSubmit.performClick();
        TestSupport.waitFor(update::isFinishing);
        back();
        TestSupport.waitFor(() -> text(row(credit, 0), R.id.tv_statement_date).equals("账单日 每月8号 还款日 每月26号"));
    }

    @Test
    public void addCardScreenListsSupportedBanks() {
        HomeSecondActivity main = login();
        clickFooter(list("credit", R.id.lv_credit_card));
        ActivateAct add = TestSupport.next(main, ActivateAct.class);
        add.tvSupportBank.performClick();
        SupporCardAct banks = TestSupport.next(add, SupporCardAct.class);
        AdapterView<?> lv = banks.bankcardListview;
        // The supported-bank screen lists 13 entries; the test checks the first by name and that
        // one named bank is absent.
        assertEquals(13, lv.getAdapter().getCount());
        assertEquals("工商银行", ((SupportBankBean.DataBean) lv.getAdapter().getItem(0)).getBank_name());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            assertFalse("华夏银行".equals(((SupportBankBean.DataBean) lv.getAdapter().getItem(i)).getBank_name()));
        }
    }

    @Test
    public void feeQuotaListsMerchantRates() {
        login();
        TestSupport.openFromMe(home.get(), R.string.shop_fee_quota);
        FeeQuotaAct fees = TestSupport.next(home.get(), FeeQuotaAct.class);
        // Four rate rows arrive from the server; the first rate is shown as a percentage string.
        TestSupport.waitFor(() -> fees.lvFeeQuota.getAdapter().getCount() == 4);
        assertEquals("0.60%", ((cn.albeza.superrepay.bean.FeeQuotaBean.DataBean) fees.lvFeeQuota.getAdapter().getItem(0)).getMer_rate());
    }

    @Test
    public void brokenOffRepliesShowADataErrorInsteadOfCrashing() {
        server.addCreditCard(PHONE, "6225880012345678", "5", "20");
        login();
        // Paths added to emptyReplies get a broken-off reply; the fee screen shows a data-error
        // toast with code 221 and keeps its list empty.
        server.emptyReplies.add("gather/getMerchantRate");
        TestSupport.openFromMe(home.get(), R.string.shop_fee_quota);
        FeeQuotaAct fees = TestSupport.next(home.get(), FeeQuotaAct.class);
        TestSupport.waitFor(() -> "数据异常(221)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, fees.lvFeeQuota.getAdapter().getCount());

        // The same for delete on the perfect-repay list, which reports its own code 203.
        server.emptyReplies.add("merchant/delCard");
        TestSupport.openFromMe(home.get(), R.string.shop_perfect_repay);
        PerfectRepayAct cards = TestSupport.next(home.get(), PerfectRepayAct.class);
        TestSupport.waitFor(() -> rows(cards.lvCreditCard) == 1);
        row(cards.lvCreditCard, 0).findViewById(R.id.iv_delete_card).performClick();
        confirmDialog();
        TestSupport.waitFor(() -> "数据异常(203)".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gridEntriesOpenTheirScreens() {
        login();
        TestSupport.openFromMe(home.get(), R.string.shop_setting);
        TestSupport.next(home.get(), SettingAct.class);
        TestSupport.openFromMe(home.get(), R.string.shop_perfect_repay);
        TestSupport.next(home.get(), PerfectRepayAct.class);
        TestSupport.openFromMe(home.get(), R.string.shop_order_detail);
        TestSupport.next(home.get(), OrderDetailAct.class);

        TestSupport.openFromMe(home.get(), R.string.shop_quick_pay);
        QuickPay1Act pay = TestSupport.next(home.get(), QuickPay1Act.class);
        // Quick pay opened from the Me tab passes pay_tag "2" and an empty sn_tag.
        assertEquals("2", pay.getIntent().getStringExtra("pay_tag"));
        assertEquals("", pay.getIntent().getStringExtra("sn_tag"));

        TestSupport.openFromMe(home.get(), R.string.full_repay);
        FullRepay1Act full = TestSupport.next(home.get(), FullRepay1Act.class);
        // Available credit is shown with thousands separators and two decimals.
        assertEquals("50,000.00", full.tvAvailableCredit.getText().toString());
        // The personal-centre URL ends with the user's merchant number as a query parameter.
        assertTrue(full.getIntent().getStringExtra("personal_center_url").endsWith("merchantNo=" + user.merchantNo));

        TestSupport.openFromMe(home.get(), R.string.shop_qr_code);
        QRCodeAct qr = TestSupport.next(home.get(), QRCodeAct.class);
        // The QR screen gets the core merchant number, settlement flag "1" and the server host
        // from the login data.
        assertEquals(user.merchantNoCore, qr.getIntent().getStringExtra("gather_code"));
        assertEquals("1", qr.getIntent().getStringExtra("settlement"));
        assertEquals("repay.example", qr.getIntent().getStringExtra("ip"));
    }
}
