package com.runner.org.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.*;
import com.runner.org.AppTestCase;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.sport.service.SportService;
import com.runner.org.sport.service.SportService.SportConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import server.State;

/**
 * Run-screen tests: the app's sport classes read the Robolectric clock (robolectric.properties
 * instruments them), which the tests move; GPS is on; each voice clip "plays" 10 ms and its name goes to {@link #clips}; the service the screen
 * starts is created as the system would, its 3 s point cadence shortened to 20 ms of real time.
 */
public abstract class SportTestCase extends AppTestCase {

    protected static final double LAT = 31.2304, LON = 121.4737, STEP = 0.000135; // STEP ~15 m north
    protected final List<String> clips = Collections.synchronizedList(new ArrayList<String>());
    protected ServiceController<SportService> service;
    protected Application app;
    protected State.User me;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        me = signIn("13800138000", "Runner01");
        SportConfig.clearAllValue();
        SportConfig.lat = SportConfig.lon = 0;
        ImageLoaderApp.voiceName = "female";
        gps(true);
        final Map<Long, String> byOffset = new HashMap<Long, String>();
        AssetManager assets = app.getAssets();
        for (String f : assets.list("audio3/female")) {
            String name = f.substring(f.lastIndexOf('/') + 1);
            AssetFileDescriptor fd = assets.openFd("audio3/female/" + name);
            byOffset.put(fd.getStartOffset(), name.replace(".mp3", ""));
            fd.close();
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            clips.add(byOffset.get(offset));
            return "clip" + offset;
        });
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10, 0));
    }

    @After
    public void killService() {
        SportConfig.FLAG = false;
    }

    protected void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Opens the run screen with the given intent and creates the service it starts. */
    protected SportMainActivity open(Intent intent) throws Exception {
        SportMainActivity a = Robolectric.buildActivity(SportMainActivity.class, intent).setup().get();
        service = Robolectric.buildService(SportService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        Field f = SportService.class.getDeclaredField("gpsCount");
        f.setAccessible(true);
        f.setInt(service.get(), 20);
        service.startCommand(0, 1);
        return a;
    }

    /** Opens the run screen, feeds a fix and waits until the map shows it and the screen is idle. */
    protected SportMainActivity openIdle(float radius, int type) throws Exception {
        final SportMainActivity a = open(new Intent());
        fix(LAT, LON, radius, type);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && map(a).mapStatus != null);
        waitFor(() -> back(a));
        return a;
    }

    protected void fix(double lat, double lon, float radius, int type) {
        BDLocation l = new BDLocation();
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setRadius(radius);
        l.setLocType(type);
        LocationClient.deliverToStarted(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock by ms, then feeds a good GPS fix at lat. */
    protected void moveTo(long ms, double lat) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        fix(lat, LON, 10, BDLocation.TypeGpsLocation);
    }

    /** As moveTo, then waits until the service has recorded the point. */
    protected void runTo(long ms, double lat) throws Exception {
        final int n = points() + 1;
        moveTo(ms, lat);
        waitFor(() -> points() == n);
    }

    /** Taps start and waits out the 3-2-1 countdown. */
    protected void start(final SportMainActivity a) throws Exception {
        a.findViewById(R.id.btnStart).performClick();
        waitFor(() -> shown(a, R.id.btnPause));
    }

    /** Runs the main looper (clock still) until the condition holds. */
    protected void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Lets the clips play (10 ms each) until the ones heard begin with the expected ones. */
    protected void hear(String... expected) throws Exception {
        List<String> e = Arrays.asList(expected);
        for (int i = 0; i < 300 && !(clips.size() >= e.size() && clips.subList(0, e.size()).equals(e)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(e, clips.subList(0, Math.min(e.size(), clips.size())));
    }

    protected static int points() {
        return SportConfig.points.size();
    }

    protected static boolean shown(SportMainActivity a, int id) {
        return a.findViewById(id).isShown();
    }

    protected static BaiduMap map(SportMainActivity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    protected static List<PolylineOptions> lines(SportMainActivity a, int color) {
        List<PolylineOptions> l = new ArrayList<PolylineOptions>();
        for (OverlayOptions o : map(a).overlays)
            if (o instanceof PolylineOptions && ((PolylineOptions) o).color == color)
                l.add((PolylineOptions) o);
        return l;
    }

    protected static boolean back(SportMainActivity a) throws Exception {
        Field f = SportMainActivity.class.getDeclaredField("isBack");
        f.setAccessible(true);
        return f.getBoolean(a);
    }
}
