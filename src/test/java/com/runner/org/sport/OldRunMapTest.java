package com.runner.org.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.*;
import com.runner.org.AppTestCase;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.main.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

import java.util.concurrent.Callable;

/** J96: the older run map (root MainActivity) in its only host, MainTabActivity; it looks at the fix every 5 s. */
@Config(shadows = {OldRunMapTest.RealTabHost.class, OldRunMapTest.RealTabSpec.class})
public class OldRunMapTest extends AppTestCase {

    /** Robolectric's TabHost keeps tabs apart from the real one and starts no tab content; this runs the real one. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @After
    public void noFix() {
        ImageLoaderApp.lat = ImageLoaderApp.lon = 0; // the map's 5 s poll goes quiet
    }

    private static void fix(double lat, double lon) {
        BDLocation l = new BDLocation();
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setRadius(10);
        l.setLocType(BDLocation.TypeGpsLocation);
        LocationClient.deliverToStarted(l);
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 700 && !cond.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.call());
    }

    @Test
    public void recordingDrawsTheLineAndCountsKilometres() throws Exception {
        ImageLoaderApp.lat = ImageLoaderApp.lon = 0;
        Robolectric.buildActivity(MainTabActivity.class).setup();
        final ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        Context c = wait.getContext();
        while (!(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        final Activity tabs = (Activity) c; // the first tab's run map
        assertEquals("正在获取您在哪~~", shadowOf(wait).getMessage());
        fix(31.2304, 121.4737);
        waitFor(() -> !wait.isShowing());
        assertEquals("Gps信号很弱,弱，弱~~~", ShadowToast.getTextOfLatestToast());
        final BaiduMap map = ((MapView) tabs.findViewById(R.id.bmapView)).getMap();
        assertEquals(16f, map.mapStatus.zoom, 0);
        tabs.findViewById(R.id.btnStart).performClick();
        waitFor(() -> map.overlays.size() == 1);
        fix(31.2307, 121.4738); // 35 m
        waitFor(() -> map.overlays.size() == 2);
        assertEquals(3, ((PolylineOptions) map.overlays.get(1)).points.size());
        assertEquals("0.03", ((TextView) tabs.findViewById(R.id.locValue)).getText().toString());
        tabs.findViewById(R.id.btnStart).performClick();
        assertTrue(map.overlays.isEmpty());
    }
}
