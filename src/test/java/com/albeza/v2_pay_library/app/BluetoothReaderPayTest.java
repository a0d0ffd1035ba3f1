package com.albeza.v2_pay_library.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.stub.StubData;
import cn.albeza.superrepay.stub.StubServer;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.admin.PaySdkDirector;
import com.albeza.v2_pay_library.admin.PaySdkImplBuilder;
import com.albeza.v2_pay_library.readers.ReaderAdapterShadow;
import com.albeza.v2_pay_library.readers.SwiperSocketShadow;
import com.albeza.v2_pay_library.readers.SwiperStandIn;
import com.albeza.v2_pay_library.utils.PreferenceUtils;
import com.zaldalia.p27.lib.b.b_2;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Bluetooth card readers through the SDK: binding a reader, paying with a swipe, cancelling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {SwiperSocketShadow.class, ReaderAdapterShadow.class})
public class BluetoothReaderPayTest {
    static final String PHONE = "13800000001";
    private StubServer server;
    private StubData.User user;
    private Activity caller;
    // Every intent sent on the local exit broadcast, in order of arrival; tests read index 0 for
    // pay_result and pay_fail_info.
    private final List<Intent> exits = new ArrayList<Intent>();

    @Before
    public void setUp() {
        server = TestSupport.server();
        user = server.addUser(PHONE, "张三", "110101199001011234");
        // Must run before nearby(), because reset() empties the list of devices in range. The
        // non-reader device added next lets pick() check that only readers are listed.
        ReaderAdapterShadow.reset();
        ReaderAdapterShadow.nearby("MI Band 4", "00:1B:10:00:FF:01");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // PreferenceUtils keeps a static instance. Clearing it and then calling getInstance with
        // this test's application stops it from holding an earlier test's application.
        ReflectionHelpers.setStaticField(PreferenceUtils.class, "instance", null);
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        // Registered before any flow starts, so the exit broadcast sent when the SDK closes is
        // never missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exits.add(intent);
            }
        }, new IntentFilter("broadcast_exit_sdk"));
        // A plain activity that launches the SDK screens; TestSupport.next reads the activity it
        // started.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindAnfReaderReturnsItsKsnAfterSignIn() {
        // The part of the name after the hyphen is dropped in the result, so the SDK reports the
        // device name as ANF_01.
        SwiperStandIn reader = new SwiperStandIn("ANF_01-3A5F", "00:1B:10:00:3A:5F", 0x42);
        Intent result = bind(reader.name);
        assertEquals(reader.ksn, result.getStringExtra("pay_sdk_ksn"));
        assertEquals("ANF_01", result.getStringExtra("pay_sdk_device_name"));
        StubData.Device signedIn = server.data().devices.get(0);
        assertEquals(reader.ksn, signedIn.sn);
        assertEquals("ANF_01", signedIn.name);
        // The work key stored at sign-in is compared with the reader's keys in three 32-character
        // slices. They start at offsets 0, 40 and 80 and end at 32, 72 and 112; the 8 characters
        // after each slice are not compared.
        assertEquals(signedIn.workKey.substring(0, 32), reader.pinKey);
        assertEquals(signedIn.workKey.substring(40, 72), reader.trackKey);
        assertEquals(signedIn.workKey.substring(80, 112), reader.macKey);
        // Binding leaves the reader disconnected once its keys are loaded.
        assertFalse(reader.connected);
    }

    @Test
    public void bindP84ReaderReportsItAsP8() {
        // No SwiperStandIn is made for this reader, so its ksn is the static b_2.ksn, which
        // reset() restores before each test.
        ReaderAdapterShadow.nearby("P84-0011", "00:1B:10:00:00:11");
        Intent result = bind("P84-0011");
        assertEquals(b_2.ksn, result.getStringExtra("pay_sdk_ksn"));
        // The caller receives P8 while the server records P84, so the two names are checked
        // separately.
        assertEquals("P8", result.getStringExtra("pay_sdk_device_name"));
        assertEquals("P84", server.data().devices.get(0).name);
    }

    @Test
    public void swipeOnG30EndsInTradeWithReaderPinAndSuccessBroadcast() {
        server.addCreditCard(PHONE, "6225880012345678", "05", "25");
        SwiperStandIn reader = new SwiperStandIn("G30-0A17", "00:1B:10:00:0A:17", 0x41);
        // Set to the same value that swipe() passes as the bound SN, so the SN check on connect
        // passes.
        reader.ksn = "G3020240017";
        reader.card = new SwiperStandIn.Card("6225880012345678", "2812", true);
        ConnectDeviceActivity connect = swipe(reader.ksn);
        pick(connect, reader.name);
        PayStep1Activity read = TestSupport.next(connect, PayStep1Activity.class);
        assertEquals("连接的设备：" + reader.ksn, ((TextView) read.findViewById(R.id.tv_device_name)).getText().toString());
        PayStep3Activity sign = TestSupport.next(read, PayStep3Activity.class);
        // The reading screen finishes as it hands over to signing.
        assertTrue(read.isFinishing());
        // The hint is shown for a first signature; finishing it leaves the pad on PayStep3Activity
        // in front.
        TestSupport.next(sign, SignHintActivity.class).finish();

        View pad = ((ViewGroup) sign.findViewById(R.id.writeLayout)).getChildAt(0);
        // Three strokes at y = 40, 90 and 140. Each is a down at x = 20, fourteen moves from x =
        // 40 to 300 rising by x / 10, and an up at (300, y + 30), the same point as the last move.
        for (int stroke = 0; stroke < 3; stroke++) {
            float y = 40 + 50 * stroke;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
            for (int x = 40; x <= 300; x += 20) {
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + x / 10, 0));
            }
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, y + 30, 0));
        }
        sign.findViewById(R.id.btn_next).performClick();
        // No PIN screen comes between: the reader supplies the PIN block, which the trade records
        // as cardPwd.
        PayStep5Activity done = TestSupport.next(sign, PayStep5Activity.class);

        StubData.Trade trade = server.data().trades.get(0);
        assertEquals("G30", trade.device);
        assertEquals("ic", trade.readCardType);
        assertEquals("6225880012345678", trade.cardNo);
        assertEquals(reader.pinBlock, trade.cardPwd);
        assertEquals("100.00", trade.amount.toPlainString());
        done.findViewById(R.id.btn_finish).performClick();
        // The exit broadcast is posted through the main looper and reaches exits only after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exits.get(0).getBooleanExtra("pay_result", false));
        assertTrue(done.isFinishing());
    }

    @Test
    public void readerOfAnotherSnIsRefusedAndBackCancelsThePayment() {
        SwiperStandIn reader = new SwiperStandIn("ANF_01-3A60", "00:1B:10:00:3A:60", 0x41);
        // The reader's own ksn differs from this bound SN, so the check on connect must fail.
        ConnectDeviceActivity connect = swipe("ANF0120249999");
        pick(connect, reader.name);
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("核对失败"));
        assertEquals("核对失败，请使用您绑定的机具SN ANF0120249999进行连接", ShadowToast.getTextOfLatestToast());
        // The refusal stops the flow before any next screen starts and before the server is asked
        // for a gather code.
        assertNull(shadowOf(connect).getNextStartedActivity());
        assertFalse(server.requests().toString().contains("getGatherCode"));

        ((ViewGroup) connect.findViewById(R.id.lib_titlebar)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exits.get(0).getBooleanExtra("pay_result", true));
        assertEquals("用户取消支付", exits.get(0).getStringExtra("pay_fail_info"));
        assertTrue(connect.isFinishing());
    }

    /** goToConnDevice, then the reader picked from the list: the result the caller gets. */
    private Intent bind(String readerName) {
        // A fresh builder with no merchant, amount or ksn set, since binding needs only the
        // reader.
        PaySdkDirector.getInstance(new PaySdkImplBuilder()).goToConnDevice(caller);
        ConnectDeviceActivity connect = TestSupport.next(caller, ConnectDeviceActivity.class);
        pick(connect, readerName);
        // Connecting and signing in finish asynchronously, so this polls until the screen finishes
        // itself.
        TestSupport.waitFor(connect::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
        return shadowOf(connect).getResultIntent();
    }

    /** goToSwipe with every field set: the screen that checks the reader. */
    private ConnectDeviceActivity swipe(String boundSn) {
        // setKsn carries the SN the picked reader must match; the order ID is empty and TMoney is
        // zero.
        PaySdkDirector.getInstance(new PaySdkImplBuilder()).setMerchantNo(user.merchantNoCore).setLoginPhone(PHONE)
                .setAmount("100.00").setMemberId("SK987654321").setTMoney("0").setOrderId("").setKsn(boundSn)
                .goToSwipe(caller);
        return TestSupport.next(caller, ConnectDeviceActivity.class);
    }

    /** Connect, then the row of the named reader in the list of readers found. */
    private static void pick(ConnectDeviceActivity connect, String readerName) {
        connect.findViewById(R.id.btn_connect_blue).performClick();
        // Runs the discovery broadcasts that ReaderAdapterShadow.startDiscovery sent, so the
        // dialog's list is filled.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.discoveredDeviceList);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((android.bluetooth.BluetoothDevice) list.getItemAtPosition(i)).getName());
        }
        // The non-reader device in range must be filtered out of the list.
        assertFalse(names.contains("MI Band 4"));
        // The row index is passed as both position and id for the click.
        int row = names.indexOf(readerName);
        list.performItemClick(null, row, row);
    }
}
