package com.runner.org;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.UserInfo;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.util.Md5Util;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcStreamUtil;
import com.runner.org.util.mine.CcPreferenceUtil;
import com.runner.org.util.view.MessageDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import server.Server;
import server.State;

/** Base of the app's tests: the server replacement runs for each test; settle() lets the app's work finish. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTestCase {

    /** Robolectric cannot answer the SDK-sandbox check of LocalActivityManager's embedded starts (older tab screens). */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class ShadowSdkSandboxActivityAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, android.content.Intent intent) {
            return false;
        }
    }

    protected State state;

    @Before
    public void startServer() throws Exception {
        state = Server.start(8080);
        // CommomUtil is a process-wide singleton whose BaseInterfaceImpl runs on the executor of the
        // application it was made under: made afresh per test, its calls run where settle() waits.
        ReflectionHelpers.setStaticField(CommomUtil.class, "commomUtil", null);
        // The app's screen stack is static too: screens of earlier tests are not this test's.
        ActivityCollector.activities.clear();
        ImageValue.refresh();
        ImageLoaderApp.getIns().executorService = new CountingExecutor();
    }

    /** The app's executor, counting handed-in and finished tasks exactly, for settle(). */
    static class CountingExecutor extends ThreadPoolExecutor {
        final AtomicLong submitted = new AtomicLong(), done = new AtomicLong();

        CountingExecutor() {
            super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        }

        @Override
        public void execute(Runnable task) {
            submitted.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable t) {
            done.incrementAndGet();
        }

        @Override
        public long getTaskCount() {
            return submitted.get();
        }

        @Override
        public long getCompletedTaskCount() {
            return done.get();
        }
    }

    /** A user the server knows (password abc123), not signed in here. */
    protected State.User user(String phone, String name) {
        State.User u = new State.User();
        synchronized (state) {
            u.id = state.seq("user");
            u.phone = phone;
            u.pass = Md5Util.string2MD5("abc123");
            u.name = name;
            state.users.put(u.id, u);
        }
        return u;
    }

    /** A user the server knows without a phone, not signed in here. */
    protected State.User user(String name) {
        return user("", name);
    }

    /** A phone user (password abc123) stored on the server and signed in here as a phone login leaves it. */
    protected State.User signIn(String phone, String name) throws Exception {
        State.User u = user(phone, name);
        BaseInterfaceImpl base = new BaseInterfaceImpl();
        InputStream in = base.request(("<request><opType>phoneLogin</opType><userPhone>" + phone
                + "</userPhone><userPassword>" + u.pass + "</userPassword></request>").getBytes("UTF-8"),
                "http://www.app-server.example:8080/api/appFunction");
        UserInfo info = (UserInfo) base.parseObject(CcStreamUtil.stream2bytes(in), new UserInfo());
        Context app = RuntimeEnvironment.getApplication();
        CcPreferenceUtil.write(app, ContentUtil.SHAREPREFERENCES, "userId", info.getUserId());
        CcPreferenceUtil.write(app, ContentUtil.SHAREPREFERENCES, "loginType", "0");
        CcPreferenceUtil.setObject(app, info.getUserId(), info);
        return u;
    }

    /** Builds the screen with this intent, starts it and settles. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** In the album screen (ImageChooseActivity): ticks its first n pictures and confirms. Returns the album. */
    protected static Activity choosePictures(Activity album, int n) {
        GridView grid = (GridView) album.findViewById(R.id.id_gridView);
        for (int i = 0; i < n; i++)
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_image).performClick();
        album.findViewById(R.id.id_choose).performClick();
        return album;
    }

    /** Types text into the screen's message box and taps send. */
    protected void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_sendmessage)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
        settle();
    }

    /** Confirms the dialog on screen (its left button). */
    protected void confirm() {
        ((MessageDialog) ShadowDialog.getLatestDialog()).btn_double_left.performClick();
        settle();
    }

    /** The text of the latest toast. */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the TextView id in v (or on the screen a). */
    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The app's stored preference of that key. */
    protected static String pref(String key) {
        return CcPreferenceUtil.readString(RuntimeEnvironment.getApplication(), ContentUtil.SHAREPREFERENCES, key);
    }

    /** Runs the main looper until the app's executor has been idle for a while and no message is due. */
    protected void settle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ImageLoaderApp.getIns().executorService;
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = executor.getActiveCount() == 0
                    && executor.getTaskCount() == executor.getCompletedTaskCount();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
