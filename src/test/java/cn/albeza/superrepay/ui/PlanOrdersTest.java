/*
 * Robolectric tests of the plan screens: the paged plan list (OrderDetailAct), a plan's detail
 * with its stop button (OrderinfoDialogAct), the day-by-day records (RepaymentRecordAct) and one
 * plan opened by batch number (OrderDetail2Activity). Each test puts plans straight into the
 * StubServer's data through addPlan. It then opens a screen directly or through the home screen,
 * and waits with TestSupport.waitFor until the server's answer reaches the views. Scrolling uses
 * real touch events from drag, and server.requests() is counted before and after a gesture to
 * prove that no further page was asked for. setUp must run first, because every plan belongs to
 * the user and card it creates.
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubData;
import cn.albeza.superrepay.stub.StubServer;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, jobs 1-4: the plan list, a plan's detail and stop, its execution records, one plan by number. */
@RunWith(RobolectricTestRunner.class)
public class PlanOrdersTest {
    private static final String PHONE = "13800000001";
    /**
     * Passed as the account_no extra, so planList opens the plans of this one card only.
     */
    private static final String CARD = "6225880012345678";

    private StubServer server;
    private StubData.User user;
    private StubData.CreditCard card;
    /**
     * Counter shared by every addPlan call of one test, giving each plan a distinct id, batch
     * number and creation minute.
     */
    private int seq;

