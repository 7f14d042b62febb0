/*
 * Keeps the app-wide picture selection in static lists: a committed list and a working copy used
 * while a picker is open. initChoose copies the committed paths into the working list and sets the
 * limit MAX; the caller then edits the working list, and addChoose commits it while cancelChoose
 * discards it. refresh resets everything, recycling cached bitmaps and deleting the saved picture
 * folder. revitionImageSize loads a file scaled down by a power of two.
 */
package com.runner.org.imageutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.runner.org.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImageValue {
    /**
     * 选中的图片路径
     */
    public static List<String> mSelectedImage = new LinkedList<String>();

    public static List<String> mSelectedImageNew = new LinkedList<String>();
    public static List<Bitmap> bitmapList = new ArrayList<>();

    public static int MAX =0;

    public static void refresh(){
        mSelectedImage.clear();
        mSelectedImageNew.clear();
        // Bitmaps are recycled before the list is cleared, so none of them may be drawn after
        // refresh.
        for(int i=0;i<bitmapList.size();i++) bitmapList.get(i).recycle();
        bitmapList.clear();
        FileUtils.deleteDir(FileUtils.SDPATH);//清空存储的图片
        MAX = 0;
    }

    public static void initChoose(int max){
        mSelectedImageNew.clear();
        mSelectedImageNew.addAll(mSelectedImage);
        MAX = max;
    }

    public static void addChoose(){
        mSelectedImage.clear();
        mSelectedImage.addAll(mSelectedImageNew);
        mSelectedImageNew.clear();
    }

    public static void cancelChoose(){
        mSelectedImageNew.clear();
    }

    public static Bitmap revitionImageSize(String path) throws IOException {
        BufferedInputStream in = new BufferedInputStream(
                new FileInputStream(new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只获取图片大小的参数
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        Bitmap bitmap = null;
        while (true) {
            // Picks the smallest i for which both sides are at most 1000 after shifting by i; for
            // example, 3000x2000 fails at i=0 and at i=1 (1500 wide) and passes at i=2 (750x500),
            // giving inSampleSize 4.
            if ((options.outWidth >> i <= 1000)
                    && (options.outHeight >> i <= 1000)) {
                in = new BufferedInputStream(
                        new FileInputStream(new File(path)));
                options.inSampleSize = (int) Math.pow(2.0D, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                break;
            }
            i += 1;
        }
        return bitmap;
    }
}
