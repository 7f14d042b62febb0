/*
 * Checks where LoadActivity routes before and after sign-in. It then starts every activity the
 * package declares, giving each the extras its callers put, and checks that each one put a view
 * under android.R.id.content. Problems are gathered into one list instead of stopping at the
 * first, so one run reports every broken screen. signIn and settle come from AppTestCase.
 */
package com.runner.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.runner.org.main.MainActivity;
import com.runner.org.userinfo.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.runner.org.entity.Sport;
import com.runner.org.entity.UserInfo;
import com.runner.org.topic.model.PostCommentModel;
import com.runner.org.topic.model.PostModel;
import com.runner.org.topic.model.TopicDetailModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start: the launcher's routing, and every screen of the manifest starting with its layout. */
public class StartTest extends AppTestCase {

    /**
     * Runs LoadActivity through setup; it must finish by itself, and the intent it started is
     * returned so the caller can read the target class.
     */
    private Intent launch() {
        Activity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertTrue(load.isFinishing());
        return shadowOf(load).getNextStartedActivity();
    }

    @Test
    public void launcherOpensLoginForNewUserAndHomeAfterLogin() throws Exception {
        // Before any sign-in the launcher goes to the login screen; after signIn it goes to
        // MainActivity.
        assertEquals(UserLoginActivity.class.getName(), launch().getComponent().getClassName());
        signIn("13800138000", "Runner01");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    /** Screens of the first commit that set no layout of their own. */
    private static final List<String> NO_LAYOUT = Arrays.asList(
            "com.runner.org.util.pedometer.StepActivity", "com.runner.org.util.stepcounter.SettingsActivity",
            "com.runner.org.wxapi.WXEntryActivity");

    /** The extras each screen's callers put. */
    private Intent extrasAsCallersPass(String name, String user) {
        // An empty intent is the default result for screens whose callers put no extras.
        Intent i = new Intent();
        // The user passed to UserInfoActivity has empty sign fields and carries the signed-in id.
        UserInfo me = new UserInfo();
        me.setUserId(user);
        me.setSign("");
        me.setUserSign("");
        // Extras are chosen by the simple class name, the text after the last dot of the manifest
        // name.
        switch (name.substring(name.lastIndexOf('.') + 1)) {
            // Extra types differ by screen: "type" is a String here but an int for
            // FllowFriendActivity and SupportPeopleActivity, as each caller puts it.
            case "EventSignCodeActivity": return i.putExtra("type", "0").putExtra("value", "").putExtra("id", "1");
            case "FllowFriendActivity": return i.putExtra("type", 0).putExtra("userId", user);
            case "SupportPeopleActivity": return i.putExtra("type", 2).putExtra("postId", "1");
            case "MineSportInfoPagerActivity": return i.putExtra("sport", sport());
            case "MineUpdateActivity": return i.putExtra("statu", 0).putExtra("content", "");
            case "MainSociatyAcceptActivity":
            // Both sociaty screens read the same two extras, so they share one branch.
            case "MainSociatyPersonActivity": return i.putExtra("id", "1").putExtra("regId", user);
            case "MainSociatyCreateDescActivity": return i.putExtra("desc", "").putExtra("intentName", "SociatyCreate")
                    .putExtra("hintString", "").putExtra("titleString", "圈子名称").putExtra("type", 0);
            case "MainSociatyInfoActivity": return i.putExtra("socId", "1");
            case "MainSociatyListActivity": return i.putExtra("socTypeId", "1");
            case "CommentDetailActivity": return i.putExtra("postCommentModel", new PostCommentModel());
            case "PostDetailActivity": return i.putExtra("postModel", new PostModel());
            case "TopicDetailInfoActivity": return i.putExtra("topicDetailModel", new TopicDetailModel());
            case "UserInfoActivity": return i.putExtra("userInfo", me);
            default: return i;
        }
    }

    /**
     * The sport handed to MineSportInfoPagerActivity has id and code "1".
     */
    private Sport sport() {
        Sport sport = new Sport();
        sport.setSportId("1");
        sport.setSportCode("1");
        return sport;
    }

    @Test
    public void everyScreenStartsAndShowsItsLayout() throws Exception {
        // The signed-in user's id as a string, used for the userId and regId extras.
        String user = String.valueOf(signIn("13800138000", "Runner01").id);
        // GET_ACTIVITIES lists each activity declared for the package com.runner.org.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.runner.org", PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            try {
                Intent intent = extrasAsCallersPass(info.name, user)
                        .setClassName("com.runner.org", info.name);
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                ViewGroup content = (ViewGroup) screen.get().findViewById(android.R.id.content);
                // An empty content view counts as a failure only for screens outside NO_LAYOUT.
                if (content.getChildCount() == 0 && !NO_LAYOUT.contains(info.name))
                    failed.add(info.name + ": no layout");
                // Each screen is driven through to destroy before the next one starts.
                screen.pause().stop().destroy();
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        // Comparing against an empty list makes a failure print every recorded entry at once.
        assertEquals(new ArrayList<String>(), failed);
    }
}
