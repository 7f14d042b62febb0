package com.runner.org.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.runner.org.AppTestCase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Tests that start from the home screen. */
public abstract class HomeTestCase extends AppTestCase {

    protected ActivityController<MainActivity> controller;

    /** Opens home and waits out its two-second loading thread. */
    protected MainActivity home() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        for (int i = 0; i < 100 && home.viewPager == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        return home;
    }
}
