package com.runner.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.runner.org.main.MainActivity;
import com.runner.org.userinfo.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start: the launcher's routing, and every screen of the manifest starting with its layout. */
public class StartTest extends AppTestCase {

    private Intent launch() {
        Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertTrue(load.isFinishing());
        return shadowOf(load).getNextStartedActivity();
    }

    @Test
    public void launcherOpensLoginForNewUserAndHomeAfterLogin() {
        assertEquals(UserLoginActivity.class.getName(), launch().getComponent().getClassName());
        signIn("13800138000", "Runner01");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void everyScreenStartsAndShowsItsLayout() throws Exception {
        signIn("13800138000", "Runner01");
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.runner.org", PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            try {
                Intent intent = new Intent().setClassName("com.runner.org", info.name);
                Activity activity = Robolectric.buildActivity(
                        Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content.getChildCount() == 0 && !activity.isFinishing())
                    failed.add(info.name + ": no layout");
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
