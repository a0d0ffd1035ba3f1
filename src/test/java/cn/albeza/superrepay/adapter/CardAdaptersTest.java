/*
 * Checks CreditCardAdapter and DepositCardAdapter by building rows directly with getView inside a
 * plain activity. The credit card test feeds cards that differ only in status, then reads button
 * visibility, the plan-detail intent and the listener calls recorded in order. The debit card test
 * registers a user with two cards on the server and sets the merchant number. It then clicks the
 * default flag on rows and watches how the hasAcc marks and the server's settlement card change.
 */
package cn.albeza.superrepay.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.bean.CreditCardInfo;
import cn.albeza.superrepay.bean.DepositCardInfo;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.stub.StubData;
import cn.albeza.superrepay.stub.StubServer;
import cn.albeza.superrepay.ui.OrderDetailAct;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the card lists rest on: which buttons a credit card row offers, and the default debit card. */
@RunWith(RobolectricTestRunner.class)
public class CardAdaptersTest {

    /**
     * Every field but status is fixed, so rows differ only by status; Gson parses a String
     * leniently, which accepts the unquoted keys and single quotes.
     */
    private static CreditCardInfo credit(String status) {
        return new Gson().fromJson("{card_no:'C1',account_no:'6225880012345678',account_name:'张三',bank_code:'CMB',"
                + "bank_name:'招商银行',statement_date:'5',repayment_date:'20',status:'" + status + "'}", CreditCardInfo.class);
    }

    /**
     * Yields VISIBLE, INVISIBLE or GONE for the child with this id; an id missing from the row
     * throws a NullPointerException.
     */
    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void creditCardButtonsFollowStatusAndMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CreditCardAdapter adapter = new CreditCardAdapter(activity);
        FrameLayout parent = new FrameLayout(activity);
        // Each callback records its kind and the position it received, so order and positions are
        // checked as one list.
        final List<String> calls = new ArrayList<>();
        adapter.setListener(new CreditCardAdapter.CardActionListener() {
            public void onAmortizeRepay(int position) {
                calls.add("amortize" + position);
            }

            public void onFullRepay(int position) {
                calls.add("full" + position);
            }

            public void onDeleteCard(int position) {
                calls.add("delete" + position);
            }
        });
        // a plan is running on the card (status 1, 2 or 5): only the plan detail button
        adapter.replaceItems(Arrays.asList(credit("1"), credit("2"), credit("5"), credit("0")));
        // Only rows 0 to 2 (statuses 1, 2 and 5) are checked here; row 3 with status 0 is checked
        // below.
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(View.VISIBLE, shown(row, R.id.btn_mx));
            assertEquals(View.GONE, shown(row, R.id.tv_amortize_repay));
            assertEquals(View.GONE, shown(row, R.id.tv_full_repay));
            assertEquals(View.GONE, shown(row, R.id.layout_update_delete));
        }
        // A freshly built row is used for the click; its button starts OrderDetailAct with the
        // card's account number as the account_no extra.
        adapter.getView(0, null, parent).findViewById(R.id.btn_mx).performClick();
        Intent plans = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailAct.class.getName(), plans.getComponent().getClassName());
        assertEquals("6225880012345678", plans.getStringExtra("account_no"));

        // a free card: both repay kinds, change and delete, reported with the row's position
        View free = adapter.getView(3, null, parent);
        assertEquals(View.GONE, shown(free, R.id.btn_mx));
        assertEquals(View.VISIBLE, shown(free, R.id.tv_full_repay));
        assertEquals(View.VISIBLE, shown(free, R.id.layout_update_delete));
        free.findViewById(R.id.tv_amortize_repay).performClick();
        free.findViewById(R.id.tv_full_repay).performClick();
        free.findViewById(R.id.iv_delete_card).performClick();
        // All three actions on row 3 report position 3, in click order.
        assertEquals(Arrays.asList("amortize3", "full3", "delete3"), calls);

        // the perfect-repay list offers only the plan, under its own label
        adapter.setMode("perfect");
        View perfect = adapter.getView(3, null, parent);
        assertEquals(View.GONE, shown(perfect, R.id.tv_full_repay));
        // In this mode the amortize button carries the set_plan label instead.
        assertEquals(activity.getString(R.string.set_plan), ((TextView) perfect.findViewById(R.id.tv_amortize_repay)).getText());
    }

    @Test
    public void defaultDebitCardIsMarkedOnlyWhenServerAgrees() {
        StubServer server = TestSupport.server();
        try {
            StubData.User user = server.addUser("13800000001", "张三", "110101199001011234");
            StubData.DebitCard a = server.addDebitCard("13800000001", "6222020012349876", true);
            StubData.DebitCard b = server.addDebitCard("13800000001", "6217000012340000", false);
            // The merchant number is put into the UserInfo instance before the adapter makes any
            // request.
            UserInfo.getInstance().setMerchantNo(user.merchantNo);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DepositCardAdapter adapter = new DepositCardAdapter(activity);
            FrameLayout parent = new FrameLayout(activity);
            Gson gson = new Gson();
            // A hasAcc of 1 marks the default card: a arrives marked, b unmarked, and id 99 is a
            // card the server does not have.
            String row = "{id:%d,card_no:'%s',account_no:'%s',account_name:'张三',bank_name:'银行',hasAcc:'%s'}";
            adapter.replaceItems(new ArrayList<>(Arrays.asList(
                    gson.fromJson(String.format(row, a.id, a.cardNo, a.accountNo, "1"), DepositCardInfo.class),
                    gson.fromJson(String.format(row, b.id, b.cardNo, b.accountNo, "0"), DepositCardInfo.class),
                    gson.fromJson(String.format(row, 99, "D9", "6217000099990000", "0"), DepositCardInfo.class))));
            // The marked row shows its debit label and hides its delete button.
            View first = adapter.getView(0, null, parent);
            assertEquals(View.VISIBLE, shown(first, R.id.tv_debit_card));
            assertEquals(View.GONE, shown(first, R.id.iv_delete_card));

            // a card the server no longer has is refused: the marks stay as they were
            adapter.getView(2, null, parent).findViewById(R.id.tv_debit_card_flag).performClick();
            // The reply is handled off the main thread, so the toast text is waited for, and marks
            // are read only after it.
            TestSupport.waitFor(() -> "银行卡不存在".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(Arrays.asList("1", "0", "0"), marks(adapter));

            adapter.getView(1, null, parent).findViewById(R.id.tv_debit_card_flag).performClick();
            TestSupport.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(Arrays.asList("0", "1", "0"), marks(adapter));
            // The server's record follows the click: card b is now the user's settlement card.
            assertEquals(b, user.settlementCard());
            // A final idle runs any main-thread work left by the reply before the server is
            // stopped in finally.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }

    /**
     * Each item's hasAcc in adapter order, e.g. 1, 0, 0 before choosing b and 0, 1, 0 after.
     */
    private static List<String> marks(DepositCardAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (DepositCardInfo c : adapter.getItems()) {
            out.add(c.getHasAcc());
        }
        return out;
    }
}
