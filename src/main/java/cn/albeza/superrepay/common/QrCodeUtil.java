/*
 * Renders text into a QR bitmap with ZXing, and stores a bitmap in the media gallery with a toast
 * for the result. The two methods are independent of each other.
 */
package cn.albeza.superrepay.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import cn.albeza.superrepay.oem.daydayrepay.R;

/**
 * Draws QR codes and saves them to the gallery.
 */
public class QrCodeUtil {

    /**
     * A size x size black-on-white QR code of content (UTF-8, one module of quiet zone).
     */
    public static Bitmap createQrCode(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        // The pixel array is sized from the matrix rather than from size, so the bitmap always
        // matches what ZXing produced.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: pixel (x, y) goes to y * width + x, matching the stride of
                // width passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Saves the bitmap to the gallery and tells the user the outcome; a null bitmap is not saved.
     */
    public static void saveImage(Context context, Bitmap bitmap) {
        boolean saved = false;
        if (bitmap != null) {
            try {
                // A null return from the insert counts as failure. Exceptions are caught, so a
                // failed save still ends in the failure toast instead of crashing.
                saved = BitmapUtils.insertBitmapToMedia(context, bitmap) != null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(context, saved ? R.string.qr_save_success : R.string.qr_save_fail, Toast.LENGTH_SHORT).show();
    }
}
