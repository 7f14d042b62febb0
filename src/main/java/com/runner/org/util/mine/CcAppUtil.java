/*
 * Static device checks. Network state is read through the application context from
 * ImageLoaderApp.getIns(). It also reports the GPS provider's state and display metrics, falling
 * back to that application, and whether a package is installed.
 */
package com.runner.org.util.mine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.runner.org.application.ImageLoaderApp;

public class CcAppUtil {

    /** 当前是否有可用网络 */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ImageLoaderApp.getIns()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A device with no active network gives null here, which reads as unavailable.
        return info != null && info.isConnected();
    }

    /** GPS是否打开 */
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** 屏幕尺寸，context 为 null 时用应用的 */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // With a null context the application's resources are used, so callers without an activity
        // still get the screen size.
        return (context != null ? context : ImageLoaderApp.getIns()).getResources().getDisplayMetrics();
    }

    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details. An unknown package throws
            // NameNotFoundException, which is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
