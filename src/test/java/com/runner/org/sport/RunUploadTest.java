package com.runner.org.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.runner.org.R;
import com.runner.org.entity.Sport;
import com.runner.org.mine.MineSportInfoPagerActivity;
import com.runner.org.sport.service.SportService.SportConfig;
import com.runner.org.util.view.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.time.Duration;

import server.State;

/** Ending a run (J27) and taking up an unfinished one after a restart (J28). */
public class RunUploadTest extends SportTestCase {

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
        assertEquals(6000, run.runTime, 100);
        assertEquals(30.02, run.distance, 0.01);
        assertEquals("精度为:10.0", run.runStart);
        SportModel[] record = new Gson().fromJson(run.record, SportModel[].class);
        assertEquals(3, record.length);
        assertEquals(100, record[2].isPause);
        assertEquals(LAT + 2 * STEP, record[2].lat, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MineSportInfoPagerActivity.class.getName(), detail.getComponent().getClassName());
        Sport sport = (Sport) detail.getSerializableExtra("sport");
        assertEquals(String.valueOf(run.id), sport.getSportId());
        assertEquals("0.03", sport.getDistance());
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
        assertEquals("没有任何数据需要上传,请先检查您的GPS信号是否正常", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(a, R.id.btnStart));

        fix(LAT, LON, 10, BDLocation.TypeGpsLocation);
        start(a);
        waitFor(() -> points() == 1);
        long code = SportConfig.sportCode;
        a.findViewById(R.id.btnPause).performClick();
        a.findViewById(R.id.btnStop).performClick();
        assertEquals("系统未检测到您此次的运动信息!", ShadowToast.getTextOfLatestToast());
        assertTrue(new SportDBManager(app).queryBySportCode(code).isEmpty());
        assertTrue(shown(a, R.id.btnStart));

        runThreePoints(a, true);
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
        final Activity home = Robolectric.buildActivity(com.runner.org.main.MainActivity.class).setup().get();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        final SportMainActivity a = open(shadowOf(home).getNextStartedActivity());
        fix(LAT + 2 * STEP, LON, 10, BDLocation.TypeGpsLocation);
        waitFor(() -> shown(a, R.id.btnPause));
        assertEquals("00:00:06", text(a, R.id.chronometer));
        assertEquals("0.03", text(a, R.id.locValue));
        assertFalse(shown(a, R.id.sport_time_re));
        final int orange = a.getResources().getColor(R.color.m1);
        waitFor(() -> lines(a, orange).size() == 1 && lines(a, orange).get(0).points.size() == 3);
        assertEquals(3, points());
        runTo(3000, LAT + 3 * STEP);
        waitFor(() -> lines(a, Color.GRAY).size() == 1);
        runTo(3000, LAT + 4 * STEP);
        waitFor(() -> text(a, R.id.locValue).equals("0.05"));
        assertEquals("00:00:09", text(a, R.id.chronometer));
        assertTrue(clips.isEmpty());
    }
}
