/*
 * Shows short or long toasts through the application context from ImageLoaderApp.getIns(), so
 * callers need no activity.
 */
package com.runner.org.util.mine;

import android.widget.Toast;

import com.runner.org.application.ImageLoaderApp;

/**
 * 用应用的Context弹Toast（在主线程调用）
 */
public class CcViewInject {

    public static void toast(String text) {
        Toast.makeText(ImageLoaderApp.getIns(), text, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(String text) {
        Toast.makeText(ImageLoaderApp.getIns(), text, Toast.LENGTH_LONG).show();
    }
}
