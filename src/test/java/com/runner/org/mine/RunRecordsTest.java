/*
 * Tests the run diary and a run's detail pages against runs seeded in the test server state, each
 * carrying a small track stored as Gson JSON. The diary is a list whose position 0 is a web header
 * holding the week page number; the rows after it are runs. Arrows step through the weeks, and a
 * row opens a four-tab detail screen. The detail tests inspect the map's overlay options, the URLs
 * its web tabs load, and the share path that renders a picture and posts it into the user's
 * circle.
 */
package com.runner.org.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.google.gson.Gson;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.Sport;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.main.HomeTestCase;
import com.runner.org.sport.SportDBManager;
import com.runner.org.sport.SportModel;
import com.runner.org.topic.PostCreateActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

import server.Server;
import server.State;

/** The run diary and a run's pages (J33-J40). */
public class RunRecordsTest extends HomeTestCase {

    static final double LAT = 31.2304, LON = 121.4737;
    /**
     * Id of the user signed in before each test. Runs and memberships are seeded for this user.
     */
    long me;

    @Before
    public void user() throws Exception {
        me = signIn("13800138000", "Runner01").id;
    }

    /** A run of 1.4 km stored on the server: paused at 1.2 km, a grey stretch, then on to the end. */
    private State.Run run(long start) {
        // Each point holds a latitude offset, the distance so far in metres, and a pause flag.
        // 0.0054 degrees per 600 m keeps the spacing even. The third point has pause flag 1 at
        // 1200 m, and the fourth resumes at the same distance.
        double[][] pts = {{0, 0, 0}, {0.0054, 600, 0}, {0.0108, 1200, 1}, {0.0126, 1200, 0}, {0.0144, 1400, 100}};
        List<SportModel> record = new ArrayList<SportModel>();
        for (double[] p : pts) {
            SportModel m = new SportModel();
            m.sportCode = start;
            m.lat = LAT + p[0];
            m.lon = LON;
            m.sumLoc = p[1];
            m.isPause = (int) p[2];
            record.add(m);
        }
        State.Run r = new State.Run();
        r.userId = me;
        r.start = start;
        // 600000 ms (10 minutes) and 1400 m match the 00:10:00 and 1.40 that detail() puts in its
        // Sport.
        r.runTime = 600000;
        r.distance = 1400;
        r.record = new Gson().toJson(record);
        synchronized (state) {
            // seq gives the run its id while the state lock is held.
            state.runs.put(r.id = state.seq("run"), r);
        }
        return r;
    }

    private Activity diary() throws Exception {
        return open(MineSportRecord.class, new Intent());
    }

