/*
 * Keeps one process-wide list of open activities. create() returns the same instance on every
 * call. Callers add and remove activities, and finishAllActivity finishes every one still listed
 * and empties the list.
 */
package com.runner.org.util.mine;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity列表（com.runner.org.ActivityCollector 用同一个列表）
 */
public class CcActivityStack {

    /**
     * Adding the same activity twice keeps two entries, and remove drops only the first.
     */
    public final List<Activity> activities = new ArrayList<Activity>();

    private static final CcActivityStack stack = new CcActivityStack();

    public static CcActivityStack create() {
        return stack;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 结束所有Activity */
    public void finishAllActivity() {
        // Loops over a copy so an activity that removes itself while finishing does not break the
        // loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing())
                activity.finish();
        }
        activities.clear();
    }

    /** 退出应用：结束所有界面（服务由调用处停止） */
    public void appExit() {
        finishAllActivity();
    }
}
