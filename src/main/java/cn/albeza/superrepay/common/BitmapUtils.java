/*
 * Bitmap helpers that keep decoded image memory down by reading the image bounds first and then
 * decoding with a sample size. They also save a bitmap to the system gallery and rotate one.
 * loadScaledBitmap and decodeSampledFile each make two decode passes over the file, and
 * decodeSampledFile takes its sample size from calculateInSampleSize.
 */
package cn.albeza.superrepay.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 等比压缩
     *
     * @param filePath
     * @param width
     * @return Bitmap
     */
    public static Bitmap loadScaledBitmap(String filePath, int width) {
        // Returns null for an empty path, and also when reading the file throws an IOException,
        // which is swallowed without logging.
        Bitmap result = null;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                BitmapFactory.Options boundsOpts = new BitmapFactory.Options();
                boundsOpts.inJustDecodeBounds = true;
                FileInputStream in = new FileInputStream(file);
                BitmapFactory.decodeStream(in, null, boundsOpts);
                in.close();
                int initw = boundsOpts.outWidth;
                int inith = boundsOpts.outHeight;
                int finalSize = 1;
                // Doubles the sample size for as long as halving both sides still leaves the
                // shorter side at least width. Example: a 4000x3000 file with width 700 checks
                // 1500 and then 750, both at least 700, so the size reaches 4. The next check
                // gives 375, which stops the loop, and the result is about 1000x750.
                while (true) {
                    // 以较短的边为准
                    int minSide = (initw > inith ? inith : initw);
                    minSide = minSide / 2;
                    if (minSide < width){
                        break;
                    }
                    initw /= 2;
                    inith /= 2;
                    finalSize *= 2;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = finalSize;
                opts.inInputShareable = true;
                opts.inPurgeable = true;
                in = new FileInputStream(file);
                result = BitmapFactory.decodeStream(in, null, opts);
                in.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * 图片尺寸优化
     *
     * @param options   BitmapFactory.Options对象（size存放与stream中的数据）
     * @param reqWidth  需要的宽度
     * @param reqHeight 需要的高度
     * @return 采样的倍数
     */
    public static final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A zero requested width or height means no target, so the sample size stays 1.
        if (reqHeight == 0 || reqWidth == 0) {
            return inSampleSize;
        }

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // reqested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static final Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass returns no bitmap but fills outWidth and outHeight, which
        // calculateInSampleSize reads from the same options object.
        BitmapFactory.decodeFile(filePath, options);

        // 使用ARGB_4444解码以减少内存占用
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        // Calculate inSampleSize
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The same options object is reused, so inJustDecodeBounds had to be set back to false
        // first, or this call would again return no pixels.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 将bitmap插入系统图库
     *
     * @param bitmap
     * @return
     */
    public static Uri insertBitmapToMedia(final Context context,Bitmap bitmap) {
        String uriString = MediaStore.Images.Media.insertImage(
                context.getContentResolver(), bitmap, null, null);
        // insertImage gives null when the insert fails, and that null is passed on instead of
        // being parsed.
        return uriString == null ? null : Uri.parse(uriString);
    }

    /**
     * The bitmap turned clockwise by degrees; null stays null.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        // Any multiple of 360, including 0 and -360, returns the very same instance with no copy
        // made.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Otherwise a new filtered bitmap is made; a 90 degree turn of a 400x300 image gives
        // 300x400. The source is not recycled, so the caller still owns both bitmaps.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
