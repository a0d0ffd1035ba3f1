/*
 * Checks that PaySdkDirector, given a new PaySdkImplBuilder, opens the right screen for each
 * payment kind and validates its fields. payment() fills every field but the ksn; setKsn followed
 * by goToNFC or goToSwipe finishes the chain, and the intent's intent_flag tells the two kinds
 * apart.
 */
package com.albeza.v2_pay_library.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.albeza.yfbnfc.ui.NfcSwiperAct;

import com.albeza.v2_pay_library.app.ConnectDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaySdkImplBuilderTest {

    private static PaySdkDirector payment() {
        return PaySdkDirector.getInstance(new PaySdkImplBuilder()).setMerchantNo("M1").setLoginPhone("13800000001")
                .setAmount("10.00").setMemberId("SK987654321").setOrderId("SO1");
    }

    @Test
    public void startsTheScreenOfEachPaymentKind() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty ksn is enough for NFC; it counts as set, unlike a missing one.
        payment().setKsn("").goToNFC(caller);
        Intent nfc = shadowOf(caller).getNextStartedActivity();
        assertEquals(NfcSwiperAct.class.getName(), nfc.getComponent().getClassName());
        assertEquals("nfc_pay", nfc.getStringExtra("intent_flag"));
        // A swipe payment goes to ConnectDeviceActivity with the flag connect_swipe.
        payment().setKsn("KSN001").goToSwipe(caller);
        Intent swipe = shadowOf(caller).getNextStartedActivity();
        assertEquals(ConnectDeviceActivity.class.getName(), swipe.getComponent().getClassName());
        assertEquals("connect_swipe", swipe.getStringExtra("intent_flag"));
    }

    @Test
    public void refusesAMissingFieldAndKeepsNothingFromThePreviousPayment() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        payment().setKsn("KSN001");
        try {
            // a new payment starts empty: the ksn set above does not carry over
            payment().goToNFC(caller);
            // Reaching this line means the missing ksn was not refused.
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("ksn can not be null", e.getMessage());
        }
        try {
            // Only the amount is left out, and the error names it.
            PaySdkDirector.getInstance(new PaySdkImplBuilder()).setMerchantNo("M1").setLoginPhone("13800000001")
                    .setMemberId("SK987654321").setOrderId("SO1").setKsn("").goToSwipe(caller);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("amount can not be null", e.getMessage());
        }
        // Neither refused call started an activity.
        assertNull(shadowOf(caller).getNextStartedActivity());
    }
}
