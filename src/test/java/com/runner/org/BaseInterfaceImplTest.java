/*
 * Checks how BaseInterfaceImpl turns XML responses into model objects and into handler messages.
 * The handler built by handler() records the last Message it is given in got: a copy of a dealt
 * message, or a new one with what -100 when it reports no network. Each test calls a
 * BaseInterfaceImpl method, settles, then asserts on got. Parsing is checked on in-memory bytes,
 * and string results are checked against an empty URL and a local HttpServer on port 8099.
 */
package com.runner.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;

import com.runner.org.entity.UserInfo;
import com.runner.org.topic.model.PostModel;
import com.runner.org.util.mine.CcHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;

/** The XML rules of BaseInterfaceImpl, which every server call rests on. */
public class BaseInterfaceImplTest extends AppTestCase {

    private final BaseInterfaceImpl base = new BaseInterfaceImpl();
    /**
     * Last message seen by any handler from handler(); set back to null when a following call must
     * prove it delivered a message of its own.
     */
    private Message got;

    private CcHandler handler() {
        return new CcHandler() {
            @Override
            public void hasNoNet() {
                // hasNoNet receives no message, so one is made with what -100 to tell this path
                // apart from a parsed answer.
                got = Message.obtain();
                got.what = -100;
            }

            @Override
            public void dealMessage(Message msg) {
                // Keeps a copy of the delivered message so its what and obj can still be read
                // after delivery.
                got = Message.obtain(msg);
            }
        };
    }

    @Test
    public void itemRowsBecomeModelsAndOneObjectTakesItsFields() throws Exception {
        // Each item row becomes one PostModel: two rows give a list of 2, and index 1 carries
        // postId "4" and text "b".
        byte[] list = ("<response><item><postId>3</postId><text>a</text></item>"
                + "<item><postId>4</postId><text>b</text></item></response>").getBytes("UTF-8");
        List<Object> posts = base.parseObjectList(list, new PostModel());
        assertEquals(2, posts.size());
        assertEquals("4", ((PostModel) posts.get(1)).getPostId());
        assertEquals("b", ((PostModel) posts.get(1)).getText());

        // With no item rows, the response's child tags fill a single UserInfo; the test expects
        // the upper-case tag USERID to reach getUserId.
        byte[] one = "<response><rt>0</rt><userName>Runner01</userName><USERID>7</USERID></response>"
                .getBytes("UTF-8");
        UserInfo user = (UserInfo) base.parseObject(one, new UserInfo());
        assertEquals("Runner01", user.getUserName());
        assertEquals("7", user.getUserId());
        assertEquals("0", user.getRt());
    }

    @Test
    public void stringResultHandsOnRtAsWhat() throws Exception {
        // With an empty URL and a phoneLogin body, the expected answer has what 3 and obj "3", the
        // same value as a number and as a string.
        base.getCcStringResult("", "<opType>phoneLogin</opType><userPhone>13800138000</userPhone>"
                + "<userPassword>x</userPassword>", handler());
        settle();
        assertEquals(3, got.what);
        assertEquals("3", got.obj);

        // A one-element array lets the handler lambda read a body the test replaces between calls.
        final String[] answer = {"<response><rt>ok</rt></response>"};
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 8099), 0);
        odd.createContext("/", ex -> {
            byte[] body = answer[0].getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        odd.start();
        try {
            base.getCcStringResult("http://localhost:8099/x", "<opType>any</opType>", handler());
            settle();
            // A response whose rt is the non-numeric "ok" still yields what 1.
            assertEquals(1, got.what);
            answer[0] = "<response><rt"; // cut off: the parse fails, the call still answers
            got = null;
            base.getCcStringResult("http://localhost:8099/x", "<opType>any</opType>", handler());
            settle();
        } finally {
            // Stopping in finally frees port 8099 even when an assert inside the try fails.
            odd.stop(0);
        }
        assertEquals(1, got.what);
    }

    @Test
    public void noNetworkGivesMinus100() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check find no network, so hasNoNet runs
        // instead of a request.
        shadowOf(cm).setActiveNetworkInfo(null);
        base.getCcObjectList("", "<opType>getSocTypeList</opType>", new PostModel(), handler());
        settle();
        assertEquals(-100, got.what);
        assertNull(got.obj);
    }
}
