package com.runner.org.friend;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.ContentUtil;
import com.runner.org.main.HomeTestCase;
import com.runner.org.main.MainActivity;
import com.runner.org.util.mine.CcPreferenceUtil;
import com.runner.org.util.mine.CcStreamUtil;

import org.robolectric.RuntimeEnvironment;

import server.State;

/** People, follows, friends and chat: switching who is signed in, ops from another phone, and screen helpers. */
public abstract class FriendTestCase extends HomeTestCase {

    /** This phone now belongs to u (the screens read "userId" when they start). */
    protected void actAs(State.User u) {
        CcPreferenceUtil.write(RuntimeEnvironment.getApplication(), ContentUtil.SHAREPREFERENCES, "userId", "" + u.id);
    }

    /** An op sent from another phone; returns the reply. */
    protected String op(String fragment) throws Exception {
        return new String(CcStreamUtil.stream2bytes(new BaseInterfaceImpl().request(
                ("<request>" + fragment + "</request>").getBytes("UTF-8"),
                "http://www.app-server.example:8080/api/appFunction")), "UTF-8");
    }

    protected Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen the app asked for last, checking it is c. */
    protected <T extends Activity> T follow(Class<T> c) {
        Intent i = next();
        assertNotNull(i);
        org.junit.Assert.assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    /** The list of a pull-to-refresh view or plain list, as the screen last drew it. */
    protected static ListView list(View parent, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = parent.findViewById(id);
        return v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
    }

    /** Home after login, on the circle tab (its page builds about 2 s after the start). */
    protected MainActivity circleTab() throws Exception {
        MainActivity home = home();
        home.bottom_1.performClick();
        settle();
        return home;
    }
}
