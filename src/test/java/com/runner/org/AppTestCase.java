package com.runner.org;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.runner.org.application.ImageLoaderApp;
import com.runner.org.util.Md5Util;
import com.runner.org.util.mine.CcPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

import server.Server;
import server.State;

/** Base of the app's tests: the server replacement runs for each test; settle() lets the app's work finish. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected State state;

    @Before
    public void startServer() throws Exception {
        state = Server.start(8080);
    }

    /** A phone user stored on the server and signed in on this device, as a login leaves it. */
    protected State.User signIn(String phone, String name) {
        State.User u = new State.User();
        synchronized (state) {
            u.id = state.seq("user");
            u.phone = phone;
            u.pass = Md5Util.string2MD5("abc123");
            u.name = name;
            state.users.put(u.id, u);
        }
        CcPreferenceUtil.write(RuntimeEnvironment.getApplication(), ContentUtil.SHAREPREFERENCES,
                "userId", String.valueOf(u.id));
        CcPreferenceUtil.write(RuntimeEnvironment.getApplication(), ContentUtil.SHAREPREFERENCES,
                "loginType", "0");
        return u;
    }

    @After
    public void stopServer() {
        Server.stop();
    }

    /** Runs the main looper until the app's executor is idle and no message is due. */
    protected void settle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ImageLoaderApp.getIns().executorService;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (executor.getTaskCount() == executor.getCompletedTaskCount()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (executor.getTaskCount() == executor.getCompletedTaskCount()) return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
