/*
 * Exercises the circle chat screen under Robolectric against the in-memory server state. Each test
 * builds a two-member circle with circleOfTwo and writes messages straight into
 * state.circleMessages with post. It then reaches the chat the way a user does, by tapping the
 * chat entry on the circle's detail screen. The chat is held in an ActivityController field so
 * that tests can drive its lifecycle and closeChat can finish it after each test. Assertions read
 * rows as the adapter draws them and check both the screen and the stored messages.
 */
package com.runner.org.sociaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.R;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.sociaty.talk.TalkingActivity;
import com.runner.org.util.show.ImagePagerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import server.State;

/** J53–J56: the circle chat, text and pictures. */
public class CircleChatTest extends CircleTestCase {

    /**
     * Set only by openChat and null until then, which is why closeChat checks it before finishing.
     */
    private ActivityController<TalkingActivity> chat;
    private State.User me, lee;
    /**
     * The circle every post and openChat uses, so circleOfTwo must run before either of them.
     */
    private State.Space c;

    /**
     * Lee creates the circle and so gets role "3", and the signed-in user joins as an ordinary
     * member with role "1" through the varargs of circle.
     */
    private void circleOfTwo() throws Exception {
        me = signIn("13800138000", "Me");
        lee = user("Lee");
        c = circle(lee, "晨跑团", me);
    }

    /**
     * Writes under the state lock, as every helper that touches state does, so the list is not
     * changed while other code iterates it; type "0" carries text, and type "1" carries a picture
     * whose body is the upload name.
     */
    private void post(State.User u, String type, String body, long time) {
        synchronized (state) {
            State.Msg m = new State.Msg();
            m.id = state.seq("msg");
            m.space = c.id;
            m.from = u.id;
            m.type = type;
            m.body = body;
            m.time = time;
            state.circleMessages.add(m);
        }
    }

    /** The chat opened from the circle's detail screen. */
    private TalkingActivity openChat() throws Exception {
        // The detail screen reads socId as a string, hence the "" + c.id.
        Activity info = open(MainSociatyInfoActivity.class, new Intent().putExtra("socId", "" + c.id));
        info.findViewById(R.id.lin_h).performClick();
        // The chat is built from the intent the detail screen started rather than through follow,
        // so the test keeps the controller and can pause, resume or destroy the chat later.
        chat = Robolectric.buildActivity(TalkingActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        settle();
        return chat.get();
    }

    @After
    public void closeChat() {
        if (chat != null) chat.get().finish();
    }

    /**
     * The pull-to-refresh view wraps the real ListView, and the rows and the scroll position come
     * from that inner list.
     */
    private ListView messages() {
        return ((PullToRefreshListView) chat.get().findViewById(R.id.listView)).getRefreshableView();
    }

    /** Back from the camera or the album: the chat resumes and prepares the chosen picture. */
    private void resumeWithPicture() throws Exception {
        // A pause followed by a resume stands for coming back from the camera or the album, which
        // is the point where the chat prepares the chosen picture.
        chat.pause().resume();
        // Polls at most 100 times at 20 ms, about 2 s, until the photo count shows; after a
        // cancelled shot it never shows, so the loop runs out and the test goes on without
        // failing.
        for (int i = 0; i < 100 && chat.get().findViewById(R.id.photo_num).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            settle();
        }
    }

    /** Taps 图片, then the grid's add cell, then the popup's button. */
    private void attach(int button) {
        chat.get().findViewById(R.id.btn_head).performClick();
        GridView grid = (GridView) chat.get().findViewById(R.id.vp_img);
        // The add cell sits after the pictures already chosen, so its position is
        // ImageValue.bitmapList.size(), which is 0 when nothing has been chosen yet.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), ImageValue.bitmapList.size(), 0);
        // The popup is taken from the application as the latest one shown, and button selects the
        // album or the camera item in it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void chatShowsMineRightOthersLeftWithOneTimeHeaderPerMinute() throws Exception {
        circleOfTwo();
        long t = System.currentTimeMillis();
        // The first two messages lie 180000 ms (3 minutes) before the third, so rows 0 and 2 each
        // get a time header and row 1, in the same minute as row 0, gets none.
        post(lee, "0", "早上好", t - 180000);
        post(me, "0", "一起跑", t - 180000);
        post(lee, "0", "出发", t);
        openChat();
        ListView lv = messages();
        View r0 = row(lv, 0), r1 = row(lv, 1), r2 = row(lv, 2);
        // Lee's messages fill the left-hand "he" views together with his name, and the user's own
        // message fills msg_remark.
        assertEquals(Arrays.asList("早上好", "Lee", "一起跑", "出发"), Arrays.asList(text(r0, R.id.msg_he_remark),
                text(r0, R.id.msg_he_userName), text(r1, R.id.msg_remark), text(r2, R.id.msg_he_remark)));
        // The row of the user's own message shows allChat and hides heChat; the time headers read
        // GONE for row 1 and VISIBLE for rows 0 and 2.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE),
                Arrays.asList(r1.findViewById(R.id.allChat).getVisibility(), r1.findViewById(R.id.heChat).getVisibility(),
                        r1.findViewById(R.id.timeAll).getVisibility(), r0.findViewById(R.id.timeAll).getVisibility(),
                        r2.findViewById(R.id.timeAll).getVisibility()));
        // img_no is the empty-chat placeholder, shown only while the chat holds no messages.
        assertEquals(View.GONE, chat.get().findViewById(R.id.img_no).getVisibility());
    }

