/*
 * File helpers whose paths all start at SD_CARD_PATH. Directory arguments are joined to it as
 * plain text, so they need a leading slash. saveBitmap2SDWithCapacity shrinks a bitmap until its
 * PNG fits, then writes it.
 */
package com.albeza.v2_pay_library.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files under the external storage root. Directory arguments are relative to SD_CARD_PATH, e.g.
 * "/SfastBox/".
 */
public class ABFileUtil {

    /**
     * Read once when the class loads. It is not final, so it can be reassigned.
     */
    public static String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static boolean isFileExist(String dir) {
        return new File(SD_CARD_PATH + dir).exists();
    }

    public static File creatSDDir(String dir) {
        File file = new File(SD_CARD_PATH + dir);
        // The result of mkdirs is ignored. The File is returned whether or not the directory
        // exists.
        file.mkdirs();
        return file;
    }

    /**
     * Writes the bitmap as PNG to SD_CARD_PATH + dir + fileName. While the PNG is larger than
     * maxKB kilobytes the bitmap is scaled down to 80% and encoded again. A null bitmap writes
     * nothing and returns false.
     */
    public static boolean saveBitmap2SDWithCapacity(String dir, String fileName, Bitmap bitmap, int maxKB) {
        if (bitmap == null) {
            return false;
        }
        Bitmap current = bitmap;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless and the quality argument does not apply to it, so only scaling makes the
        // file smaller.
        current.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // Example: a 1000x500 PNG over the limit becomes 800x400, then 640x320, and so on. The
        // loop also stops once either side reaches 1 pixel, so a maxKB of 0 ends there.
        while (bytes.size() > maxKB * 1024 && current.getWidth() > 1 && current.getHeight() > 1) {
            current = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() * 4 / 5),
                    Math.max(1, current.getHeight() * 4 / 5), true);
            bytes.reset();
            current.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        }
        File dirFile = creatSDDir(dir);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dirFile, fileName));
            // Writes the bytes of the last encode, so the file matches the size checked in the
            // loop.
            bytes.writeTo(out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
