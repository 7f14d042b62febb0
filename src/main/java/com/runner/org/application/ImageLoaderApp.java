/*
 * Sets up the app-wide services when the process starts: push, the WeChat API, and a location
 * listener that writes the latest fix into static fields other screens read. It also loads network
 * images. display puts the cached or default image on the view, downloads on the thread pool, and
 * posts the result back to the main thread. Each view's latest URL is recorded so a late download
 * can't overwrite a newer request. getIns returns null until onCreate has run. A default image set
 * through getIns(int) stays on the shared instance for later calls.
 */
package com.runner.org.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.runner.org.util.mine.CcStreamUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用：定位结果、微信api、线程池和网络图片加载
 */
public class ImageLoaderApp extends Application {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /** 最近一次有效定位 */
    public static double lat;
    public static double lon;
    /** 定位精度（米） */
    public static float re;
    /** 1 定位成功，0 定位失败 */
    public static int statu;
    /** 语音播报的声音，首页会按设置改写 */
    public static String voiceName = "female";
    public static IWXAPI wxApi;

    /**
     * A cached pool starts a new thread whenever every existing one is busy, so concurrent
     * downloads each get a thread.
     */
    public ExecutorService executorService = Executors.newCachedThreadPool();
    public LocationClient mLocationClient;

    private static ImageLoaderApp ins;
    /** getIns(int) 给的默认图，下一次 display 用 */
    private int defaultRes;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** 每个ImageView最后要显示的url，避免列表复用时显示错图 */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    /**
     * The limit is an eighth of the heap in bytes, because sizeOf counts each bitmap's bytes
     * instead of one per entry. For example, a 256 MB heap gives a 32 MB cache.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ins = this;
        JPushInterface.init(this);
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        wxApi.registerApp(WX_APP_ID);
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                int type = location.getLocType();
                // Only these three result types count as a fix. Any other type sets statu to 0 but
                // leaves lat, lon and re at the last good values.
                if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                        || type == BDLocation.TypeOffLineLocation) {
                    statu = 1;
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                    re = location.getRadius();
                } else {
                    statu = 0;
                }
            }
        });
    }

    public static ImageLoaderApp getIns() {
        return ins;
    }

    /** defaultRes: 加载中和加载失败时显示的图（0 为空） */
    public static ImageLoaderApp getIns(int defaultRes) {
        // This is stored on the single shared instance, so later plain getIns() calls keep using
        // it until it is set again.
        ins.defaultRes = defaultRes;
        return ins;
    }

    /**
     * 显示网络图片，先显示默认图，线程池下载后在主线程设置（第三个参数调用处都是0，不使用）
     */
    public void display(final String url, final ImageView imageView, int type) {
        // Record the newest URL before anything else, so a slower download for an earlier URL is
        // ignored when it finishes. The weak map drops a view once it is collected.
        pending.put(imageView, url);
        // LruCache throws on a null key, so a null URL skips the lookup.
        Bitmap bitmap = url == null ? null : cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Setting the default or clearing the view stops a reused list row from showing the image
        // it had before.
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        } else {
            imageView.setImageDrawable(null);
        }
        // A null or empty URL ends here with only the default image shown.
        if (url == null || url.length() == 0)
            return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = loadBitmap(url);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download leaves the default image in place.
                        if (loaded == null)
                            return;
                        // The bitmap is cached even if the view has moved on, so the next display
                        // of this URL needs no download.
                        cache.put(url, loaded);
                        if (url.equals(pending.get(imageView)))
                            imageView.setImageBitmap(loaded);
                    }
                });
            }
        });
    }

    private Bitmap loadBitmap(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            // Only HTTP connections have their status checked, and any code other than 200 counts
            // as a failure.
            if (conn instanceof HttpURLConnection
                    && ((HttpURLConnection) conn).getResponseCode() != 200)
                return null;
            byte[] data = CcStreamUtil.stream2bytes(conn.getInputStream());
            // 大图按2的幂缩小，最长边不超过1280
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            opt.inSampleSize = 1;
            // Example: 3000x2000 gives 3000 > 1280, so 2, then 1500 > 1280, so 4, then 750 stops
            // it, and the image decodes at about 750x500. Data that isn't an image leaves the size
            // at -1, the loop doesn't run, and the final decode returns null.
            while (Math.max(opt.outWidth, opt.outHeight) / opt.inSampleSize > 1280)
                opt.inSampleSize *= 2;
            opt.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 读取本地图片资源（不按屏幕密度缩放） */
    public Bitmap readBitMap(Context context, int resId) {
        // The stream is closed in finally, even when decoding throws.
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