    @Test
    public void chatDestroyedWithoutFinishStopsPolling() throws Exception {
        circleOfTwo();
        post(lee, "0", "早上好", System.currentTimeMillis());
        openChat();
        // Destroyed without finish, so the check below fails if any periodic loading keeps running
        // after destroy.
        chat.pause().stop().destroy();
        int shown = messages().getAdapter().getCount();
        post(lee, "0", "到了", System.currentTimeMillis());
        // Waits 5.2 s of real time so that a still-running poll would have fetched the new message
        // and grown the list.
        Thread.sleep(5200);
        settle();
        assertEquals(shown, messages().getAdapter().getCount());
    }

    @Test
    public void newMessagesOfOthersScrollIntoViewAtTheBottom() throws Exception {
        circleOfTwo();
        // Thirty messages fill positions 0 to 29, and the chat opens scrolled to the last of them.
        for (int i = 0; i < 30; i++) post(lee, "0", "消息" + i, System.currentTimeMillis());
        openChat();
        assertEquals(29, messages().getLastVisiblePosition());
        post(lee, "0", "到了", System.currentTimeMillis());
        Thread.sleep(5200);
        settle();
        ListView lv = messages();
        assertEquals(31, lv.getAdapter().getCount());
        // The count grows to 31 and the last visible position moves from 29 to 30, so the new
        // message of another member was scrolled into view.
        assertEquals(30, lv.getLastVisiblePosition());
    }

    @Test
    public void sendTextToAnEmptyChatClearsTheInputAndShowsIt() throws Exception {
        circleOfTwo();
        openChat();
        assertEquals(View.VISIBLE, chat.get().findViewById(R.id.img_no).getVisibility());
        // Sending to an empty chat must hide the placeholder and clear the input field.
        send(chat.get(), "今晚7点集合");
        assertEquals(View.GONE, chat.get().findViewById(R.id.img_no).getVisibility());
        assertEquals("", ((EditText) chat.get().findViewById(R.id.et_sendmessage)).getText().toString());
        assertEquals("今晚7点集合", text(row(messages(), 0), R.id.msg_remark));
        // The message is stored on the server as well as shown, and it is the first one there.
        assertEquals("今晚7点集合", state.circleMessages.get(0).body);
    }

    @Test
    public void emptyTooLongOrNotAMemberIsNotSent() throws Exception {
        circleOfTwo();
        openChat();
        send(chat.get(), "");
        assertEquals("写点内容或图片再发布吧", toast());
        // 201 characters, one more than the limit of 200 named in the toast.
        char[] long201 = new char[201];
        Arrays.fill(long201, '跑');
        send(chat.get(), new String(long201));
        assertEquals("聊天内容不能超过200字", toast());
        synchronized (state) {
            // The membership is removed after the chat has opened, so the screen still sends and
            // the server is the one that refuses.
            state.members.removeIf(m -> m.userId == me.id);
        }
        send(chat.get(), "今晚7点集合");
        assertEquals("发送失败", toast());
        // None of the three attempts stored a message.
        assertTrue(state.circleMessages.isEmpty());
    }

    @Test
    public void sendPictureFromTheAlbum() throws Exception {
        circleOfTwo();
        openChat();
        attach(R.id.item_popupwindows_Photo);
        Intent album = shadowOf(chat.get()).getNextStartedActivity();
        // The album is asked for exactly one picture.
        assertEquals(1, album.getIntExtra("photo_num", 0));
        choosePictures(open(ImageChooseActivity.class, album), 1);
        resumeWithPicture();
        assertEquals("1", text(chat.get().findViewById(R.id.btn_head), R.id.photo_num));
        // Empty text is accepted once a picture is attached, and the picture is sent as a type "1"
        // message whose body is an upload key.
        send(chat.get(), "");
        State.Msg m = state.circleMessages.get(0);
        assertEquals("1", m.type);
        assertTrue(state.uploads.containsKey(m.body));
        assertEquals(View.VISIBLE, row(messages(), 0).findViewById(R.id.msg_image).getVisibility());
    }

    @Test
    public void cancelledCameraShotSendsNoPicture() throws Exception {
        circleOfTwo();
        openChat();
        attach(R.id.item_popupwindows_camera);
        // The camera is started for a result with the standard capture action, then cancelled with
        // no data.
        Intent camera = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(chat.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
        resumeWithPicture();
        // Only the text is sent, because the cancelled shot left no picture behind.
        send(chat.get(), "今晚7点集合");
        assertEquals(1, state.circleMessages.size());
        assertEquals("今晚7点集合", state.circleMessages.get(0).body);
    }

    @Test
    public void tapPictureOpensViewerAndAvatarOpensProfile() throws Exception {
        circleOfTwo();
        // Lee's picture message names pic.png, which the viewer receives as a URL ending in
        // /data/temp/pic.png.
        post(lee, "1", "pic.png", System.currentTimeMillis());
        openChat();
        View r = row(messages(), 0);
        r.findViewById(R.id.msg_he_image).performClick();
        Intent viewer = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayExtra("image_urls")[0].endsWith("/data/temp/pic.png"));
        open(ImagePagerActivity.class, viewer);
        // Tapping Lee's avatar starts his profile, which follow opens so the name can be checked.
        r.findViewById(R.id.chat_he_userHeadImage).performClick();
        settle();
        assertEquals("Lee", text(follow(chat.get()), R.id.mine_userName));
    }
}
