/*
 * Tests the home screen reached after login. It covers the loading dialog and the opening tab, the
 * four bottom tabs and their colours, the exit dialog on back, and the circle tab's banner and red
 * dot. Each test signs in and opens home through home(), which keeps the activity controller in
 * the controller field. Circles for the banner are put straight into the server State while its
 * lock is held. colour reads a tab's solid background, which is compared with C04 for the selected
 * tab and C03 for the others.
 */
package com.runner.org.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.sociaty.MainSociatyInfoActivity;
import com.runner.org.sport.SportMainActivity;
import com.runner.org.util.view.MessageDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Jobs J8–J12: the home screen after login, its bottom tabs, leaving the app, the circle tab's banner and red dot. */
public class HomeJobsTest extends HomeTestCase {

    /**
     * The cast is unchecked, so a tab whose background is not a ColorDrawable throws
     * ClassCastException.
     */
    private static int colour(View bar) {
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    @Test
    public void j8HomeLoadsThenOpensOnMine() throws Exception {
        signIn("13800138000", "Runner01");
        MainActivity home = home();
        // The loading dialog was the first one shown, and it is already dismissed by the time
        // home() returns.
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("正在加载程序页面,请稍后...", shadowOf(pd).getMessage().toString());
        assertFalse(pd.isShowing());
        // Four tabs; page 3 is the fourth one, shown first with its tab in C04.
        assertEquals(4, ((ViewGroup) home.bottom_1.getParent()).getChildCount());
        assertEquals(3, home.viewPager.getCurrentItem());
        assertEquals(home.getResources().getColor(R.color.C04), colour(home.bottom_4));
        assertEquals("Runner01", text(home.getWindow().getDecorView(), R.id.mine_userName));
    }

    @Test
    public void j9BottomTabsSwitchPagesAndStartARun() throws Exception {
        signIn("13800138000", "Runner01");
        MainActivity home = home();
        // Tabs 1 and 3 switch the pager to pages 0 and 2. Tab 2 starts SportMainActivity instead
        // and leaves the pager on page 2.
        home.bottom_1.performClick();
        settle();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertEquals(home.getResources().getColor(R.color.C04), colour(home.bottom_1));
        assertEquals(home.getResources().getColor(R.color.C03), colour(home.bottom_4));
        // The circle page's title is found from the root view of one of its own views.
        assertEquals("圈子", text(home.findViewById(R.id.find_soc).getRootView(), R.id.titleText));
        home.bottom_3.performClick();
        settle();
        assertEquals(2, home.viewPager.getCurrentItem());
        assertEquals(home.getResources().getColor(R.color.C04), colour(home.bottom_3));
        home.bottom_2.performClick();
        assertEquals(SportMainActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, home.viewPager.getCurrentItem());
    }

    @Test
    public void j10BackAsksThenLeftClosesAndRightStays() throws Exception {
        signIn("13800138000", "Runner01");
        MainActivity home = home();
        home.onBackPressed();
        MessageDialog ask = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.exit_app), text(ask.getWindow().getDecorView(), R.id.dialog_msg_title));
        // The right button keeps home open. A second back followed by the left button finishes it.
        ask.btn_double_right.performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((MessageDialog) ShadowDialog.getLatestDialog()).btn_double_left.performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void j11CircleBannerShowsAndOpensTheCircle() throws Exception {
        State.User u = signIn("13800138000", "Runner01");
        State.Space c = new State.Space();
        // The circle gets its id from state.seq, and it is filled and stored while the state lock
        // is held, so the server never reads it half-built.
        synchronized (state) {
            c.id = state.seq("space");
            c.owner = u.id;
            c.name = "夜跑团";
            c.back = "event1.png";
            state.spaces.put(c.id, c);
        }
        MainActivity home = home();
        home.bottom_1.performClick();
        settle();
        ViewPager banner = (ViewPager) home.findViewById(R.id.vp);
        // One circle gives one banner page and one child in the load container.
        assertEquals(1, banner.getAdapter().getCount());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.load)).getChildCount());
        View picture = banner.getChildAt(0);
        assertEquals(160, ((BitmapDrawable) ((android.widget.ImageView) picture).getDrawable()).getBitmap().getWidth());
        // Clicking the picture opens the circle screen, with socId set to the circle's id as a
        // string.
        picture.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MainSociatyInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(c.id), open.getStringExtra("socId"));
    }

    @Test
    public void j11CircleBannerTurnsWhenItsPicturesCameAfterItsFirstTurn() throws Exception {
        State.User u = signIn("13800138000", "Runner01");
        for (String name : new String[] { "夜跑团", "晨跑团" }) {
            State.Space c = new State.Space();
            synchronized (state) {
                c.id = state.seq("space");
                c.owner = u.id;
                c.name = name;
                c.back = "event1.png";
                state.spaces.put(c.id, c);
            }
        }
        MainActivity home = home();
        home.bottom_1.performClick();
        Thread.sleep(1500); // the banner's first turn, 1 s after its start, finds no pictures yet
        settle();
        ViewPager banner = (ViewPager) home.findViewById(R.id.vp);
        // Two circles give two pages, so the banner has a page to turn to.
        assertEquals(2, banner.getAdapter().getCount());
        for (int i = 0; i < 120 && banner.getCurrentItem() == 0; i++) { // the next turn, 5 s later
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Page 1 shows that the banner turned once the pictures came, even though its first turn
        // found none.
        assertEquals(1, banner.getCurrentItem());
    }

    @Test
    public void j12NewFriendRedDotShowsOnResume() throws Exception {
        State.User u = signIn("13800138000", "Runner01");
        MainActivity home = home();
        home.bottom_1.performClick();
        // The first resume runs with no unseen flag and leaves the right-hand drawable null.
        controller.pause().resume();
        settle();
        TextView friends = (TextView) home.findViewById(R.id.me_friend_text);
        assertNull(friends.getCompoundDrawables()[2]);
        // The flag is set on u directly, and the next resume's fetch makes the red dot appear.
        u.newFriendUnseen = true;
        controller.pause().resume();
        settle();
        assertNotNull(friends.getCompoundDrawables()[2]);
        synchronized (state) { // home is left before the next answer comes
            controller.pause().resume().pause().stop().destroy();
        }
        // Runs once the lock is released, so the answer to the last resume is handled after home
        // is destroyed.
        settle();
    }
}
