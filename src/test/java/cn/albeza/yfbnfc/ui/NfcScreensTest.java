/*
 * Exercises the NFC screens of the pay library under Robolectric: NfcSwiperAct reporting cards it
 * cannot read, NfcStartAct's delayed hand-off to the swipe screen, and both screens refusing to
 * run when the device lacks NFC. CardStandIn supplies the card and the NFC feature, and the static
 * present card is reset in finally so that later tests start with no card.
 */
package cn.albeza.yfbnfc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.stub.StubServer;
import cn.albeza.yfbnfc.CardStandIn;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.admin.PaySdkDirector;
import com.albeza.v2_pay_library.admin.PaySdkImplBuilder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardStandIn.CardIsoDep.class)
public class NfcScreensTest {

    @Test
    public void cardThatCannotBeReadShowsReadErrorAndSendsNothing() {
        // NFC must be on, or the swipe screen would close at once, as in the last test.
        CardStandIn.enableNfc();
        StubServer server = TestSupport.server();
        try {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            // Starts a payment through the SDK director, which opens NfcSwiperAct from the plain
            // caller activity.
            PaySdkDirector.getInstance(new PaySdkImplBuilder()).setMerchantNo("M1").setLoginPhone("13800000001")
                    .setAmount("10.00").setMemberId("SK987654321").setOrderId("SO1").setKsn("").goToNFC(caller);
            NfcSwiperAct swiper = TestSupport.next(caller, NfcSwiperAct.class);
            String error = swiper.getString(R.string.lib_nfc_error);

            // Every command is answered with 6A82, which the toast reports after the error text
            // with a tp prefix.
            CardStandIn.present = apdu -> new byte[]{0x6A, (byte) 0x82};
            swiper.onNewIntent(CardStandIn.tapIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(error + "(tp6A82)", ShadowToast.getTextOfLatestToast());

            // With no card, transceive throws, and the toast carries tp with no status.
            CardStandIn.present = null;
            swiper.onNewIntent(CardStandIn.tapIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(error + "(tp)", ShadowToast.getTextOfLatestToast());

            // Neither failed tap reached the stub server, and the swipe screen stays open for
            // another try.
            assertTrue(server.requests().isEmpty());
            assertFalse(swiper.isFinishing());
        } finally {
            server.stop();
            CardStandIn.present = null;
        }
    }

    @Test
    public void startScreenOpensSwipeScreenWithAmountAfterOneSecond() {
        CardStandIn.enableNfc();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NfcStartAct.class).putExtra("amount", "88.00");
        NfcStartAct start = Robolectric.buildActivity(NfcStartAct.class, intent).setup().get();
        // Nothing has started at 900 ms; the next 100 ms crosses one second, and the swipe screen
        // is then started for a result with the amount passed through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(null, shadowOf(start).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(NfcSwiperAct.class.getName(), next.getComponent().getClassName());
        assertEquals("88.00", next.getStringExtra("amount"));
        assertTrue(start.isFinishing());
    }

    @Test
    public void withoutNfcBothScreensSayUnsupportedAndClose() {
        // enableNfc is not called here, so the feature is off and both activities toast lib_nfc_no
        // and finish during setup.
        String unsupported = RuntimeEnvironment.getApplication().getString(R.string.lib_nfc_no);
        NfcStartAct start = Robolectric.buildActivity(NfcStartAct.class).setup().get();
        assertEquals(unsupported, ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
        NfcSwiperAct swiper = Robolectric.buildActivity(NfcSwiperAct.class).setup().get();
        assertEquals(unsupported, ShadowToast.getTextOfLatestToast());
        assertTrue(swiper.isFinishing());
    }
}
