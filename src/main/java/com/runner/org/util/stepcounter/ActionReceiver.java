/*
 * Brings this app back to the front whenever the screen turns on, turns off or is unlocked.
 * onReceive sends each of those three actions to goApp and ignores any other action.
 */
package com.runner.org.util.stepcounter;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
		case Intent.ACTION_SCREEN_ON:// 开屏
			goApp(context);
			break;
		case Intent.ACTION_SCREEN_OFF:// 锁屏

			goApp(context);

			break;
		case Intent.ACTION_USER_PRESENT:// 解锁
			goApp(context);
			break;
		default:
			break;
		}
	}

	public void goApp(Context context) {
		// 先判断打开的应用程序是否在前台运行
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName topActivity = null;

		// Scans up to 100 running tasks; topActivity ends as the last one whose top and base
		// activities both belong to com.runner.org, or null if none does.
		List<ActivityManager.RunningTaskInfo> infos = mActivityManager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo runningTaskInfo : infos) {
			System.out.println("topActivity:"
					+ runningTaskInfo.topActivity.getPackageName()
					+ "  baseActivity:"
					+ runningTaskInfo.baseActivity.getPackageName());
			if (runningTaskInfo.topActivity.getPackageName().equals(
					"com.runner.org")
					&& runningTaskInfo.baseActivity.getPackageName().equals(
							"com.runner.org")) {
				topActivity = runningTaskInfo.topActivity;
			}
		}
		// The three flags restart that activity as the front of its task, reusing the existing
		// instance instead of stacking a new one.
		if (topActivity != null) {
			Intent in = new Intent();
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.setComponent(topActivity);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(in);
		}
	}
}
