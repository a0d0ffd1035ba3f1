package com.albeza.v2_pay_library.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.albeza.superrepay.TestSupport;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.stub.StubData;
import cn.albeza.superrepay.stub.StubServer;
import cn.albeza.superrepay.ui.HomeSecondActivity;
import cn.albeza.superrepay.ui.QuickPay1Act;
import cn.albeza.yfbnfc.CardStandIn;
import cn.albeza.yfbnfc.CardStandIn.UnionPayCard;
import cn.albeza.yfbnfc.ui.NfcSwiperAct;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.utils.PreferenceUtils;
import com.albeza.v2_pay_library.view.ElectronWriteNameView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.HashMap;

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

/** Collection with pay_tag "5": the SDK reads a card over NFC, the holder signs, enters the PIN, and the trade is made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CardStandIn.CardIsoDep.class)
public class NfcPaymentTest {
    static final String PHONE = "13800000001";
    private StubServer server;
    private StubData.User user;
    /**
     * Set by collect() or by the test itself; tests assert it is not finishing after the SDK has
     * closed.
     */
    private QuickPay1Act quickPay;

    @Before
    public void setUp() {
        server = TestSupport.server();
        user = server.addUser(PHONE, "张三", "110101199001011234");
        // The host app reads its signed-in user from UserInfo storage, so the phone and merchant
        // number are saved before login.
        UserInfo.getInstance().setMobile(PHONE);
        UserInfo.getInstance().setMerchantNoCore(user.merchantNoCore);
        UserInfo.getInstance().saveToStorage();
        // Must be on before collect(), because the tap intent is delivered to the NFC screen.
        CardStandIn.enableNfc();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the SDK's preferences object outlives one test's application
        ReflectionHelpers.setStaticField(PreferenceUtils.class, "instance", null);
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        // The card is static state; clearing it stops a later test's tap from finding this test's
        // card.
        CardStandIn.present = null;
    }

    @Test
    public void nfcPaymentEndsInTradeAndSuccessShownByCollection() {
        server.addCreditCard(PHONE, "6225880012345678", "05", "25");
        UnionPayCard card = new UnionPayCard("6225880012345678", "2812");
        // The amount is keyed as 100; the result screen and the trade show it as 100.00.
        NfcSwiperAct swiper = collect("100");
        // The card must be present before the tap intent, because the screen reads it in
        // onNewIntent.
        CardStandIn.present = card;
        swiper.onNewIntent(CardStandIn.tapIntent());
        // A card already on the server skips holder verification and goes straight to signing.
        PayStep3Activity sign = TestSupport.next(swiper, PayStep3Activity.class);
        assertTrue(swiper.isFinishing());
        PayStep4Activity pin = signAndConfirm(sign);
        ((EditText) pin.findViewById(R.id.et_card_pwd)).setText("12345");
        pin.findViewById(R.id.btn_pay).performClick();
        idle();
        assertEquals(pin.getString(R.string.v2pay_pwd_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) pin.findViewById(R.id.et_card_pwd)).setText("123456");
        pin.findViewById(R.id.btn_pay).performClick();

        PayStep5Activity result = TestSupport.next(pin, PayStep5Activity.class);
        assertEquals("100.00", text(result, R.id.tv_amount));
        // For this 16-digit number, the first 6 and last 4 digits are shown and the middle 6 are
        // masked.
        assertEquals("622588******5678", text(result, R.id.tv_card_no));
        StubData.Trade trade = server.data().trades.get(0);
        assertEquals(trade.orderId, text(result, R.id.tv_order_no));
        assertEquals("6225880012345678", trade.cardNo);
        assertEquals("100.00", trade.amount.toPlainString());
        // The trade's orderNo links it to the shop order that the collection created.
        assertEquals(server.data().shopOrders.get(0).orderId, trade.orderNo);
        assertEquals("NFC", trade.device);
        // The chip data must begin with the fixed prefix followed by the card's last cryptogram,
        // which ties it to this tap.
        assertTrue(trade.icMsg.startsWith("9F2608" + card.lastCryptogram));
        // The signature image is named after the trade's orderId.
        assertEquals(trade.orderId + ".png", trade.signatureName);

        result.findViewById(R.id.btn_finish).performClick();
        idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        // Only the SDK screens close; the collection screen stays open.
        assertFalse(quickPay.isFinishing());
    }

    @Test
    public void cardToVerifyGoesThroughHolderCheck() throws Exception {
        // A 1024-bit RSA pair made for this test. Its public half replaces the app's key and the
        // stub server holds the private half, so both ends use one pair. The finally block
        // restores the real key even when an assertion fails.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair keys = gen.generateKeyPair();
        String realKey = CustomApplication.publicKey;
        CustomApplication.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        server.data().sdkKey = keys.getPrivate();
        try {
            NfcSwiperAct swiper = collect("50");
            // This card number was never added to the server, so a dialog offers verification
            // instead of signing.
            CardStandIn.present = new UnionPayCard("6222020012345678", "2812");
            swiper.onNewIntent(CardStandIn.tapIntent());
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            click(ShadowDialog.getLatestDialog(), "进行认证");
            PayStep2Activity verify = TestSupport.next(swiper, PayStep2Activity.class);
            // The first 4 and last 4 digits are shown; the middle 8 of the 16 are masked.
            assertEquals("6222********5678", text(verify.findViewById(R.id.lrt_card_no), R.id.tv_right));

            input(verify, R.id.lrt_name, "李四");
            input(verify, R.id.lrt_id_card_no, "110101199003071234");
            input(verify, R.id.lrt_phone, "13900000002");
            verify.findViewById(R.id.btn_get_sms_code).performClick();
            TestSupport.waitFor(() -> server.lastSmsCode("13900000002") != null);
            String code = server.lastSmsCode("13900000002");
            ((EditText) verify.findViewById(R.id.et_sms_code)).setText(code.equals("000000") ? "111111" : "000000");
            // The request count before the attempt, compared afterwards to show that the refusal
            // happens in the app.
            int sent = server.requests().size();
            verify.findViewById(R.id.btn_start_testing).performClick();
            idle();
            // The ID number ending in 4 is refused without a request; the same number ending in 3
            // passes the local check below.
            assertEquals("请输入正确身份证号", ShadowToast.getTextOfLatestToast());
            assertEquals(sent, server.requests().size());

            input(verify, R.id.lrt_id_card_no, "110101199003071233");
            verify.findViewById(R.id.btn_start_testing).performClick();
            // The server's refusal of the wrong code appears in a dialog, which is found by its
            // text.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                    && TestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "验证码错误") != null);
            click(ShadowDialog.getLatestDialog(), "确定");
            // The failed attempt must not mark the card as verified.
            assertFalse(user.verifiedCards.contains("6222020012345678"));

            ((EditText) verify.findViewById(R.id.et_sms_code)).setText(code);
            verify.findViewById(R.id.btn_start_testing).performClick();
            TestSupport.waitFor(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
            // The move to signing is scheduled after the success toast; two seconds of main-looper
            // time lets it run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            PayStep3Activity sign = TestSupport.next(verify, PayStep3Activity.class);
            assertTrue(user.verifiedCards.contains("6222020012345678"));
            signAndConfirm(sign);
        } finally {
            CustomApplication.publicKey = realKey;
        }
    }

    @Test
    public void aRefusedBillNumberIsShownAndTheSignatureCanBeConfirmedAgain() {
        server.addCreditCard(PHONE, "6225880012345678", "05", "25");
        NfcSwiperAct swiper = collect("100");
        CardStandIn.present = new UnionPayCard("6225880012345678", "2812");
        swiper.onNewIntent(CardStandIn.tapIntent());
        PayStep3Activity sign = TestSupport.next(swiper, PayStep3Activity.class);
        // the merchant is closed while the holder signs
        server.data().users.remove(PHONE);
        // Signing works locally, but the request on confirm fails because the user is gone, and
        // the server's message shows as a toast.
        sign(sign);
        TestSupport.waitFor(() -> "商户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Confirm is clickable again after the failure, so the holder can confirm the signature a
        // second time.
        assertTrue(sign.findViewById(R.id.btn_next).isClickable());
    }

    @Test
    public void aSignaturePadFromALayoutTakesStrokes() {
        // Built from an attribute set, as a layout would inflate it, rather than taken from the
        // signing screen.
        ElectronWriteNameView pad = new ElectronWriteNameView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        strokes(pad);
        // Drawing onto a 320 by 200 bitmap runs the pad's draw path over the strokes it took.
        pad.draw(new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888)));
        assertTrue(pad.hasEnoughStrokes());
    }

    @Test
    public void leavingThePinScreenClosesTheSdkAndReportsTheCancel() {
        // The collection screen is built directly with pay_tag 5, so the PIN screen can be started
        // on its own.
        Intent collection = new Intent(RuntimeEnvironment.getApplication(), QuickPay1Act.class).putExtra("pay_tag", "5");
        quickPay = Robolectric.buildActivity(QuickPay1Act.class, collection).setup().get();
        HashMap<String, String> card = new HashMap<>();
        card.put("cardNo", "6225880012345678");
        // Only the extras the PIN screen reads here: the amount and a card map holding cardNo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayStep4Activity.class)
                .putExtra("amount", "10.00").putExtra("cardinfo", card);
        PayStep4Activity pin = Robolectric.buildActivity(PayStep4Activity.class, intent).setup().get();
        // the title bar starts below the tinted status bar
        int[] at = new int[2];
        pin.findViewById(R.id.lib_titlebar).getLocationInWindow(at);
        // A y above 0 shows that the status bar pushed the title bar down.
        assertTrue(at[1] > 0);
        ((ViewGroup) pin.findViewById(R.id.lib_titlebar)).getChildAt(0).performClick();
        idle();
        // Leaving is reported as a failure toast, and the collection screen stays open.
        assertEquals("支付失败 : 用户取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isFinishing());
        assertFalse(quickPay.isFinishing());
    }

    /** After login, 我的 → NFC收款, types the amount and collects: the SDK's NFC screen. */
    private NfcSwiperAct collect(String amount) {
        // Logs in through TestSupport and opens NFC collection from the Me tab, found by its
        // string.
        HomeSecondActivity home = TestSupport.login(PHONE).get();
        TestSupport.openFromMe(home, cn.albeza.superrepay.oem.daydayrepay.R.string.shop_nfc_pay);
        quickPay = TestSupport.next(home, QuickPay1Act.class);
        View pad = quickPay.findViewById(cn.albeza.superrepay.oem.daydayrepay.R.id.num_pad);
        // Each character of the amount presses the pad key with that text, so the amount may only
        // contain characters the pad shows.
        for (char c : amount.toCharArray()) {
            TestSupport.withText(pad, String.valueOf(c)).performClick();
        }
        TestSupport.withText(pad, quickPay.getString(cn.albeza.superrepay.oem.daydayrepay.R.string.numpad_pay)).performClick();
        return TestSupport.next(quickPay, NfcSwiperAct.class);
    }

    /**
     * The signing hint (first signature), three strokes on the pad, then confirm: the PIN screen
     * for a reader without a PIN pad.
     */
    private PayStep4Activity signAndConfirm(PayStep3Activity sign) {
        sign(sign);
        // Confirming the signature leads to the PIN screen on this path, and the signing screen
        // finishes on the way.
        PayStep4Activity pin = TestSupport.next(sign, PayStep4Activity.class);
        assertTrue(sign.isFinishing());
        return pin;
    }

    /** The signing hint (first signature), three strokes on the pad, then confirm. */
    private static void sign(PayStep3Activity sign) {
        SignHintActivity hint = TestSupport.next(sign, SignHintActivity.class);
        // Dismissing the hint leaves the pad in front.
        hint.findViewById(R.id.btn_know).performClick();
        assertTrue(hint.isFinishing());
        // The pad is the first child of writeLayout.
        strokes(((ViewGroup) sign.findViewById(R.id.writeLayout)).getChildAt(0));
        sign.findViewById(R.id.btn_next).performClick();
    }

    /**
     * Three strokes at y = 40, 90 and 140, each of 16 events: a down at x = 20, fourteen moves
     * from 40 to 300 rising by x / 10, and an up at (300, y + 30).
     */
    private static void strokes(View pad) {
        for (int stroke = 0; stroke < 3; stroke++) {
            float y = 40 + 50 * stroke;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
            for (int x = 40; x <= 300; x += 20) {
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + x / 10, 0));
            }
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, y + 30, 0));
        }
    }

    /**
     * Runs everything posted to the main looper, such as toasts and activity starts caused by
     * clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * For compound rows such as the card-number row, the text view is looked up inside that row.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each labelled row holds its own et_input, so the field is looked up inside the row's view.
     */
    private static void input(Activity activity, int labelEditId, String value) {
        ((EditText) activity.findViewById(labelEditId).findViewById(R.id.et_input)).setText(value);
    }

    private static void click(Dialog dialog, String label) {
        View button = TestSupport.withText(dialog.getWindow().getDecorView(), label);
        // Fails with the label as its message when no view in the dialog has that text.
        assertNotNull(label, button);
        button.performClick();
        // Idles so the next step sees the click's effects.
        idle();
    }
}
