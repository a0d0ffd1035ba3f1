/*
 * Robolectric tests of the three repayment flows (full repay, amortized repay and perfect repay),
 * run screen by screen against the StubServer. A flow is driven either from the home screen's card
 * list (creditCardList and row) or by starting one step directly with hand-built extras (start,
 * payExtras, perfectExtras). Between steps, TestSupport.next picks up the started activity, and
 * receiveResult hands back results from the calendar and card pickers. Server state is read from
 * server.data() to check the plans and orders created. The date checks depend on today, so setUp
 * picks card dates that always suit the plan rules.
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.bean.DayInfo;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubData;
import cn.albeza.superrepay.stub.StubServer;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: full repay, amortized repay and perfect repay against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RepayPlansTest {
    private static final String PHONE = "13800000001";

    private StubServer server;
    private StubData.User user;
    private StubData.CreditCard card;
    /**
     * Second card, picked at list position 1 in the card pickers, so the chosen card can be told
     * apart from the first.
     */
    private StubData.CreditCard card2;

    @Before
    public void setUp() {
        server = TestSupport.server();
        user = server.addUser(PHONE, "林林", "110101199001011234");
        // Today lies after the statement day and eight or more days before the repayment day.
        int dom = LocalDate.now().getDayOfMonth();
        // On day 5, for example, the statement day is 1 and repayment is on the 15th. On day 20,
        // the statement day is the 20th and repayment is on the 10th, which falls in the next
        // month.
        card = dom <= 18 ? server.addCreditCard(PHONE, "6225880012345678", "1", String.valueOf(dom + 10))
                : server.addCreditCard(PHONE, "6225880012345678", String.valueOf(dom), "10");
        card2 = server.addCreditCard(PHONE, "6253300011112222", "5", "25");
        UserInfo.getInstance().setMerchantNo(user.merchantNo);
        UserInfo.getInstance().saveToStorage();
    }

    @After
    public void tearDown() {
        // lets ButterKnife take clicks again in the next test
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void fullRepayFromACardPaysAndShowsTheOrder() {
        HomeSecondActivity home = Robolectric.buildActivity(HomeSecondActivity.class).setup().get();
        ListView cards = creditCardList(home);
        // without a white card the full repay opens the page that opens one
        user.whiteCardOpen = false;
        // Row 0 is the first card.
        row(cards, 0).findViewById(R.id.tv_full_repay).performClick();
        // peek waits without taking the intent; get then takes it from the started-activity queue.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ST", open.getStringExtra("intent_flag"));
        user.whiteCardOpen = true;
        shadowOf(Looper.getMainLooper()).idle();
        // With the white card open, the same button leads into the full-repay steps.
        row(cards, 0).findViewById(R.id.tv_full_repay).performClick();
        FullRepay2Act step2 = TestSupport.next(home, FullRepay2Act.class);
        step2.etRepayAmount.setText("1002");
        // 1002 x 0.0075 + 1 = 8.515, shown as the server charges it
        assertEquals("8.52", step2.tvBondAmount.getText().toString());
        step2.btnPreviewPlan.performClick();
        FullRepay3Act step3 = TestSupport.next(step2, FullRepay3Act.class);
        TestSupport.waitFor(() -> texts(step3.sTvFee).contains("8.52"));
        step3.findViewById(R.id.btn_next_step).performClick();
        CreditRepay3Act pay = TestSupport.next(step3, CreditRepay3Act.class);
        // The plan exists on the server by the pay step: type 2 with the typed 1002.00.
        StubData.Plan plan = server.data().plans.get(0);
        assertEquals("2", plan.repayType);
        assertEquals(new BigDecimal("1002.00"), plan.amount);
        assertTrue(texts(pay.sTvPayAmount).contains("8.52"));
        // The CVV2 fields start hidden.
        assertEquals(View.GONE, pay.layoutCvv2.getVisibility());

        // the server holds no validity date and CVV2 for the card yet: it asks for them
        pay.btnConfirmPay.performClick();
        TestSupport.waitFor(() -> pay.layoutCvv2.getVisibility() == View.VISIBLE);
        assertEquals("请输入信用卡有效期和CVV2", ShadowToast.getTextOfLatestToast());
        // These are stored on the card, as the later check of validityDate shows.
        pay.etValidityDate.setText("1228");
        pay.etCvv2.setText("123");
        pay.btnConfirmPay.performClick();
        TiXianSuccessAct result = TestSupport.next(pay, TiXianSuccessAct.class);
        StubData.Order order = server.data().orders.get(0);
        // The order number exists only after the server makes the order, so the wait runs until
        // the result page shows it.
        TestSupport.waitFor(() -> order.orderNo.equals(result.tvOrder.getText().toString()));
        assertEquals("8.52元", result.tvTotal.getText().toString());
        assertEquals("1002.00元", result.tvRepayment.getText().toString());
        assertTrue(plan.paid);
        assertEquals("1228", card.validityDate);
        // compareTo is used because BigDecimal.equals would tell 1002 from 1002.00 by scale.
        assertEquals(0, new BigDecimal("1002").compareTo(user.whiteCardUsed));
    }

    @Test
    public void fullRepayHomeShowsLatestPlanAndPicksTheCard() {
        // An unpaid full-repay plan with no ensure, to be shown as the latest plan.
        StubData.Plan plan = addPlan(card, "2", "0.00");
        user.whiteCardUsed = new BigDecimal("1002.00");
        HomeSecondActivity start = Robolectric.buildActivity(HomeSecondActivity.class).setup().get();
        TestSupport.openFromMe(start, R.string.full_repay);
        FullRepay1Act home = TestSupport.next(start, FullRepay1Act.class);
        // The 50,000.00 total less the 1002.00 already used gives 48,998.00.
        assertEquals("48,998.00", home.tvAvailableCredit.getText().toString());
        assertEquals("总额度 50,000.00", home.tvTotalCredit.getText().toString());
        TestSupport.waitFor(() -> texts(home.sTvOrderno).contains(plan.batchNo));
        assertEquals("待支付", home.orderStatus.getText().toString());

        home.findViewById(R.id.btn_full_repay).performClick();
        SettlementCardAct picker = TestSupport.next(home, SettlementCardAct.class);
        // Position 1 picks the second card, and tvCancel closes the picker with that choice.
        picker.settBankcardListview.performItemClick(null, 1, 1);
        picker.tvCancel.performClick();
        FullRepay2Act step2 = TestSupport.next(picker, FullRepay2Act.class);
        assertEquals("尾号2222 | 林*", step2.tvBankInfo.getText().toString());
        step2.etRepayAmount.setText("1000");
        // 1000 × 0.0075 + 1 = 8.50, following the same rule as 8.52 for 1002.
        assertEquals("8.50", step2.tvBondAmount.getText().toString());

        home.findViewById(R.id.layout_order).performClick();
        Intent order = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetail2Activity.class.getName(), order.getComponent().getClassName());
        // The order block opens the latest plan by its batch number.
        assertEquals(plan.batchNo, order.getStringExtra("batchNo"));
    }

    @Test
    public void amortizedRepayPlansInstalmentsAndPays() {
        // With the validity date and CVV2 already stored, the payment goes through without asking
        // for them.
        withSecrets(card);
        HomeSecondActivity home = Robolectric.buildActivity(HomeSecondActivity.class).setup().get();
        row(creditCardList(home), 0).findViewById(R.id.tv_amortize_repay).performClick();
        CreditRepay1Act step1 = TestSupport.next(home, CreditRepay1Act.class);
        TestSupport.waitFor(() -> texts(step1.sTvRepayCycle).contains("分2期"));
        step1.etRepayAmount.setText("3000");
        step1.btnPreviewPlan.performClick();
        // 3000 × 0.0075 + 1 = 23.50, the same rule as in full repay.
        TestSupport.waitFor(() -> texts(step1.sTvFee).contains("23.50"));
        step1.btnNextStep.performClick();
        CreditRepay3Act pay = TestSupport.next(step1, CreditRepay3Act.class);
        StubData.Plan plan = server.data().plans.get(0);
        assertEquals("1", plan.repayType);
        assertEquals(2, plan.periods());
        // One instalment's bond, 3000 / 2 = 1500.00, plus the 23.50 fee gives 1523.50.
        assertTrue(texts(pay.sTvPayAmount).contains("1523.50"));
        pay.btnConfirmPay.performClick();
        TiXianSuccessAct result = TestSupport.next(pay, TiXianSuccessAct.class);
        TestSupport.waitFor(() -> "1523.50元".equals(result.tvTotal.getText().toString()));
        assertEquals("1500.00元", result.tvBond.getText().toString());
        assertTrue(plan.paid);
        // The order refers to the very plan object.
        assertSame(plan, server.data().orders.get(0).plan);
    }

    @Test
    public void perfectRepayPlansPicksCardAndPays() {
        HomeSecondActivity home = Robolectric.buildActivity(HomeSecondActivity.class).setup().get();
        TestSupport.openFromMe(home, R.string.shop_perfect_repay);
        PerfectRepayAct cards = TestSupport.next(home, PerfectRepayAct.class);
        row(cards.lvCreditCard, 0).findViewById(R.id.tv_amortize_repay).performClick();
        PerfectRepay2Act step2 = TestSupport.next(cards, PerfectRepay2Act.class);
        step2.etPerfectrepayAmount.setText("3000");
        step2.etFirstAmount.setText("1000");
        step2.etStartDate.performClick();
        TestSupport.waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        Intent calendarIntent = shadowOf(step2).getNextStartedActivity();
        // The calendar gets a minimum span of three days; the extra's key ends in a space and is
        // matched exactly.
        assertEquals(3, calendarIntent.getIntExtra("min_day ", 0));
        CalendarAct calendar = Robolectric.buildActivity(CalendarAct.class, calendarIntent).setup().get();
        String begin = day(1);
        String end = day(3);
        // The range starts tomorrow and ends three days from today.
        clickDay(calendar, begin);
        clickDay(calendar, end);
        calendar.tvConfirm.performClick();
        // Hands the calendar's result code and intent to step two by hand.
        shadowOf(step2).receiveResult(calendarIntent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        TestSupport.waitFor(() -> begin.equals(step2.etStartDate.getText().toString()));
        assertEquals(end, step2.etEndDate.getText().toString());
        assertEquals("23.50元", step2.txtPerfectPlanFee.getText().toString());

        step2.btnPreviewPlan.performClick();
        PerfectRepay3Act step3 = TestSupport.next(step2, PerfectRepay3Act.class);
        // 3000 plus the 23.50 fee.
        assertEquals("3023.50", step3.sTvTradeAmount.getText().toString());
        step3.btnNextStep.performClick();
        PerfectRepay4Act step4 = TestSupport.next(step3, PerfectRepay4Act.class);
        StubData.Plan plan = server.data().plans.get(0);
        assertEquals("3", plan.repayType);
        assertEquals(LocalDate.parse(end), plan.end);

        step4.sTvBankCard.performClick();
        Intent pickIntent = shadowOf(step4).getNextStartedActivity();
        SettlementCardAct picker = Robolectric.buildActivity(SettlementCardAct.class, pickIntent).setup().get();
        picker.settBankcardListview.performItemClick(null, 1, 1);
        picker.tvCancel.performClick();
        // 202 is the result code passed back with the picker's intent.
        shadowOf(step4).receiveResult(pickIntent, 202, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        step4.btnConfirmPay.performClick();
        TiXianSuccessAct result = TestSupport.next(step4, TiXianSuccessAct.class);
        assertEquals(result.getString(R.string.perfect_repay_result_hint), result.tvTixianSuccess.getText().toString());
        // the launch extras survive the card pick
        assertEquals(plan.batchNo, result.getIntent().getStringExtra("batch_no"));
        assertTrue(plan.paid);
        // The second card was the one picked to pay.
        assertSame(card2, server.data().orders.get(0).payCard);
    }

    @Test
    public void refusedPaymentEndsOnTheFailurePage() {
        withSecrets(card);
        // A 5.00 limit is below the plan's 100.00 ensure alone, so the server refuses the payment.
        card.availableLimit = new BigDecimal("5.00");
        CreditRepay3Act pay = start(CreditRepay3Act.class, payExtras(addPlan(card, "1", "100.00"), "1"));
        pay.btnConfirmPay.performClick();
        TiXianSuccessAct failed = TestSupport.next(pay, TiXianSuccessAct.class);
        assertEquals("信用卡可用额度不足", failed.tvFailMsg.getText().toString());
        assertEquals(View.VISIBLE, failed.llTixianFailure.getVisibility());

        // the perfect repay's pay step shows the refusal too, not the "submitted" page
        PerfectRepay4Act perfect = start(PerfectRepay4Act.class, payExtras(addPlan(card, "3", "100.00"), null));
        perfect.btnConfirmPay.performClick();
        TiXianSuccessAct failed2 = TestSupport.next(perfect, TiXianSuccessAct.class);
        assertEquals("信用卡可用额度不足", failed2.tvFailMsg.getText().toString());
        assertEquals(View.GONE, failed2.llTixianSuccess.getVisibility());
        // Neither refusal leaves an order behind.
        assertTrue(server.data().orders.isEmpty());
    }

    @Test
    public void calendarOffersDaysUntilTwoBeforeRepaymentAndKeepsMinimumDays() {
        Bundle extras = new Bundle();
        // Repayment falls ten days from today; the keys carry a trailing space, like the one read
        // in the perfect-repay flow.
        extras.putString("repayment_day ", day(10));
        extras.putInt("min_day ", 3);
        CalendarAct calendar = start(CalendarAct.class, extras);
        int selectable = 0;
        for (GridView grid : new GridView[]{calendar.gvMonth01, calendar.gvMonth02, calendar.gvMonth03}) {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                DayInfo info = (DayInfo) grid.getAdapter().getItem(i);
                if (!TextUtils.isEmpty(info.getRelevance_Month())) {
                    LocalDate date = LocalDate.parse(info.getRelevance_Month());
                    // Days up to eight days from today have status 1 (selectable), and later ones
                    // 0, which is two days before the repayment day.
                    assertEquals(date.isAfter(LocalDate.now().plusDays(8)) ? 0 : 1, info.getStatus());
                    selectable += info.getStatus();
                }
            }
        }
        // Today through today plus eight gives nine selectable days.
        assertEquals(9, selectable);

        // Day 9 cannot be picked, so the range text keeps its prompt.
        clickDay(calendar, day(9));
        assertEquals("请选择计划日期", calendar.tvDate.getText().toString());
        clickDay(calendar, day(2));
        clickDay(calendar, day(1));
        assertEquals("结束日期必须大于开始日期", ShadowToast.getTextOfLatestToast());
        // Days 2 to 3 span only two days, fewer than the three-day minimum. Days 2 to 4 span three
        // and are accepted below.
        clickDay(calendar, day(3));
        assertEquals("选中计划时间小于最小时间3天", ShadowToast.getTextOfLatestToast());
        calendar.tvConfirm.performClick();
        assertEquals("请选择结束日期", ShadowToast.getTextOfLatestToast());
        clickDay(calendar, day(4));
        assertEquals(day(2) + " ~ " + day(4), calendar.tvDate.getText().toString());
        // a new range from today needs more than the minimum
        clickDay(calendar, day(0));
        clickDay(calendar, day(2));
        assertEquals(day(0) + " ~ 结束时间", calendar.tvDate.getText().toString());
        clickDay(calendar, day(3));
        assertEquals(day(0) + " ~ " + day(3), calendar.tvDate.getText().toString());
        // a start too close to the last payable day restarts the range at the tapped day
        clickDay(calendar, day(7));
        clickDay(calendar, day(8));
        assertEquals(day(8) + " ~ 结束时间", calendar.tvDate.getText().toString());
    }

    @Test
    public void amountsOutsideTheAllowedRangeAreRefused() {
        PerfectRepay2Act perfect = start(PerfectRepay2Act.class, perfectExtras());
        perfect.etPerfectrepayAmount.setText("500");
        perfect.etFirstAmount.setText("100");
        perfect.etStartDate.performClick();
        // 500 is under the 1000 lower bound from perfectExtras; the check runs when the date field
        // is clicked.
        assertEquals("还款金额需在1000至50000元之间", ShadowToast.getTextOfLatestToast());
        perfect.etPerfectrepayAmount.setText("3000");
        perfect.etFirstAmount.setText("6000");
        shadowOf(Looper.getMainLooper()).idle();
        perfect.btnPreviewPlan.performClick();
        assertEquals("首笔交易金额需在100至5000元之间", ShadowToast.getTextOfLatestToast());
        // Every refusal so far was made on the device: no request reached the server.
        assertTrue(server.requests().isEmpty());

        Bundle extras = new Bundle();
        extras.putParcelable("credit_card_info", info(card));
        extras.putString("planChangeTime", "2");
        CreditRepay1Act amortize = start(CreditRepay1Act.class, extras);
        TestSupport.waitFor(() -> texts(amortize.sTvRepayCycle).contains("分2期"));
        amortize.etRepayAmount.setText("500");
        amortize.btnPreviewPlan.performClick();
        // The refusal toast is awaited, because the preview may answer it only after a delay.
        TestSupport.waitFor(() -> "还款金额需在1000至50000元之间".equals(ShadowToast.getTextOfLatestToast()));
        // Without a successful preview, the next step is refused.
        amortize.btnNextStep.performClick();
        assertEquals(amortize.getString(R.string.preview_plan_first), ShadowToast.getTextOfLatestToast());

        Bundle full = new Bundle();
        full.putString("fullRepayAvailableCredit", "50000.00");
        full.putParcelable("credit_card_info", info(card));
        FullRepay2Act fullRepay = start(FullRepay2Act.class, full);
        fullRepay.etRepayAmount.setText("60000");
        // Typing above the available credit clamps the field to 50000.00 and toasts the limit.
        assertEquals("50000.00", fullRepay.etRepayAmount.getText().toString());
        assertEquals("当前用户可用额度为50000.00", ShadowToast.getTextOfLatestToast());
        // A lone dot is not an amount, so the preview asks for one.
        fullRepay.etRepayAmount.setText(".");
        fullRepay.btnPreviewPlan.performClick();
        assertEquals(fullRepay.getString(R.string.input_repay_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(server.data().plans.isEmpty());
    }

    // ---- helpers ----

    private static <T extends Activity> T start(Class<T> type, Bundle extras) {
        Intent intent = new Intent().putExtras(extras);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The credit-card list of the home screen's card page. */
    private static ListView creditCardList(HomeSecondActivity home) {
        // The card page fragment tagged "card" holds a child tagged "credit" that owns the list,
        // so the home activity must already be set up.
        Fragment cards = home.getSupportFragmentManager().findFragmentByTag("card")
                .getChildFragmentManager().findFragmentByTag("credit");
        return (ListView) cards.getView().findViewById(R.id.lv_credit_card);
    }

    /** The row of the card at this position, once the list has loaded (the list has a header and a footer). */
    private static View row(ListView list, int position) {
        // The list has a header and a footer, so position 0 needs at least three items. getView at
        // position + 1 skips the header.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > position + 2);
        return list.getAdapter().getView(position + 1, null, list);
    }

    @Test
    public void payStepShowsItsTitleAndTheAmountBesideItsLabel() {
        StubData.Plan plan = addPlan(card, "3", "100.00");
        PerfectRepay4Act pay = start(PerfectRepay4Act.class, payExtras(plan, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.withText(pay.titleBar, pay.getString(R.string.pay_ensure_and_fee)) != null);
        View label = TestSupport.withText(pay.sTvPayAmount, pay.getString(R.string.pay_amount_label));
        View amount = TestSupport.withText(pay.sTvPayAmount, plan.ensureAndFee().toPlainString());
        assertTrue(label.getRight() <= amount.getLeft());
    }

    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    /** The card as the server lists it. */
    private CreditCardInfo info(StubData.CreditCard c) {
        // Single quotes and unquoted names are accepted by Gson's reader. business_code carries
        // the user's ID number, and status and supportFlag are fixed.
        String json = String.format("{card_no:'%s',account_no:'%s',account_name:'%s',bank_code:'%s',bank_name:'%s',"
                        + "statement_date:'%s',repayment_date:'%s',status:'0',business_code:'%s',supportFlag:'1'}",
                c.cardNo, c.accountNo, c.accountName, c.bankCode, c.bankName, c.statementDate, c.repaymentDate, user.idCardNo);
        return new Gson().fromJson(json, CreditCardInfo.class);
    }

    /** A card added with its validity date and CVV2. */
    private static void withSecrets(StubData.CreditCard c) {
        c.validityDate = "1228";
        c.cvv2 = "123";
    }

    private Bundle perfectExtras() {
        Bundle extras = new Bundle();
        extras.putParcelable("credit_card_info", info(card));
        extras.putLong("planAmountBegin", 100);
        extras.putLong("planAmountEnd", 5000);
        extras.putLong("repayAmountBegin", 1000);
        extras.putLong("repayAmountEnd", 50000);
        return extras;
    }

    /** An unpaid plan of the card, as generating it leaves it. */
    private StubData.Plan addPlan(StubData.CreditCard c, String repayType, String ensure) {
        StubData d = server.data();
        synchronized (d) {
            StubData.Plan p = new StubData.Plan();
            // Ids follow the list size, so the first plan gets id 1 and a batch number ending in
            // 1. It begins and ends today and is unpaid.
            p.id = d.plans.size() + 1;
            p.batchNo = "B2024050100" + p.id;
            p.user = user;
            p.card = c;
            p.repayType = repayType;
            p.amount = new BigDecimal("1000.00");
            p.ensure = new BigDecimal(ensure);
            p.fee = new BigDecimal("8.50");
            p.begin = LocalDate.now();
            p.end = LocalDate.now();
            p.createTime = LocalDateTime.now().withNano(0);
            p.duplicateTimeStamp = "17000000000" + p.id;
            d.plans.add(p);
            return p;
        }
    }

    /** What the generate step hands the pay screen. */
    private Bundle payExtras(StubData.Plan p, String repayType) {
        Bundle extras = new Bundle();
        // The perfect-repay pay step is started without repay_type, so null leaves the key out.
        if (repayType != null) {
            extras.putString("repay_type", repayType);
        }
        extras.putString("batch_no", p.batchNo);
        // The same total the pay screen shows; payStepShowsItsTitleAndTheAmountBesideItsLabel
        // looks for it as plain text.
        extras.putString("ensure_and_fee", p.ensureAndFee().toPlainString());
        extras.putString("duplicateTimeStamp_repay", p.duplicateTimeStamp);
        extras.putString("card_no", p.card.cardNo);
        extras.putString("repay_card_info", "招商银行 | 尾号5678 林*");
        ArrayList<CreditCardInfo> cards = new ArrayList<>();
        cards.add(info(p.card));
        extras.putParcelableArrayList("credit_card_info", cards);
        return extras;
    }

    private static void clickDay(CalendarAct calendar, String date) {
        for (GridView grid : new GridView[]{calendar.gvMonth01, calendar.gvMonth02, calendar.gvMonth03}) {
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                // Searches the three month grids in order and clicks the first cell with that
                // date; a missing day fails the test.
                if (date.equals(((DayInfo) grid.getAdapter().getItem(i)).getRelevance_Month())) {
                    grid.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no day " + date);
    }

    /** Every text shown in the view and its children. */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            // A pipe follows every text, so callers match substrings of one joined string:
            // contains("8.52") finds "8.52|".
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
