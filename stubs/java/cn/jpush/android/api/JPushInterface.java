// Stand-in for the JPush SDK (no registry serves it; push delivery is an outside service): the calls
// the app makes are accepted and do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void init(Context context) {}

    public static void onResume(Context context) {}

    public static void onPause(Context context) {}
}
