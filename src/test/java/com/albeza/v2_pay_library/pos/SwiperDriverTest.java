package com.albeza.v2_pay_library.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import cn.albeza.superrepay.TestSupport;

import com.albeza.v2_pay_library.app.CustomApplication;
import com.albeza.v2_pay_library.readers.ReaderAdapterShadow;
import com.albeza.v2_pay_library.readers.SwiperSocketShadow;
import com.albeza.v2_pay_library.readers.SwiperStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The swiper driver (PosDevice over BluetoothSwiper / BluetoothSwiper2) against a stand-in reader.
 * The driver package is instrumented so that its reply timeout runs on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SwiperSocketShadow.class, ReaderAdapterShadow.class}, instrumentedPackages = {"com.cylalix.bluetooth"})
public class SwiperDriverTest {
    // Filled by the device listener and drained by event(); each entry holds the event code, then
    // its payload.
    private final List<Object[]> events = new ArrayList<Object[]>();

    @Before
    public void setUp() {
        // reset() supplies a fresh device manager, so listeners added by an earlier test are not
        // on the device.
        ReaderAdapterShadow.reset();
    }

    private BaseDevice connect(SwiperStandIn reader, int type) {
        // The manager that reset() stored in the application.
        BluetoothDeviceManager manager = CustomApplication.getInstance().getDeviceManager();
        manager.selectDevice(type);
        BaseDevice device = manager.getDevice();
        device.addListener((what, obj) -> events.add(new Object[]{what, obj}));
        device.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader.address));
        // The device is handed back only after event 13 has arrived.
        event(13);
        return device;
    }

    private Object event(int what) {
        // A zero step waits without moving the clock, for events that need no timeout to pass.
        return event(what, Duration.ZERO);
    }

    /** Waits for the event, moving the clock on by step at every look. */
    private Object event(int what, Duration step) {
        TestSupport.waitFor(() -> {
            ShadowSystemClock.advanceBy(step);
            for (Object[] e : events) {
                if ((Integer) e[0] == what) {
                    return true;
                }
            }
            return false;
        });
        for (Object[] e : events) {
            if ((Integer) e[0] == what) {
                // Returning right after the removal leaves the loop before it steps over the
                // changed list. The removal lets a later wait for the same code find a later
                // event.
                events.remove(e);
                return e[1];
            }
        }
        return null;
    }

    private static HashMap<String, String> amount(String money) {
        HashMap<String, String> pay = new HashMap<String, String>();
        pay.put("money", money);
        pay.put("md5", money);
        return pay;
    }

    @Test
    public void magstripeReplyArrivingInTwoPartsIsReadAsOneFrame() {
        SwiperStandIn reader = new SwiperStandIn("ANF_01-7C21", "00:1B:10:00:7C:21", 0x41);
        reader.card = new SwiperStandIn.Card("6225880000000007", "2812", false);
        // The reader sends its reply in two parts 300 ms apart, yet the card must still arrive as
        // a single event 8.
        reader.splitMs = 300;
        BaseDevice device = connect(reader, 19);
        device.pay(amount("100.00"));
        @SuppressWarnings("unchecked")
        Map<String, String> card = (Map<String, String>) event(8);
        assertEquals("6225880000000007", card.get("cardNo"));
        assertEquals("2812", card.get("expiryDate"));
        assertEquals("No", card.get("isICcard"));
        // Track two is passed on whole, beginning with the card number.
        assertEquals("6225880000000007D28122201000000000", card.get("trackMsgTwo"));
        // divNo carries the reader's ksn.
        assertEquals(reader.ksn, card.get("divNo"));
    }

    @Test
    public void chipCardSwipedIsRefusedWithTheReadersErrorText() {
        SwiperStandIn reader = new SwiperStandIn("ANF_01-7C22", "00:1B:10:00:7C:22", 0x42);
        reader.card = new SwiperStandIn.Card("6217000010000000018", "2912", true);
        // A chip card swiped instead of inserted; the driver passes on the reader's refusal text
        // as event 10.
        reader.card.swiped = true;
        BaseDevice device = connect(reader, 19);
        device.pay(amount("100.00"));
        assertEquals("ANF_01不允许降级使用，请插卡", event(10));
    }

    @Test
    public void silentReaderIsReportedAsTimedOutAndCanBeAskedAgain() {
        SwiperStandIn reader = new SwiperStandIn("ANF_01-7C23", "00:1B:10:00:7C:23", 0x41);
        BaseDevice device = connect(reader, 19);
        reader.answering = false;
        device.fetchSkn();
        // Each poll moves the clock on by 5 s until the reply timeout fires as event 10.
        assertEquals("ANF_01超时", event(10, Duration.ofSeconds(5)));
        // With answers back on, a new request must succeed, showing that the timeout left the
        // driver usable.
        reader.answering = true;
        device.fetchSkn();
        assertEquals(reader.ksn, event(6));
    }

    @Test
    public void anotherDevicesDisconnectLeavesTheSwiperConnected() {
        SwiperStandIn reader = new SwiperStandIn("ANF_01-7C24", "00:1B:10:00:7C:24", 0x41);
        BaseDevice device = connect(reader, 19);
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:13");
        // A disconnect for a different address must be ignored for the connected swiper.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // A single poll, so the broadcast is handled before the reader is asked.
        TestSupport.waitFor(() -> true);
        device.fetchSkn();
        assertEquals(reader.ksn, event(6));
        assertEquals(reader.ksn, device.getKsn());
    }

    @Test
    public void aReaderOfTheWrongCosIsLetGoSoTheNextConnectWorks() {
        SwiperStandIn wrong = new SwiperStandIn("ANF_01-7C25", "00:1B:10:00:7C:25", 0x40);
        BluetoothDeviceManager manager = CustomApplication.getInstance().getDeviceManager();
        manager.selectDevice(19);
        BaseDevice device = manager.getDevice();
        device.addListener((what, obj) -> events.add(new Object[]{what, obj}));
        device.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(wrong.address));
        // This reader is opened and then refused; the clock is moved on until the failure is
        // reported.
        assertEquals("ANF_01打开设备失败", event(10, Duration.ofSeconds(5)));

        SwiperStandIn right = new SwiperStandIn("ANF_01-7C26", "00:1B:10:00:7C:26", 0x41);
        // The same device object connects again, which works only if the first reader was
        // released.
        device.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(right.address));
        event(13);
    }

    @Test
    public void askingAgainAfterAFailedWriteGetsTheReplyAndNoLateTimeout() {
        SwiperStandIn reader = new SwiperStandIn("ANF_01-7C27", "00:1B:10:00:7C:27", 0x41);
        BaseDevice device = connect(reader, 19);
        // Only the next write fails.
        reader.failWrites = 1;
        device.fetchSkn();
        event(10);
        // the first request's reader still waits on the socket
        device.fetchSkn();
        assertEquals(reader.ksn, event(6));
        // The clock moves on 61 s and pending work runs; no event 10 may appear after the reply.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        TestSupport.waitFor(() -> true);
        for (Object[] e : events) {
            assertFalse("late " + e[1], (Integer) e[0] == 10);
        }
    }

    @Test
    public void aFailedSerialReadEndsTheTrade() throws InterruptedException {
        SwiperStandIn reader = new SwiperStandIn("ANF_01-7C28", "00:1B:10:00:7C:28", 0x41);
        reader.card = new SwiperStandIn.Card("6225880000000015", "2812", false);
        reader.serialSw = "6A80";
        BaseDevice device = connect(reader, 19);
        device.pay(amount("100.00"));
        event(10);
        // Real time, not the shadow clock, so the driver's threads get the chance to send anything
        // more to the reader.
        Thread.sleep(300);
        // The failed read must end the trade before the reader receives that command.
        assertFalse(reader.heard.toString(), reader.heard.contains("7E530100"));
    }

    @Test
    public void aSwipeWithBlankTracksIsReportedWithoutACardNumber() {
        SwiperStandIn reader = new SwiperStandIn("ANF_01-7C29", "00:1B:10:00:7C:29", 0x41);
        reader.card = new SwiperStandIn.Card("6225880000000023", "2812", false);
        // With blank tracks the card event still arrives, carrying an empty card number.
        reader.card.blank = true;
        BaseDevice device = connect(reader, 19);
        device.pay(amount("100.00"));
        @SuppressWarnings("unchecked")
        Map<String, String> card = (Map<String, String>) event(8);
        assertEquals("", card.get("cardNo"));
    }
}
