package com.runner.org;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in of the device's media store (authority "media"): lists its pictures, which the album screen
 * ImageChooseActivity reads, and takes in as it is the file an app hands the camera (the framework has it
 * scanned, targetSdk < 30).
 */
public class MediaStoreStub extends ContentProvider {
    static final List<String> pictures = new ArrayList<String>();

    /** Registers the media store, holding just these pictures. */
    public static void holding(File... files) {
        pictures.clear();
        for (File f : files) pictures.add(f.getPath());
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
    }

    /** A real JPEG picture of width x height written to f (its folders made). */
    public static File jpeg(File f, int width, int height) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(columns);
        for (String p : pictures) c.addRow(new Object[] { p });
        return c;
    }

    /** scan_file (asked when a camera is handed a file to write): the file is taken in as it is. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle scanned = new Bundle();
        scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return scanned;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String where, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
}
