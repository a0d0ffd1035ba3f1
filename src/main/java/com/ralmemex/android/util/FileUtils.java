/*
 * Storage helpers; ROOT_PATH is read once, when the class loads.
 */
package com.ralmemex.android.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * Root of the external storage.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Deletes the file, or the directory with its contents. False if something could not be
     * deleted; a missing file counts as deleted.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be listed; the directory's own
            // delete then fails if it still has entries, and false is returned.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored here; a child left behind keeps the directory's
                    // own delete from succeeding, so the failure still shows in the result.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
