/*
 * Serves a fixed set of bitmaps through a content provider under the media authority. install
 * registers the provider, records how many images there are, and ties each id's URI to a fresh
 * stream of that image's PNG bytes. query lists the ids 1 through that count whatever the
 * arguments, and getType reports PNG for any URI.
 */
package com.torveria.lzclib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The device's media store in the tests: the images given, ids 1, 2, ..., read back as PNGs. */
public class TestMediaStore extends ContentProvider {
    /**
     * Static, so the provider instance that Robolectric creates sees the count that install set;
     * each later install replaces it.
     */
    private static int count;

    public static void install(Bitmap... images) {
        count = images.length;
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
        for (int i = 0; i < images.length; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Compressed once here; the supplier below opens a new stream over the same bytes on
            // every call, so one image can be read more than once.
            images[i].compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    uri(i + 1), () -> new ByteArrayInputStream(png.toByteArray()));
        }
    }

    public static Uri uri(long id) {
        return Uri.parse("content://media/external/images/media/" + id);
    }

    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[]{"_id"});
        for (long id = 1; id <= count; id++) {
            c.addRow(new Object[]{id});
        }
        return c;
    }

    public String getType(Uri uri) {
        return "image/png";
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int delete(Uri uri, String s, String[] a) {
        return 0;
    }

    public int update(Uri uri, ContentValues v, String s, String[] a) {
        return 0;
    }
}
