/*
 * Drives the friend chat screen, MsgActivity, from start to finish under Robolectric. Each test
 * seeds users, the friendship and messages through op requests as if from another phone. It then
 * reaches the chat through Bob's page and checks the drawn list, the toasts and the server State.
 * The chat field holds the controller that the helpers share, and closeChat tears it down after
 * each test. until does the waiting: it settles and sleeps in rounds, then idles the main looper.
 * Tests that send call noPoll first, so the list changes only through the screen's own fetches.
 */
package com.runner.org.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.MediaStoreStub;
import com.runner.org.R;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.sociaty.talk.MessageModel;
import com.runner.org.userinfo.UserInfoActivity;
import com.runner.org.util.common.CommomUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import server.State;

/** The private chat with a friend: reading (J78) and sending text or a picture (J79). */
public class ChatTest extends FriendTestCase {

    /**
     * Set by friendsWithMessages, which must run before openChat, because openChat goes to bob's
     * page.
     */
    private State.User bob, amy;
    /**
     * Set only by openChat; it stays null in tests that never open the chat, which closeChat
     * checks.
     */
    private ActivityController<MsgActivity> chat;

    /** Amy and Bob are friends; Bob has written n messages "m0".."m(n-1)". */
    private void friendsWithMessages(int n) throws Exception {
        // Amy is signed in last, so the chat is seen from her side; the send tests expect stored
        // messages from amy.id to bob.id.
        bob = user("13900000002", "Bob");
        amy = signIn("13800138000", "Amy");
        // Amy asks and Bob accepts. The accept op swaps the roles, with Bob as userId and Amy as
        // friendId.
        op("<opType>addFriend</opType><userId>" + amy.id + "</userId><friendId>" + bob.id + "</friendId><remarkMsg>你好</remarkMsg>");
        op("<opType>acceptFriend</opType><friendId>" + amy.id + "</friendId><userId>" + bob.id + "</userId>");
        // Each message goes from Bob to Amy, so n = 15 stores m0..m14 in the order they were sent.
        for (int i = 0; i < n; i++) say(bob, amy, "m" + i);
    }

    private void say(State.User from, State.User to, String text) throws Exception {
        // text is spliced into the XML without escaping, so callers pass plain text only; msgPic
        // stays empty for a text message.
        op("<opType>addMessage</opType><userId>" + from.id + "</userId><msgText>" + text
                + "</msgText><msgPic></msgPic><friendId>" + to.id + "</friendId>");
    }

    /** Bob's page, "找他聊天", and the chat's first load. */
    private MsgActivity openChat() throws Exception {
        // Reaches Bob's page as the search screen does, through goFriendUserDetail on a CommomUtil
        // bound to an opened SearchFriendActivity1.
        CommomUtil.getIns(open(SearchFriendActivity1.class, null)).goFriendUserDetail("" + bob.id);
        settle();
        // follow checks that the started screen is UserInfoActivity. Clicking its friend button
        // starts the chat, whose intent next() takes for buildActivity.
        follow(UserInfoActivity.class).findViewById(R.id.friend).performClick();
        chat = Robolectric.buildActivity(MsgActivity.class, next()).setup();
        // The first load counts as done on either outcome, the empty picture or at least one row,
        // so the zero-message test can use openChat too.
        until(() -> chat.get().findViewById(R.id.img_no).getVisibility() == View.VISIBLE || messages().getCount() > 0);
        return chat.get();
    }

    /** Stops the 3 s poll, so that only the screen's own fetches run (each test that sends). */
    private void noPoll() {
        // Writes the field on the live activity; it must come after openChat, because chat is null
        // before it.
        chat.get().getMsg = false;
    }

    @After
    public void closeChat() {
        // Runs the lifecycle down in order, so no activity outlives its test.
        if (chat != null) chat.pause().stop().destroy();
    }

    private ListView messages() {
        // The pull-to-refresh view wraps the real ListView, whose adapter and children the helpers
        // read.
        return ((PullToRefreshListView) chat.get().findViewById(R.id.listView)).getRefreshableView();
    }

    private String message(int i) {
        // Reads the model from the adapter, not from a drawn row, so rows off screen count too;
        // index 0 is the oldest message shown.
        return ((MessageModel) messages().getAdapter().getItem(i)).getUserMsg();
    }

    private String lastMessage() {
        // The newest message, at count minus one; callers use it only once the list has rows.
        return message(messages().getCount() - 1);
    }

    /** Taps 图片, then the grid's add cell, then the popup's button. */
    private void attach(MsgActivity m, int button) {
        m.findViewById(R.id.btn_head).performClick();
        GridView pictures = (GridView) m.findViewById(R.id.vp_img);
        // Runs pending main-thread work so the grid has its children before getChildAt(0) is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        // The popup is whichever one the application shadow saw last, so button must be an id
        // inside that popup's content.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
    }

