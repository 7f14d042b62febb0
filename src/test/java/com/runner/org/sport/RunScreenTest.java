/*
 * Drives the run screen through the helpers of SportTestCase. open and openIdle build the screen
 * and its service. fix, moveTo and runTo deliver locations, the last two after moving the
 * Robolectric clock, and runTo waits until SportConfig.points grows. Results are read back from
 * views, map overlays, the names of voice clips gathered in clips, and the server State.
 * SportConfig's static fields carry a run between the screen, the service and later steps, so each
 * test feeds a fix before tapping start and waits on the looper after each tap.
 */
package com.runner.org.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MarkerOptions;
import com.google.gson.Gson;
import com.runner.org.R;
import com.runner.org.entity.Sport;
import com.runner.org.mine.MineSportInfoPagerActivity;
import com.runner.org.sport.service.SportService;
import com.runner.org.sport.service.SportService.SportConfig;
import com.runner.org.util.view.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import server.State;

/** The run screen (J23-J32): fixes fed to the location stand-in, figures read off the screen and the server. */
public class RunScreenTest extends SportTestCase {

    @Test
    public void openShowsLoadingUntilFixThenIdleMapAndWeakSignalIcon() throws Exception {
        // No fix has been delivered yet, so the loading dialog is the latest one shown.
        final SportMainActivity a = open(new Intent());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The sleep and idle let real time pass; the dialog must stay up, so only a fix may close
        // it.
        Thread.sleep(2500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(loading.isShowing());
        assertEquals("正在加载地图数据,请稍等~~", shadowOf(loading).getMessage());
        // A fix of a non-GPS type still ends loading; the wait also needs the screen's private
        // isBack flag to be set.
        fix(LAT, LON, 10, BDLocation.TypeServerError);
        waitFor(() -> !loading.isShowing() && back(a));
        assertEquals(16f, map(a).mapStatus.zoom, 0);
        assertEquals(LAT, map(a).mapStatus.target.latitude, 0);
        assertEquals(LON, map(a).myLocationData.longitude, 0);
        assertEquals("0.00", text(a, R.id.locValue));
        assertEquals("00:00:00", text(a, R.id.chronometer));
        // The weak-signal icon stays for a non-GPS fix type and goes with the next GPS fix.
        assertTrue(shown(a, R.id.gpsValue));
        fix(LAT, LON, 10, BDLocation.TypeGpsLocation);
        assertFalse(shown(a, R.id.gpsValue));
    }

    @Test
    public void startAsksOnWeakSignalThenCountsDownAndPinsTheStart() throws Exception {
        final SportMainActivity a = openIdle(10, BDLocation.TypeNetWorkException);
        // With the GPS provider off, start raises no weak-signal question.
        gps(false);
        a.findViewById(R.id.btnStart).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        gps(true);
        a.findViewById(R.id.btnStart).performClick();
        MessageDialog ask = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前GPS信号弱,定点位置可能有偏差,是否继续?", ((TextView) ask.findViewById(R.id.dialog_msg_title)).getText().toString());
        // The right button declines: a hint toast follows and the run does not start, so start is
        // tapped again.
        ask.btn_double_right.performClick();
        assertEquals("当前GPS信号弱,请到室外开阔地带", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnStart).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).btn_double_left.performClick();
        // The left button accepts, and the 3-2-1 countdown view shows "2" on its way to the pause
        // button.
        waitFor(() -> shown(a, R.id.sport_time_re) && text(a, R.id.sport_time_text).equals("2"));
        waitFor(() -> shown(a, R.id.btnPause));
        assertEquals(Collections.singletonList("start"), clips);
        // The 10 m fix is good enough, so the first point is taken at once and pinned by a single
        // marker.
        waitFor(() -> points() == 1);
        waitFor(() -> map(a).overlays.size() == 1);
        assertEquals(LAT, ((MarkerOptions) map(a).overlays.get(0)).position.latitude, 0);
    }

