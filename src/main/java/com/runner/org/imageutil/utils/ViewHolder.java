/*
 * Wraps one inflated row for CommonAdapter. The constructor stores the holder in the row's tag, so
 * get can return the same holder when the row is recycled. getView caches each findViewById result
 * by id. setImageByUrl decodes a local file at a reduced sample size so the thumbnail stays small
 * in memory.
 */
package com.runner.org.imageutil.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Row holder for CommonAdapter: keeps the row view and the child views already looked up.
 */
public class ViewHolder {
    /** Longest side, in pixels, of a decoded thumbnail. */
    private static final int THUMB_SIZE = 200;

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // The parent supplies layout parameters, but false keeps the row detached, leaving the
        // list to add it.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * A non-null convertView is expected to carry, in its tag, the holder its constructor stored.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        // A null result is stored too, and a null entry fails this check, so a missing id is
        // looked up again on each call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    /**
     * Shows a local picture file, decoded down to a thumbnail. An undecodable file leaves the
     * image as it was.
     */
    public void setImageByUrl(int viewId, String localPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        int sample = 1;
        // The sample doubles while both halved sides stay at least THUMB_SIZE. For a 1600×1200
        // file the sample goes 1, 2, 4, then stops because 1200/8 = 150, giving a 400×300 bitmap.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
        if (bitmap != null) {
            ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        }
    }
}
