package com.runner.org.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.*;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.main.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.*;

/** J96: the older run map (root MainActivity) in its only host, MainTabActivity; it looks at the fix every 5 s. */
@Config(shadows = {OldRunMapTest.RealTabHost.class, OldRunMapTest.RealTabSpec.class})
public class OldRunMapTest extends SportTestCase {

    /** Robolectric's TabHost keeps tabs apart from the real one and starts no tab content; this runs the real one. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private Activity runMap;

    /**
     * The map's 5 s poll goes quiet, and ends with the screen: a test that leaves the host standing does not end
     * a tab's screen, so it is closed here (else later tests' fixes start its toasts again).
     */
    @After
    public void noFix() {
        ImageLoaderApp.lat = ImageLoaderApp.lon = 0;
        if (runMap != null) ReflectionHelpers.callInstanceMethod(Activity.class, runMap, "performDestroy");
    }

    @Test
    public void recordingDrawsTheLineAndCountsKilometres() throws Exception {
        ImageLoaderApp.lat = ImageLoaderApp.lon = 0;
        Robolectric.buildActivity(MainTabActivity.class).setup();
        final ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        Context c = wait.getContext();
        while (!(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        runMap = (Activity) c; // the first tab's content
        assertEquals("正在获取您在哪~~", shadowOf(wait).getMessage());
        fix(LAT, LON, 10, BDLocation.TypeGpsLocation);
        waitFor(() -> !wait.isShowing());
        assertEquals("Gps信号很弱,弱，弱~~~", ShadowToast.getTextOfLatestToast());
        final BaiduMap map = ((MapView) runMap.findViewById(R.id.bmapView)).getMap();
        assertEquals(16f, map.mapStatus.zoom, 0);
        runMap.findViewById(R.id.btnStart).performClick();
        waitFor(() -> map.overlays.size() == 1);
        fix(LAT + 0.0003, LON + 0.0001, 10, BDLocation.TypeGpsLocation); // 35 m
        waitFor(() -> map.overlays.size() == 2);
        assertEquals(3, ((PolylineOptions) map.overlays.get(1)).points.size());
        assertEquals("0.03", ((TextView) runMap.findViewById(R.id.locValue)).getText().toString());
        fix(LAT + 0.001, LON + 0.0002, 10, BDLocation.TypeGpsLocation); // 78 m on: refused once, then taken and counted once
        waitFor(() -> map.overlays.size() == 4);
        assertEquals(4, ((PolylineOptions) map.overlays.get(3)).points.size());
        assertEquals("0.11", ((TextView) runMap.findViewById(R.id.locValue)).getText().toString());
        runMap.findViewById(R.id.btnStart).performClick();
        assertTrue(map.overlays.isEmpty());
    }

    @Test
    public void stopBeforeTheFirstFixAndComingBackKeepTheMapLocating() {
        ActivityController<com.runner.org.MainActivity> screen = Robolectric.buildActivity(com.runner.org.MainActivity.class).setup();
        runMap = screen.get();
        runMap.findViewById(R.id.btnStart).performClick();
        runMap.findViewById(R.id.btnStart).performClick();
        screen.pause().stop().restart().start().resume(); // the user leaves the app and returns
        assertTrue(((ImageLoaderApp) runMap.getApplication()).mLocationClient.isStarted());
    }

    /** The tab's screen is paused and resumed with its host, and ends with it. */
    @Test
    public void tabScreenFollowsItsHost() throws Exception {
        ActivityController<MainTabActivity> host = Robolectric.buildActivity(MainTabActivity.class).setup();
        runMap = ((LocalActivityManager) ReflectionHelpers.getField(host.get(), "activityManager")).getActivity("page_1");
        host.pause();
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(runMap, "isResumed"));
        host.resume();
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(runMap, "isResumed"));
        host.pause().stop().destroy();
        assertTrue(runMap.isDestroyed());
        runMap = null;
    }
}
