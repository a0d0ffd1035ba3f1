/*
 * Keeps a map from each inserted image's content URI to a file in the cache directory, with
 * install registering the provider under the "media" authority. insert numbers rows from one and
 * tells Robolectric's resolver to open that row's file whenever the app writes to the row, so file
 * can return what was written. update, delete and getType answer only from the map, and query
 * returns null.
 */
package cn.albeza.superrepay;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's media store (the "media" content provider), which Robolectric does
 * not have: MediaStore.Images.Media.insertImage gets a row whose file this keeps, so a test can
 * read the saved image back.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * The map's size also sets the next row id and file number.
     */
    private final Map<Uri, File> files = new LinkedHashMap<>();

    /** Registers a fresh media store for the test. */
    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** The file of an inserted image, or null. */
    public File file(Uri uri) {
        return files.get(uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Each image's bytes go to its file (through Robolectric's resolver, as the platform's descriptors need JDK internals). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The id is the current count plus one, so the first insert yields the URI ending in /1
        // and a file named media-1.jpg.
        Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
        File file = new File(getContext().getCacheDir(), "media-" + (files.size() + 1) + ".jpg");
        files.put(item, file);
        // The supplier runs each time the resolver opens an output stream on the row, and a new
        // FileOutputStream truncates, so every write starts the file afresh.
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is checked and cannot leave the supplier lambda, so it is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is stored from the values; update only reports one row when the URI was inserted
        // here.
        return files.containsKey(uri) ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return files.remove(uri) != null ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return files.containsKey(uri) ? "image/jpeg" : null;
    }
}
