/*
 * Static helpers over the Activity list that CcActivityStack also holds, so removing here removes
 * there too. Finishing everything goes through the stack, and finishing by name walks the list and
 * matches class names.
 */
package com.runner.org;

import android.app.Activity;

import com.runner.org.util.mine.CcActivityStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 打开的Activity（与 CcActivityStack 是同一个列表）
 */
public class ActivityCollector {

    public static final List<Activity> activities = CcActivityStack.create().activities;

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        CcActivityStack.create().finishAllActivity();
    }

    /** 结束并移除这些类名的Activity */
    public static void removeAndFinishActivity(String[] classNames) {
        List<String> names = Arrays.asList(classNames);
        // Loop over a copy, because removing from the shared list while looping over it directly
        // would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // getName gives the fully qualified name, so each entry must be given in full, e.g.
            // "com.runner.org.WebActivity".
            if (names.contains(activity.getClass().getName())) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
