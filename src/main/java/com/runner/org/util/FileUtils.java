/*
 * Static helpers for the app's image folders and files. Both folders sit under a base directory
 * that is resolved once, when the class loads. The helpers save a Bitmap to disk, delete a folder
 * tree, download a URL into a file, and turn a Bitmap into PNG bytes or size-capped JPEG bytes.
 */
package com.runner.org.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.runner.org.application.ImageLoaderApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片文件目录和读写
 */
public class FileUtils {

    /**
     * Computed when the class first loads, so ImageLoaderApp.getIns must already return a context
     * by then.
     */
    private static final String BASE = baseDir();
    /** 上传前压缩的图片（ImageValue.refresh 清空） */
    public static final String SDPATH = BASE + "/temp/";
    /** 拍照、裁剪和下载给用户的图片 */
    public static final String SDPATH_USER = BASE + "/photo/";

    /** 应用的外部文件目录，没有外部存储时用内部文件目录 */
    private static String baseDir() {
        Context context = ImageLoaderApp.getIns();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead. Both directories belong to the app and are removed when
        // it is uninstalled.
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }

    /** 保存图片为 dir/name+ext（ext 为 .png 或 .jpg），返回路径，失败返回"" */
    public static String saveBitmap(Bitmap bitmap, String dir, String name, String ext) {
        if (bitmap == null)
            return "";
        File file = new File(dir, name + ext);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The format follows the extension: .png or .PNG gives PNG, and anything else gives
            // JPEG. PNG is lossless, so quality 100 matters only for JPEG.
            bitmap.compress(ext.toLowerCase().endsWith("png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 删除目录及其中所有文件 */
    public static void deleteDir(String dir) {
        delete(new File(dir));
    }

    private static void delete(File file) {
        // Deletes children before their parent because File.delete fails on a non-empty folder.
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                delete(child);
        }
        file.delete();
    }

    /** 下载网络文件到 dir/fileName，返回其Uri，服务器没有返回200时为null */
    public static Uri getUriByHttpUrl(String url, String dir, String fileName) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(15 * 1000);
        try {
            // Any final status other than 200 returns null and writes no file.
            if (conn.getResponseCode() != 200)
                return null;
            File file = new File(dir, fileName);
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                // Copies in 4 KB chunks until read returns -1. The inner finally closes both
                // streams even if a write fails, and the outer finally always disconnects.
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
            } finally {
                in.close();
                out.close();
            }
            return Uri.fromFile(file);
        } finally {
            conn.disconnect();
        }
    }

    /** PNG字节 */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // With needRecycle the bitmap's memory is freed after compressing, so the caller must not
        // use bmp afterwards.
        if (needRecycle)
            bmp.recycle();
        return out.toByteArray();
    }

    /** JPEG字节，降低质量直到不超过32K（微信缩略图的上限） */
    public static byte[] bmpToByteArray2(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Tries quality 100, 90 and so on down to 10, stopping at the first result of at most 32
        // KB. If even quality 10 is larger, that last result is returned anyway. Example: 40 KB at
        // 100, 35 KB at 90 and 30 KB at 80 stops with the quality-80 bytes.
        do {
            out.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > 32 * 1024 && quality > 0);
        if (needRecycle)
            bmp.recycle();
        return out.toByteArray();
    }
}