    @Test
    public void trackingCountsGoodFixesDropsJumpsAndRedrawsTheTrack() throws Exception {
        final SportMainActivity a = openIdle(60, BDLocation.TypeGpsLocation);
        start(a);
        runTo(12000, LAT); // the first point waits for a fix better than 51 m: 12 s after the start
        runTo(3000, LAT + STEP);
        // 15 m after 15 s shows as "0.02" km, and 15 m over 15 s is 1 m/s, or 3.6 km/h.
        waitFor(() -> text(a, R.id.locValue).equals("0.02"));
        assertEquals("00:00:15", text(a, R.id.chronometer));
        assertEquals("3.6", text(a, R.id.kmValue));
        assertEquals("1", text(a, R.id.kaValue));
        moveTo(3000, LAT + 10 * STEP); // 135 m in 3 s: dropped
        // The sleep gives the service time to record the jump; the count must still be 2.
        Thread.sleep(200);
        assertEquals(2, points());
        runTo(3000, LAT + 2 * STEP);
        // Now 30 m and 21 s on the clock: 30 / 21 is about 1.43 m/s, shown as 5.1 km/h.
        waitFor(() -> text(a, R.id.locValue).equals("0.03"));
        assertEquals("00:00:21", text(a, R.id.chronometer));
        assertEquals("5.1", text(a, R.id.kmValue));
        assertEquals("2", text(a, R.id.kaValue));
        int orange = a.getResources().getColor(R.color.m1);
        // Before the redraw each new segment is its own orange line; the broadcast merges them
        // into one line of 3 points.
        assertEquals(2, lines(a, orange).size());
        app.sendBroadcast(new Intent("updateAllPoint")); // what the service sends every 30 s
        waitFor(() -> lines(a, orange).size() == 1 && lines(a, orange).get(0).points.size() == 3);
    }