    /**
     * Asks the adapter for a new view of the position, so a row can be read without the list
     * laying it out.
     */
    private static View row(Activity diary, int position) {
        ListView list = (ListView) diary.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    private static String header(Activity diary) {
        ListView list = (ListView) diary.findViewById(R.id.listView);
        // Position 0 is a WebView, and its last loaded URL carries the week page number.
        return shadowOf((WebView) list.getAdapter().getView(0, null, list)).getLastLoadedUrl();
    }

    private static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * Builds the Sport extra a diary row would pass, with the run's id and start time as strings.
     */
    private Activity detail(State.Run r) throws Exception {
        Sport sport = new Sport();
        sport.setSportId(String.valueOf(r.id));
        sport.setSportCode(String.valueOf(r.start));
        sport.setRunTime("00:10:00");
        sport.setDistance("1.40");
        return open(MineSportInfoPagerActivity.class, new Intent().putExtra("sport", sport));
    }

    @Test
    public void diaryOpensFromMineTabWithThisWeeksRuns() throws Exception {
        State.Run r = run(System.currentTimeMillis() - 60000);
        // A run 7 days back falls in the previous week, so this week's page lists only the recent
        // run.
        run(System.currentTimeMillis() - 7 * 86400000L);
        Activity home = home();
        home.findViewById(R.id.mine_note).performClick();
        Activity diary = open(MineSportRecord.class, shadowOf(home).getNextStartedActivity());
        ListAdapter rows = ((ListView) diary.findViewById(R.id.listView)).getAdapter();
        // Two rows: the header at 0 and the recent run at 1.
        assertEquals(2, rows.getCount());
        assertEquals(String.valueOf(r.id), text(row(diary, 1), R.id.id));
        assertEquals("1.40 Km", text(row(diary, 1), R.id.distance));
        assertEquals("http://www.runner.example:8080/app/show/sport.action?userId=" + me + "&pageNo=0", header(diary));
    }

    @Test
    public void diaryPagesBackThroughWeeksButNotPastThisWeek() throws Exception {
        Activity diary = diary();
        // This run is seeded after the diary opened, so only pages loaded from now on can show it.
        State.Run old = run(System.currentTimeMillis() - 7 * 86400000L);
        // Left goes one week back, to pageNo=1, where the older run is the first run row.
        diary.findViewById(R.id.point_left).performClick();
        settle();
        assertEquals(String.valueOf(old.id), text(row(diary, 1), R.id.id));
        assertTrue(header(diary).endsWith("&pageNo=1"));
        diary.findViewById(R.id.point_right).performClick();
        settle();
        // A second press to the right stays on pageNo=0 and does not move past this week.
        diary.findViewById(R.id.point_right).performClick();
        settle();
        assertTrue(header(diary).endsWith("&pageNo=0"));
        // This week has no run, so only the header row remains.
        assertEquals(1, ((ListView) diary.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** A page that fails to load keeps the rows shown, and a row still opens its run. */
    @Test
    public void failedPageKeepsItsRowsOpen() throws Exception {
        State.Run r = run(System.currentTimeMillis() - 60000);
        Activity diary = diary();
        // With the server stopped, the earlier week fails to load.
        Server.stop();
        diary.findViewById(R.id.point_left).performClick();
        settle();
        ((ListView) diary.findViewById(R.id.listView)).performItemClick(row(diary, 1), 1, 1);
        assertEquals(String.valueOf(r.id), ((Sport) shadowOf(diary).getNextStartedActivity().getSerializableExtra("sport")).getSportId());
    }

    @Test
    public void diaryPageIsShared() throws Exception {
        Activity diary = diary();
        diary.findViewById(R.id.title_right_image).performClick();
        settle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void diaryRowOpensTheRunsFourTabsWithShareOnTheTrackOnly() throws Exception {
        Activity diary = diary();
        State.Run r = run(System.currentTimeMillis() - 60000);
        // Pressing right on this week reloads it, which brings in the run seeded after the diary
        // opened.
        diary.findViewById(R.id.point_right).performClick();
        settle();
        ListView list = (ListView) diary.findViewById(R.id.listView);
        list.performItemClick(row(diary, 1), 1, 1);
        Activity detail = open(MineSportInfoPagerActivity.class, shadowOf(diary).getNextStartedActivity());
        assertEquals(String.valueOf(r.id), ((Sport) detail.getIntent().getSerializableExtra("sport")).getSportId());
        assertEquals("轨迹", text(detail, R.id.tab_1));
        assertTrue(detail.findViewById(R.id.title_right_image).isShown());
        detail.findViewById(R.id.tab_3).performClick();
        settle();
        // The share icon hides on the third tab.
        assertFalse(detail.findViewById(R.id.title_right_image).isShown());
    }

    /**
     * Keeps overlays of the given type. A nonzero color also keeps only polylines of that color
     * and casts to PolylineOptions, so markers must be asked for with 0.
     */
    private List<OverlayOptions> overlays(Activity a, Class<?> type, int color) {
        List<OverlayOptions> l = new ArrayList<OverlayOptions>();
        for (OverlayOptions o : map(a).overlays)
            if (type.isInstance(o) && (color == 0 || ((PolylineOptions) o).color == color))
                l.add(o);
        return l;
    }

    @Test
    public void trackTabShowsTheSummaryAndDrawsTheStoredTrack() throws Exception {
        Activity a = detail(run(System.currentTimeMillis() - 60000));
        assertEquals("00:10:00", text(a, R.id.t3));
        assertEquals("1.40", text(a, R.id.t4));
        List<OverlayOptions> lines = overlays(a, PolylineOptions.class, a.getResources().getColor(R.color.m1));
        // The pause splits the track into a first m1 line of three points up to 1200 m and a
        // second m1 line after it. The stretch between them is drawn grey.
        assertEquals(2, lines.size());
        assertEquals(3, ((PolylineOptions) lines.get(0)).points.size());
        assertEquals(1, overlays(a, PolylineOptions.class, Color.GRAY).size());
        List<OverlayOptions> marks = overlays(a, MarkerOptions.class, 0);
        assertEquals(3, marks.size()); // start, end, the 1 km mark
        // The third marker sits on the 1200 m point, the first point whose distance passes 1000 m.
        assertEquals(LAT + 0.0108, ((MarkerOptions) marks.get(2)).position.latitude, 1e-9);
    }

    /** A run stored without points shows its summary on an empty map; leaving while a track is drawn ends quietly. */
    @Test
    public void runWithoutPointsAndLeavingWhileTheTrackIsDrawn() throws Exception {
        State.Run r = run(System.currentTimeMillis() - 60000);
        String points = r.record;
        // An empty JSON array gives a run with no points.
        r.record = "[]";
        Activity a = detail(r);
        assertEquals("1.40", text(a, R.id.t4));
        assertTrue(map(a).overlays.isEmpty());
        // The points are restored so the next screen has a track to split and draw.
        r.record = points;
        ActivityController<MineSportInfoPagerActivity> left;
        synchronized (state) { // the server answers once the screen is up
            left = Robolectric.buildActivity(MineSportInfoPagerActivity.class, a.getIntent()).setup();
        }
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ImageLoaderApp.getIns().executorService;
        // Waits until the app executor has completed every task submitted so far, then lets the
        // main looper run.
        while (executor.getTaskCount() != executor.getCompletedTaskCount())
            Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the answer: the track is split, its drawing waits
        while (executor.getTaskCount() != executor.getCompletedTaskCount())
            Thread.sleep(10);
        // Tearing the screen down while the drawing waits must not throw. The test passes as long
        // as nothing fails.
        left.pause().stop().destroy();
        settle();
    }

    @Test
    public void localPointsAreDrawnWithoutAskingAndAnUnknownRunFails() throws Exception {
        // Start time 1000 is the sport code the local points are saved under.
        State.Run r = run(1000);
        SportDBManager db = new SportDBManager(RuntimeEnvironment.getApplication());
        for (SportModel m : new Gson().fromJson(r.record, SportModel[].class))
            db.add(m);
        synchronized (state) {
            // With the server holding no runs, the track can only come from the local database.
            state.runs.clear();
        }
        Activity a = detail(r);
        assertEquals(2, overlays(a, PolylineOptions.class, a.getResources().getColor(R.color.m1)).size());
        // No local points are saved under start 2000 and the server has no runs, so loading fails
        // with a toast.
        r.id = 99;
        r.start = 2000;
        detail(r);
        assertEquals("获取地图记录信息失败,请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailPaceAndChartTabsShowTheRunsWebPages() throws Exception {
        State.Run r = run(System.currentTimeMillis() - 60000);
        Activity a = detail(r);
        List<String> loaded = new ArrayList<String>();
        for (int tab : new int[] {R.id.tab_2, R.id.tab_3, R.id.tab_4}) {
            a.findViewById(tab).performClick();
            settle();
        }
        // URLs are gathered from every WebView in the window after all three tabs were shown. They
        // are compared as sets, so their order does not matter.
        collectUrls(a.getWindow().getDecorView(), loaded);
        String base = "http://www.runner.example:8080/app/shortsDiary/";
        assertEquals(new HashSet<String>(Arrays.asList(base + "sportFullInfo?sportId=" + r.id, base + "sportSpeed?sportId="
                + r.id, base + "sportAlt?sportId=" + r.id)), new HashSet<String>(loaded));
    }

    /**
     * Walks the view tree depth first and adds each WebView's last loaded URL when it has one.
     */
    private static void collectUrls(View v, List<String> urls) {
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null)
            urls.add(shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectUrls(((ViewGroup) v).getChildAt(i), urls);
    }

    @Test
    public void runIsSharedAndPostedAsAPictureIntoMyCircle() throws Exception {
        State.Space circle = new State.Space();
        State.Member m = new State.Member();
        circle.name = "晨跑团";
        m.userId = me;
        m.role = "3";
        synchronized (state) {
            // The circle id and the member's socId get the same new id, which ties the member to
            // the circle.
            state.spaces.put(circle.id = m.socId = state.seq("space"), circle);
            state.members.add(m);
        }
        Activity a = detail(run(System.currentTimeMillis() - 60000));
        a.findViewById(R.id.title_right_image).performClick();
        settle();
        View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView toCircle = (TextView) share.findViewById(R.id.btn_action);
        assertEquals("分享到我的圈子", toCircle.getText().toString());
        assertTrue(toCircle.isShown());
        toCircle.performClick();
        settle();
        Intent pick = shadowOf(a).getNextStartedActivity();
        String png = pick.getStringExtra("fileUrl");
        // The share button writes a picture file and passes its path as fileUrl. Decoding the file
        // shows an image was actually written.
        assertTrue(BitmapFactory.decodeFile(png).getHeight() > 0);
        Activity socs = open(MineSocListActivity.class, pick);
        assertEquals("选择圈子", text(socs, R.id.titleText));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) socs.findViewById(R.id.listView)).getRefreshableView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("晨跑团", text(row, R.id.list_bigName));
        row.performClick();
        Intent post = shadowOf(socs).getNextStartedActivity();
        assertEquals(PostCreateActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(String.valueOf(circle.id), post.getStringExtra("topicId"));
        // The picture becomes the only selected image for the new post.
        assertEquals(Collections.singletonList(png), ImageValue.mSelectedImage);
    }
}
