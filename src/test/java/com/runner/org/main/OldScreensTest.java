/*
 * Drives three older screens of the app under Robolectric after signing in a test user. It checks
 * what each screen draws and how its lifecycle reaches the screens it hosts or starts. The home
 * test walks a tab bar over a ViewFlipper whose pages are built on first visit. The mine test
 * follows each link, edits the nickname in a second screen and logs out. The fragment test hosts
 * the mine and circles tabs in a bare FragmentActivity and then recreates it.
 */
package com.runner.org.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.runner.org.AppTestCase;
import com.runner.org.ContentUtil;
import com.runner.org.R;
import com.runner.org.WebActivity;
import com.runner.org.mine.MineActivity;
import com.runner.org.mine.MineEventActivity;
import com.runner.org.mine.MineInfoActivity;
import com.runner.org.mine.MineUpdateActivity;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Older screens that start by themselves: J97 the 4-tab home of embedded screens, J98 its "mine" screen, J99 the "mine" and circles tabs. */
public class OldScreensTest extends AppTestCase {

    @Test
    public void j97OldHomeEmbedsEventsWebAndMine() throws Exception {
        signIn("13800138000", "Runner01");
        ActivityController<RunMainActivity> c = Robolectric.buildActivity(RunMainActivity.class).setup();
        RunMainActivity old = c.get();
        settle();
        assertTrue(old.viewFlipper.getChildAt(0).isShown());
        // The first page is the view of an embedded activity, and its context is that activity, so
        // the test can check that activity's lifecycle directly.
        Activity events = (Activity) old.viewFlipper.getChildAt(0).findViewById(R.id.listView).getContext();
        assertTrue(events.isResumed());
        assertEquals(View.GONE, old.bottom_4.getVisibility());
        // Only the first page exists at start. The web and mine pages are added when their tabs
        // are first pressed, so the count becomes 3 once every tab has been visited.
        assertEquals(1, old.viewFlipper.getChildCount());
        assertTrue(old.viewFlipper.getChildAt(0).findViewById(R.id.listView) != null);
        old.bottom_2.performClick();
        settle();
        assertTrue(old.viewFlipper.getCurrentView().findViewById(R.id.web) instanceof WebView);
        old.bottom_3.performClick();
        settle();
        assertEquals("Runner01", text(old.viewFlipper.getCurrentView(), R.id.mine_userName));
        old.bottom_1.performClick();
        // Going back to the first tab shows page 0 again and adds no fourth page.
        assertEquals(0, old.viewFlipper.getDisplayedChild());
        assertEquals(3, old.viewFlipper.getChildCount());
        c.pause(); // the embedded screens pause and end with it
        assertTrue(!events.isResumed());
        // Destroying the host destroys the embedded events activity along with it.
        c.stop().destroy();
        assertTrue(events.isDestroyed());
    }

    @Test
    public void j98OldMineShowsProfileOpensItsLinksAndLogsOut() throws Exception {
        signIn("13800138000", "Runner01");
        ActivityController<MineActivity> screen = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity mine = screen.get();
        View root = mine.getWindow().getDecorView();
        assertEquals("Runner01", text(root, R.id.mine_userName));
        assertEquals("亲~ 你还未设置你的签名哦", text(root, R.id.mine_userSign));
        int[] links = { R.id.mine_info, R.id.mine_note, R.id.mine_event };
        Class<?>[] opens = { MineInfoActivity.class, WebActivity.class, MineEventActivity.class };
        // Each click must start the activity at the same index. getNextStartedActivity removes the
        // intent it returns, so each pass sees only its own click.
        for (int i = 0; i < 3; i++) {
            mine.findViewById(links[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        }
        // The nickname editor is started directly, with a statu of 0 and the current name as its
        // content extra.
        MineUpdateActivity edit = Robolectric.buildActivity(MineUpdateActivity.class,
                new Intent().putExtra("statu", 0).putExtra("content", "Runner01")).setup().get();
        ((EditText) edit.findViewById(R.id.save_text)).setText("Runner02");
        edit.findViewById(R.id.btnUpdate).performClick();
        settle();
        // The mine screen is still open and shows the new name, so a save in the editor reaches a
        // screen already on display.
        assertEquals("Runner02", text(root, R.id.mine_userName));
        mine.findViewById(R.id.btnOut).performClick();
        assertTrue(mine.isFinishing());
        // Logging out leaves the stored user id empty.
        assertEquals("", CcPreferenceUtil.readString(RuntimeEnvironment.getApplication(), ContentUtil.SHAREPREFERENCES, "userId"));
        screen.destroy();
        // After destroy, no receiver stays registered for the onMineResume action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("onMineResume")).isEmpty());
    }

    @Test
    public void j99OldMineTabDrawsInAPlainFragmentActivity() throws Exception {
        signIn("13800138000", "Runner01");
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = screen.get();
        // The tab gets the host, the stored user id and the shared CommomUtil instance through its
        // constructor.
        MineFrament tab = new MineFrament(host, pref("userId"), CommomUtil.getIns(host), null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        settle();
        assertEquals("Runner01", text(host, R.id.mine_userName));
        // the old circles tab, closed before its red-point answer comes
        CircleFrament circles = new CircleFrament(host, pref("userId"), CommomUtil.getIns(host));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, circles).commit();
        // executePendingTransactions makes the add happen at once, so the removal below reaches a
        // fragment that has already asked for its red point.
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().remove(circles).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        settle();
        screen.recreate(); // the system makes the mine tab again through its empty constructor
        settle();
        // The name shows again after recreation, without the constructor arguments the first
        // instance was given.
        assertEquals("Runner01", text(screen.get(), R.id.mine_userName));
    }
}
