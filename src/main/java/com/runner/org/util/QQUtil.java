/*
 * Shows short toasts for a login flow and offers a dialog-closing hook that does nothing.
 */
package com.runner.org.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * QQ登录回调用的提示
 */
public class QQUtil {

    /** 可在任意线程调用 */
    public static void toastMessage(final Activity activity, final String message) {
        // runOnUiThread runs the toast at once when already on the main thread and posts it
        // otherwise, so callback threads need no Handler.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 关闭QQ登录的进度框：登录界面没有打开进度框，所以没有要关闭的 */
    public static void dismissDialog() {
    }
}