    private void until(BooleanSupplier done) throws Exception {
        // At most 100 rounds of 50 ms, about 5 s. If done never holds, the loop simply ends and
        // the asserts that follow report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
            Thread.sleep(50);
        }
        // This final idle runs posted work even when done already held on entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With 15 messages the first load shows the newest 12, m3..m14, so row 0 is m3 (15 − 12 = 3).
     */
    @Test
    public void chatShowsLatestTwelveNewOnesByPollingAndEarlierOnPull() throws Exception {
        friendsWithMessages(15);
        MsgActivity m = openChat();
        assertEquals("Bob", text(m, R.id.titleText));
        assertEquals(12, messages().getCount());
        assertEquals("m3", message(0));
        // The last drawn row shows m14 in msg_he_remark, the view used for an incoming message.
        View last = messages().getChildAt(messages().getChildCount() - 1);
        assertEquals("m14", text(last, R.id.msg_he_remark));

        // Sent while the poll still runs, so only the poll can bring it in, making 13 rows.
        say(bob, amy, "在吗");
        until(() -> messages().getCount() == 13);
        assertEquals("在吗", lastMessage());

        // With the poll off, only the pull can change the count: 13 rows plus m0..m2 make 16, with
        // m0 first and the new message still last.
        noPoll();
        settle();
        ((PullToRefreshListView) m.findViewById(R.id.listView)).setRefreshing();
        until(() -> messages().getCount() == 16);
        assertEquals("m0", message(0));
        assertEquals("在吗", lastMessage());
    }

    @Test
    public void pullWhileThePollRunsStillPutsEarlierOnesFirst() throws Exception {
        friendsWithMessages(15);
        MsgActivity m = openChat();
        ((PullToRefreshListView) m.findViewById(R.id.listView)).setRefreshing();
        Thread.sleep(3500); // a poll goes out before the pull's answer is shown
        // Exactly 15 rows, m0 first and m14 last, means the poll's answer neither duplicated rows
        // nor broke the order of the pull.
        until(() -> messages().getCount() == 15);
        assertEquals("m0", message(0));
        assertEquals("m14", lastMessage());
    }

    @Test
    public void emptyChatShowsTheEmptyPicture() throws Exception {
        friendsWithMessages(0);
        // No messages, so openChat returns on the empty-picture branch.
        assertEquals(View.VISIBLE, openChat().findViewById(R.id.img_no).getVisibility());
    }

    @Test
    public void sendTextShowsItAndRefusesEmptyOrLong() throws Exception {
        friendsWithMessages(1);
        MsgActivity m = openChat();
        noPoll();
        // The blank text is refused at once and its toast is read without waiting. Neither refusal
        // reaches the server, which still holds only Bob's one message.
        send(m, " ");
        assertEquals("写点内容或图片再发布吧", ShadowToast.getTextOfLatestToast());
        // new char[201] is all '\0', and replacing it gives 201 copies of one character, one over
        // the 200 limit.
        send(m, new String(new char[201]).replace('\0', '跑'));
        assertEquals("聊天内容不能超过200字", ShadowToast.getTextOfLatestToast());
        assertEquals(1, state.messages.size());

        // Accepted text shows at once as the second row. The input is cleared, and the message is
        // stored second, from Amy to Bob.
        send(m, "明早跑吗");
        assertEquals(2, messages().getCount());
        assertEquals("明早跑吗", lastMessage());
        assertEquals("", text(m, R.id.et_sendmessage));
        State.Msg sent = state.messages.get(1);
        assertEquals(amy.id, sent.from);
        assertEquals(bob.id, sent.to);
    }

    @Test
    public void sendAPictureFromTheAlbum() throws Exception {
        // The album stub must hold a picture before the chat opens, so the chooser has something
        // to pick.
        MediaStoreStub.holding(MediaStoreStub.jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/run.jpg"), 40, 30));
        friendsWithMessages(1);
        MsgActivity m = openChat();
        noPoll();

        attach(m, R.id.item_popupwindows_Photo);
        // The chat is paused and stopped while the chooser is in front. Restarting it afterwards
        // lets it take in the choice, shown as a photo_num of 1.
        chat.pause().stop();
        choosePictures(follow(ImageChooseActivity.class), 1);
        chat.restart().start().resume();
        until(() -> "1".equals(text(m, R.id.photo_num)));

        // Empty text is sent because a picture is attached. The stored message has type "1", its
        // body is a key of state.uploads, and the shown text ends with /data/temp/ and that body.
        send(m, "");
        until(() -> messages().getCount() == 2);
        State.Msg sent = state.messages.get(1);
        assertEquals("1", sent.type);
        assertTrue(state.uploads.containsKey(sent.body));
        assertTrue(lastMessage().endsWith("/data/temp/" + sent.body));
        View last = messages().getChildAt(messages().getChildCount() - 1);
        assertEquals(View.VISIBLE, last.findViewById(R.id.msg_image).getVisibility());
    }

    @Test
    public void cancelledCameraShotSendsNoPicture() throws Exception {
        // No files, so the stub holds nothing.
        MediaStoreStub.holding();
        friendsWithMessages(1);
        MsgActivity m = openChat();
        noPoll();

        attach(m, R.id.item_popupwindows_camera);
        // The camera intent is captured, not run. Answering RESULT_CANCELED with null data must
        // leave no picture, so the text goes out as type "0".
        Intent camera = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(m).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // Pause and resume follow the result, as when the activity returns from the camera.
        chat.pause().resume();

        send(m, "你好");
        until(() -> messages().getCount() == 2);
        assertEquals("0", state.messages.get(1).type);
        assertEquals("你好", lastMessage());
    }
}
