/*
 * Checks that QRCodeAct draws a scannable collection QR code and saves the same image to the media
 * store on a long press. decode reads a bitmap's pixels and runs ZXing on them, so the test
 * compares the encoded text rather than pixels. Native graphics mode is what gives the bitmaps
 * real pixels to decode.
 */
package cn.albeza.superrepay.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import cn.albeza.superrepay.MediaStoreStandIn;
import cn.albeza.superrepay.common.UserInfo;
import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, job 3: QRCodeAct shows the collection QR code and saves it on a long press. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeActTest {

    /**
     * Copies the ARGB pixels row by row into one array, binarizes them and returns the code's
     * text. ZXing throws if no code is found, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void showsCollectionCodeForGatherCodeAndSavesItOnLongPress() throws Exception {
        // Installed before the activity starts, so the long-press save writes into files that the
        // test can read back.
        MediaStoreStandIn media = MediaStoreStandIn.install();
        UserInfo user = UserInfo.getInstance();
        user.setUserName("张三");
        user.setMerchantNameCore("张三便利店");
        user.saveToStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeAct.class);
        intent.putExtra("gather_code", "G1001");
        intent.putExtra("settlement", "2");
        intent.putExtra("ip", "pay.example");
        QRCodeAct qr = Robolectric.buildActivity(QRCodeAct.class, intent).setup().get();

        assertEquals("张三便利店", qr.tvMerchantName.getText().toString());
        // The URL carries the gather code, this device's JPush registration ID and the user name
        // percent-encoded as UTF-8, while the label shows the merchant name.
        String expected = "http://pay.example/gather/gatherProcess?&android_registerID=" + JPushInterface.getRegistrationID(qr)
                + "&settleMent=1&gatherCode=G1001&merchantName=%E5%BC%A0%E4%B8%89&appNo=1";
        assertEquals(expected, decode(((BitmapDrawable) qr.ivQrCode.getDrawable()).getBitmap()));

        // The long press saves the image; idling lets the save finish and its toast appear.
        qr.ivQrCode.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(qr.getString(R.string.qr_save_success), ShadowToast.getTextOfLatestToast());
        // The first inserted image gets id 1 under the external images URI. Its saved bytes must
        // decode to the same URL.
        byte[] saved = Files.readAllBytes(media.file(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")).toPath());
        assertEquals(expected, decode(BitmapFactory.decodeByteArray(saved, 0, saved.length)));
    }
}