    @Test
    public void pauseStopsTheClockAndContinueDrawsGreyWithoutCountingThePause() throws Exception {
        final SportMainActivity a = openIdle(10, BDLocation.TypeGpsLocation);
        start(a);
        waitFor(() -> points() == 1);
        runTo(3000, LAT + STEP);
        waitFor(() -> text(a, R.id.chronometer).equals("00:00:03"));
        a.findViewById(R.id.btnPause).performClick();
        assertTrue(shown(a, R.id.btn_linear));
        assertFalse(shown(a, R.id.btnPause));
        // After more than a second of real time and an idle, the clock must still read 3 s.
        Thread.sleep(1100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("00:00:03", text(a, R.id.chronometer));
        // A minute passes while paused, with a fix at the same spot.
        moveTo(60000, LAT + STEP);
        a.findViewById(R.id.btnContinue).performClick();
        assertTrue(shown(a, R.id.btnPause));
        runTo(3000, LAT + 2 * STEP);
        // The first segment after continuing is drawn grey.
        waitFor(() -> lines(a, Color.GRAY).size() == 1);
        runTo(3000, LAT + 3 * STEP);
        waitFor(() -> text(a, R.id.locValue).equals("0.03"));
        // Distance reads 0.03 km, so the grey 15 m step across the pause is not counted; the clock
        // reads 6 s, not 3 + 60 + 6.
        assertEquals("00:00:06", text(a, R.id.chronometer));
        assertEquals(Arrays.asList("start", "pause", "resumed"), clips);
    }

    @Test
    public void aRunScreenClosedMidRunStopsItsClock() throws Exception {
        final SportMainActivity a = openIdle(10, BDLocation.TypeGpsLocation);
        start(a);
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performDestroy"); // e.g. the phone is turned
        Thread.sleep(300);
        // Message 0 on handlerTime is what would keep the clock ticking; none may remain after the
        // screen ends.
        assertFalse(a.handlerTime.hasMessages(0));
    }

    @Test
    public void eachWholeKilometreIsAnnouncedWithTimeSpeedPaceAndLevel() throws Exception {
        final SportMainActivity a = openIdle(10, BDLocation.TypeGpsLocation);
        start(a);
        waitFor(() -> points() == 1);
        // Two legs of 350 m reach 700 m, short of a whole kilometre, so only "start" has been
        // heard.
        runTo(150000, LAT + 0.00315); // 350 m in 2'30"
        runTo(150000, LAT + 0.0063);
        Thread.sleep(100);
        assertEquals(Collections.singletonList("start"), clips);
        // 1051 m in 450 s: 1.051 km over 0.125 h is 8.4, spoken as 8; 450 / 1.051 is about 428 s,
        // spoken as 7 min 8 s; 7'30" comes out as 7 minute 3 tens second.
        runTo(150000, LAT + 0.00945); // 1051 m in 7'30": 8 km/h, 428 s/km
        hear("start", "distance", "1", "kilometre", "totalduration", "7", "minute", "3", "tens",
                "second", "speed", "8", "kilometre", "lastkilometre", "7", "minute", "8", "second", "secondlevel3");
        clips.clear();
        // 1.11 degrees north is about 123 km, announced digit by place as 1 hundreds, 2 tens, 3.
        runTo(16000000, LAT + 1.11); // to 123 km
        hear("distance", "1", "hundreds", "2", "tens", "3", "kilometre");
    }

    @Test
    public void statsPanelFoldsAndMapRecentres() throws Exception {
        final SportMainActivity a = openIdle(10, BDLocation.TypeGpsLocation);
        View scale = a.findViewById(R.id.point_scale);
        // point_scale toggles between the full stats panel and the bottom strip.
        scale.performClick();
        assertFalse(shown(a, R.id.sportAll));
        assertTrue(shown(a, R.id.sportBottom));
        scale.performClick();
        assertTrue(shown(a, R.id.sportAll));
        assertFalse(shown(a, R.id.sportBottom));
        // A new fix moves only the location dot; the map centre stays at LAT until point_curr is
        // tapped, which recentres at zoom 16.
        fix(LAT + 0.01, LON, 10, BDLocation.TypeGpsLocation);
        assertEquals(LAT + 0.01, map(a).myLocationData.latitude, 0);
        assertEquals(LAT, map(a).mapStatus.target.latitude, 0);
        a.findViewById(R.id.point_curr).performClick();
        assertEquals(LAT + 0.01, map(a).mapStatus.target.latitude, 0);
        assertEquals(16f, map(a).mapStatus.zoom, 0);
    }

    @Test
    public void backLeavesOnlyWhenIdleEvenAfterAFinishedRun() throws Exception {
        // A finished run is stored first, with isPause 100, the value the last record of an
        // uploaded run carries, to show that it does not count as idle.
        SportModel finished = new SportModel();
        finished.userId = String.valueOf(me.id);
        finished.sportCode = 1;
        finished.isPause = 100;
        new SportDBManager(app).add(finished);
        final SportMainActivity a = openIdle(10, BDLocation.TypeGpsLocation);
        start(a);
        // While running, back only shows a toast: the screen stays and SportConfig.isRunning stays
        // true.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("请点击暂停按钮,并结束运动", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(SportConfig.isRunning);
        a.findViewById(R.id.btnPause).performClick();
        a.findViewById(R.id.btnStop).performClick(); // no point yet: back to idle
        assertTrue(shown(a, R.id.btnStart));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        // Stopped services are polled until SportService turns up; if it never stopped, the queue
        // runs dry and the null intent makes the test error.
        Intent stopped;
        while (!(stopped = shadowOf(a).getNextStoppedService()).getComponent().getClassName().endsWith("SportService"));
    }

    @Test
    public void runningNotificationAndScreenOffBringTheRunScreenBack() throws Exception {
        final SportMainActivity a = openIdle(10, BDLocation.TypeGpsLocation);
        start(a);
        // A fix after the start; the service's last foreground notification is then read.
        fix(LAT, LON, 10, BDLocation.TypeGpsLocation);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(a.getString(R.string.app_name) + "正在运行", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("跑步中...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must reopen the run screen as new task, clear top and single
        // top.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SportMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
        // The run screen is made the top task, so turning the screen off starts it again.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(a, SportMainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(SportMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }


    /**
     * Starts a run, takes three points 15 m and 3 s apart, and optionally pauses.
     */
    private void runThreePoints(SportMainActivity a, boolean pause) throws Exception {
        start(a);
        waitFor(() -> points() == 1);
        runTo(3000, LAT + STEP);
        runTo(3000, LAT + 2 * STEP);
        if (pause)
            a.findViewById(R.id.btnPause).performClick();
    }

    @Test
    public void stopUploadsTheRunAndOpensItsDetail() throws Exception {
        final SportMainActivity a = openIdle(10, BDLocation.TypeGpsLocation);
        runThreePoints(a, true);
        long start = SportConfig.startTime;
        a.findViewById(R.id.btnStop).performClick();
        waitFor(() -> "上传成功...".equals(ShadowToast.getTextOfLatestToast()));
        State.Run run = state.runs.values().iterator().next();
        assertEquals(start, run.start);
        // The run time is the two 3 s legs, 6000 ms; the distance is two steps of about 15.01 m
        // each.
        assertEquals(6000, run.runTime, 100);
        assertEquals(30.02, run.distance, 0.01);
        assertEquals("精度为:10.0", run.runStart);
        SportModel[] record = new Gson().fromJson(run.record, SportModel[].class);
        assertEquals(3, record.length);
        // The last of the 3 uploaded records is marked isPause 100.
        assertEquals(100, record[2].isPause);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MineSportInfoPagerActivity.class.getName(), detail.getComponent().getClassName());
        Sport sport = (Sport) detail.getSerializableExtra("sport");
        // The detail screen receives the server's run id as sport id and the start time as sport
        // code.
        assertEquals(String.valueOf(run.id), sport.getSportId());
        assertEquals(String.valueOf(start), sport.getSportCode());
        assertTrue(a.isFinishing());
        assertEquals(100, new SportDBManager(app).queryLast(String.valueOf(me.id)).isPause);
    }

    @Test
    public void stopWithoutTrackUploadsNothingAndAFailedUploadCanBeRetried() throws Exception {
        final SportMainActivity a = openIdle(60, BDLocation.TypeGpsLocation); // too coarse for a first point
        start(a);
        a.findViewById(R.id.btnPause).performClick();
        a.findViewById(R.id.btnStop).performClick();
        // Stopping with no point at all uploads nothing and returns to idle.
        assertEquals("没有任何数据需要上传,请先检查您的GPS信号是否正常", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(a, R.id.btnStart));

        // A good fix so that the next start records a first point.
        fix(LAT, LON, 10, BDLocation.TypeGpsLocation);
        start(a);
        waitFor(() -> points() == 1);
        long code = SportConfig.sportCode;
        a.findViewById(R.id.btnPause).performClick();
        a.findViewById(R.id.btnStop).performClick();
        // A single point is not a run: the toast says so and the local records for that sport code
        // are dropped.
        assertEquals("系统未检测到您此次的运动信息!", ShadowToast.getTextOfLatestToast());
        assertTrue(new SportDBManager(app).queryBySportCode(code).isEmpty());
        assertTrue(shown(a, R.id.btnStart));

        runThreePoints(a, true);
        // The block is synchronized on state, as the upload code reaches it from another thread;
        // with the user gone the upload is refused.
        synchronized (state) {
            state.users.remove(me.id); // the server turns the record down
        }
        a.findViewById(R.id.btnStop).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        MessageDialog failed = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("上传失败,是否继续上传?", ((TextView) failed.findViewById(R.id.dialog_msg_title)).getText().toString());
        assertTrue(state.runs.isEmpty());
        synchronized (state) {
            state.users.put(me.id, me);
        }
        // The left of the three buttons retries the upload, which now succeeds.
        failed.btn_three_left.performClick();
        waitFor(() -> "上传成功...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, state.runs.size());
    }

    @Test
    public void unfinishedRunIsTakenUpAfterARestart() throws Exception {
        runThreePoints(openIdle(10, BDLocation.TypeGpsLocation), false);
        // the app is killed mid-run and opened again ten minutes later
        SportConfig.FLAG = false;
        SportConfig.clearAllValue();
        SportConfig.lat = SportConfig.lon = 0;
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        clips.clear();
        // The home screen starts the run screen by itself on finding the unfinished run.
        final Activity home = Robolectric.buildActivity(com.runner.org.main.MainActivity.class).setup().get();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        final SportMainActivity a = open(shadowOf(home).getNextStartedActivity());
        // A fix at the last recorded point lets the restored run go on.
        fix(LAT + 2 * STEP, LON, 10, BDLocation.TypeGpsLocation);
        waitFor(() -> shown(a, R.id.btnPause));
        // The clock resumes at 6 s, so the ten minutes away are not counted, and there is no
        // countdown.
        assertEquals("00:00:06", text(a, R.id.chronometer));
        assertEquals("0.03", text(a, R.id.locValue));
        assertFalse(shown(a, R.id.sport_time_re));
        final int orange = a.getResources().getColor(R.color.m1);
        // The restored track is redrawn as one orange line of 3 points.
        waitFor(() -> lines(a, orange).size() == 1 && lines(a, orange).get(0).points.size() == 3);
        assertEquals(3, points());
        runTo(3000, LAT + 3 * STEP);
        waitFor(() -> lines(a, Color.GRAY).size() == 1);
        runTo(3000, LAT + 4 * STEP);
        // About 45 m reads 0.05 km; 9 s on the clock again leaves the time away uncounted.
        waitFor(() -> text(a, R.id.locValue).equals("0.05"));
        assertEquals("00:00:09", text(a, R.id.chronometer));
        // Taking up a run plays no clip, not even "start".
        assertTrue(clips.isEmpty());
    }
}