    @Before
    public void setUp() {
        server = TestSupport.server();
        user = server.addUser(PHONE, "林林", "110101199001011234");
        card = server.addCreditCard(PHONE, CARD, "5", "23");
        // Saved to storage so that activities started later read this merchant as the logged-in
        // one.
        UserInfo.getInstance().setMerchantNo(user.merchantNo);
        UserInfo.getInstance().saveToStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A paid plan of the card, begun yesterday, with a repayment and a spending each day. */
    private StubData.Plan addPlan(String repayType, int days) {
        StubData d = server.data();
        // The server answers on its own thread and reads the same lists, so the plan is built and
        // added under the data's lock.
        synchronized (d) {
            StubData.Plan p = new StubData.Plan();
            p.id = ++seq;
            // With seq 1 the suffix is 11 and with seq 12 it is 22, so batch numbers stay distinct
            // and of equal length.
            p.batchNo = "B2024050100" + (10 + seq);
            p.user = user;
            p.card = card;
            p.repayType = repayType;
            // Days times 100.00, the sum of the daily repayments: two days give 200.00, as
            // onePlanByItsBatchNumber expects.
            p.amount = new BigDecimal(100 * days).setScale(2);
            p.ensure = new BigDecimal("100.00");
            p.fee = new BigDecimal("8.00");
            p.begin = LocalDate.now().minusDays(1);
            // The end is the last of the days, so a three-day plan runs from yesterday to
            // tomorrow.
            p.end = p.begin.plusDays(days - 1);
            p.remark = "共" + days + "期";
            // Each later plan is one minute newer, so the plan added last is the newest; the
            // refresh check relies on this.
            p.createTime = LocalDateTime.now().withNano(0).plusMinutes(seq);
            p.paid = true;
            // Two items a day: a repayment (IN, at 10:00, no merchant type) and a spending (OUT,
            // at 15:00, with one). Twelve days therefore give 24 items.
            for (int i = 0; i < days; i++) {
                for (String type : new String[]{"IN", "OUT"}) {
                    StubData.PlanItem item = new StubData.PlanItem();
                    item.day = p.begin.plusDays(i);
                    item.index = i + 1;
                    item.type = type;
                    item.merType = "IN".equals(type) ? "" : "餐饮";
                    item.amount = new BigDecimal("100.00");
                    item.time = LocalTime.of("IN".equals(type) ? 10 : 15, 0);
                    p.items.add(item);
                }
            }
            d.plans.add(p);
            return p;
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, so clicks, toasts and posted view updates
        // take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under the view, in layout order. */
    static List<String> texts(View view) {
        // Depth-first walk: a TextView adds its own text and a ViewGroup adds its children's texts
        // in child order. Any other view adds nothing.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** A slow finger drag (no fling) from fromY to toY at the middle of the view. */
    static void drag(View view, float fromY, float toY) {
        // Every event shares down time t, the moves are 100 ms apart and the release comes at
        // t+2000. The finger is therefore slow and the list does not fling. A drag from 300 to 200
        // moves in ten 10-pixel steps.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
        // Lets a load-more or refresh started by the release get under way before the caller waits
        // for it.
        idle();
    }

    private OrderDetailAct planList() {
        Intent intent = new Intent().putExtra("account_no", CARD);
        return Robolectric.buildActivity(OrderDetailAct.class, intent).setup().get();
    }

    /** 我的 → 还款计划: every plan of the merchant. */
    private OrderDetailAct planListFromMe() {
        // Reaches the list through the home screen's menu entry, so no account number is passed
        // and the merchant's plans of every card are listed.
        HomeSecondActivity home = Robolectric.buildActivity(HomeSecondActivity.class).setup().get();
        TestSupport.openFromMe(home, R.string.shop_order_detail);
        return TestSupport.next(home, OrderDetailAct.class);
    }

    /** Scrolls the list to its end and lets go there. */
    private static void toEnd(OrderDetailAct act) {
        act.lvOrderDetail.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Jumps to the last row first, so the short upward drag that follows ends at the bottom of
        // the list, where the next page is asked for.
        act.lvOrderDetail.setSelection(act.lvOrderDetail.getCount() - 1);
        idle();
        drag(act.lvOrderDetail, 300, 200);
    }

    @Test
    public void planListPagesRefreshesAndStopsAtTheLastPage() {
        // Twelve plans with pages of ten: the first load shows 10, and one pull at the end adds
        // the remaining 2.
        for (int i = 0; i < 12; i++) {
            addPlan("1", 3);
        }
        OrderDetailAct act = planListFromMe();
        TestSupport.waitFor(() -> act.lvOrderDetail.getCount() == 10);

        toEnd(act);
        TestSupport.waitFor(() -> act.lvOrderDetail.getCount() == 12);

        // the stand-in said there is no next page: the list asks nothing more
        int sent = server.requests().size();
        // A pull at the end now shows only the last-page toast; the unchanged request count proves
        // nothing was sent.
        toEnd(act);
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests().size());

        // A perfect-repay plan (type 3) made after the others, so it is the newest.
        StubData.Plan newest = addPlan("3", 3);
        act.lvOrderDetail.setSelection(0);
        idle();
        // Dragging down from the top pulls to refresh. The first page loads again, giving ten rows
        // with the newest plan in the first row.
        drag(act.lvOrderDetail, 50, 400);
        TestSupport.waitFor(() -> act.lvOrderDetail.getCount() == 10);
        View first = act.lvOrderDetail.getChildAt(0);
        assertTrue(texts(first).contains(newest.batchNo));
        assertTrue(texts(first).contains("完美还款"));
    }

    @Test
    public void aNextPageThatFailsKeepsThePagesShown() {
        for (int i = 0; i < 12; i++) {
            addPlan("1", 3);
        }
        OrderDetailAct act = planListFromMe();
        TestSupport.waitFor(() -> act.lvOrderDetail.getCount() == 10);
        // Stopping the server makes the next-page request fail while the ten loaded rows stay in
        // the adapter.
        server.stop();
        toEnd(act);
        // Any toast shows that the failure was handled; the checks then confirm that the loaded
        // rows were not swapped for the empty view.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.VISIBLE, act.lvOrderDetail.getVisibility());
        assertEquals(View.GONE, act.tvNoData.getVisibility());
    }

    @Test
    public void noPlansShowsTheEmptyView() {
        // No plan was added, so the first page is empty and the list gives way to the no-data
        // text.
        OrderDetailAct act = planList();
        TestSupport.waitFor(() -> act.tvNoData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, act.lvOrderDetail.getVisibility());
    }

    @Test
    public void aCardsDetailButtonListsOnlyThatCardsPlans() {
        StubData.CreditCard other = server.addCreditCard(PHONE, "6225880012349999", "8", "26");
        addPlan("1", 3);
        // Points the card field at the second card, so the next addPlan belongs to it while the
        // first plan stays on the original card.
        card = other;
        StubData.Plan mine = addPlan("3", 3);
        HomeSecondActivity home = Robolectric.buildActivity(HomeSecondActivity.class).setup().get();
        ListView cards = home.getSupportFragmentManager().findFragmentByTag("card").getChildFragmentManager()
                .findFragmentByTag("credit").getView().findViewById(R.id.lv_credit_card);
        // Waits until two child views follow the headers; the one at header count plus one is the
        // second card's row.
        TestSupport.waitFor(() -> cards.getChildCount() == cards.getHeaderViewsCount() + 2);
        cards.getChildAt(cards.getHeaderViewsCount() + 1).findViewById(R.id.btn_mx).performClick();

        OrderDetailAct list = TestSupport.next(home, OrderDetailAct.class);
        TestSupport.waitFor(() -> list.lvOrderDetail.getCount() == 1);
        assertTrue(texts(list.lvOrderDetail.getChildAt(0)).contains(mine.batchNo));
        // The request log shows that the list used the by-account-number query.
        assertTrue(server.requests().contains("merRepay/getAppMerRepayPlanByAccountNo"));
    }

    @Test
    public void stoppingARunningPlanReloadsTheListWithItsNewStatus() {
        StubData.Plan plan = addPlan("1", 3);
        OrderDetailAct list = planListFromMe();
        TestSupport.waitFor(() -> list.lvOrderDetail.getCount() == 1);
        assertTrue(texts(list.lvOrderDetail.getChildAt(0)).contains("还款中"));

        list.lvOrderDetail.performItemClick(list.lvOrderDetail.getChildAt(0), 0, 0);
        OrderinfoDialogAct detail = TestSupport.next(list, OrderinfoDialogAct.class);
        // The masked holder name appears only once the detail request has answered, so the later
        // checks see loaded data.
        TestSupport.waitFor(() -> texts(detail.sTvName).contains("林*"));
        assertTrue(texts(detail.sTvOrderstatus).contains("还款中"));
        assertEquals(View.VISIBLE, detail.btnStop.getVisibility());
        detail.sTvDetailedinfo.performClick();
        // The record link hands the plan's batch number on to RepaymentRecordAct.
        assertEquals(plan.batchNo, TestSupport.next(detail, RepaymentRecordAct.class).getIntent().getStringExtra("batchNo"));

        detail.btnStop.performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Confirms the stop dialog. The detail then sends the stop request and finishes with
        // RESULT_OK.
        TestSupport.withText(dialog, "确定").performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // stoppedOn is written on the server thread, so it is read under the data's lock.
        synchronized (server.data()) {
            assertNotNull(plan.stoppedOn);
        }

        // Hands the detail's result to the list by hand. The list reloads, and its first row then
        // shows the stopped status.
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(() -> texts(list.lvOrderDetail.getChildAt(0)).contains("终止"));
    }

    @Test
    public void fullRepayPlanHasNoStopAndNoRecordEntry() {
        // A full-repay plan (type 2): its detail hides the stop button, and its record link starts
        // no activity.
        addPlan("2", 2);
        OrderDetailAct list = planList();
        TestSupport.waitFor(() -> list.lvOrderDetail.getCount() == 1);
        list.lvOrderDetail.performItemClick(list.lvOrderDetail.getChildAt(0), 0, 0);
        OrderinfoDialogAct detail = TestSupport.next(list, OrderinfoDialogAct.class);
        assertEquals(View.GONE, detail.btnStop.getVisibility());
        detail.sTvDetailedinfo.performClick();
        idle();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void recordsShowThePlanDayByDayPageAfterPage() {
        StubData.Plan plan = addPlan("1", 12);
        // The detail is started directly; repay_type 1 marks an amortized plan, whose record link
        // opens the records.
        Intent intent = new Intent().putExtra("batchNo", plan.batchNo).putExtra("status", "2")
                .putExtra("expect_status", "1").putExtra("repay_type", "1");
        OrderinfoDialogAct detail = Robolectric.buildActivity(OrderinfoDialogAct.class, intent).setup().get();
        detail.sTvDetailedinfo.performClick();
        // Twelve days at three rows a day: the first page of ten days gives 30 items, and the
        // second page of two days brings the total to 36.
        RepaymentRecordAct records = TestSupport.next(detail, RepaymentRecordAct.class);

        // ten days a page, each day a header and its repayment and spending
        TestSupport.waitFor(() -> records.rvRepaymentRecord.getAdapter().getItemCount() == 30);
        // An explicit size and layout make the RecyclerView create its rows as child views that
        // texts can read. The first text is the first day's header.
        records.rvRepaymentRecord.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        records.rvRepaymentRecord.layout(0, 0, 320, 1000);
        List<String> shown = texts(records.rvRepaymentRecord);
        assertEquals("计划时间" + plan.begin, shown.get(0));
        assertTrue(shown.contains("入账"));
        assertTrue(shown.contains("消费"));
        assertTrue(shown.contains("执行成功"));
        assertTrue(shown.contains("餐饮"));

        // Scrolling to the last of the 30 items and dragging upward asks for the next page.
        records.rvRepaymentRecord.scrollToPosition(29);
        idle();
        drag(records.rvRepaymentRecord, 300, 200);
        TestSupport.waitFor(() -> records.rvRepaymentRecord.getAdapter().getItemCount() == 36);

        // no page after the second
        int sent = server.requests().size();
        // At 36 items the last page has been reached, so another pull at the end must add no
        // request.
        records.rvRepaymentRecord.scrollToPosition(35);
        idle();
        drag(records.rvRepaymentRecord, 300, 200);
        assertEquals(sent, server.requests().size());
    }

    @Test
    public void onePlanByItsBatchNumber() {
        StubData.Plan plan = addPlan("2", 2);
        Intent intent = new Intent().putExtra("fullRepayAvailableCredit", "50000.00")
                .putExtra("fullRepayTotalCredit", "50000.00").putExtra("personal_center_url", "");
        FullRepay1Act full = Robolectric.buildActivity(FullRepay1Act.class, intent).setup().get();
        // The full-repay home loads the latest plan; the wait ends once its recent-order block
        // shows.
        TestSupport.waitFor(() -> full.findViewById(R.id.layout_recent_order).getVisibility() == View.VISIBLE);
        full.findViewById(R.id.layout_order).performClick();
        // Clicking the order block opens the plan by its batch number. The amount 200.00 is two
        // days of 100.00 from addPlan, and the range runs from begin to end.
        OrderDetail2Activity act = TestSupport.next(full, OrderDetail2Activity.class);
        TestSupport.waitFor(() -> texts(act.sTvStatus).contains("还款中"));
        assertTrue(texts(act.sTvOrderno).contains(plan.batchNo));
        assertTrue(texts(act.sTvName).contains("林*"));
        assertTrue(texts(act.sTvTaskamount).contains("200.00元"));
        assertTrue(texts(act.sTvRepaymentTime).contains(plan.begin + " 至 " + plan.end));
    }
}
