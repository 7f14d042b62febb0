/*
 * Tests the reply screen of one floor, a top-level comment on a post. Every test seeds the same
 * server state in seed and reaches the screen through the post's detail, then checks rows, toasts
 * and the server's comments.
 */
package com.runner.org.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.runner.org.R;

import org.junit.Before;
import org.junit.Test;

import server.State;

/** One floor's replies: reading page by page, replying, deleting and reporting a reply. */
public class CommentDetailTest extends TopicCase {
    /**
     * Set again before each test; floor is Ann's top-level comment, parent null.
     */
    State.User me, ann;
    State.Post post;
    State.Comment floor;

    @Before
    public void seed() throws Exception {
        me = signIn("13800138000", "Runner01");
        ann = user("Ann");
        post = post(circle(me), ann, "周末约跑", "");
        floor = comment(post, null, ann, "谁去");
    }

    /** The floor's replies screen, opened by a tap on its row in the post's detail. */
    CommentDetailActivity openFloor() {
        // The post's detail is opened and its first comment row tapped, which starts the floor
        // screen.
        PostDetailActivity detail = openPost(post, 0);
        row(detail, 1).performClick();
        return next(detail, CommentDetailActivity.class);
    }

    @Test
    public void repliesOfAFloorPageByPage() {
        // 101 replies are one more than fits on the first page.
        for (int i = 1; i <= 101; i++) comment(post, floor, ann, "回复" + i);
        CommentDetailActivity floorScreen = openFloor();
        assertEquals("1楼", text(floorScreen, R.id.titleText));
        assertEquals("谁去", text(floorScreen.view, R.id.post_desc));
        assertEquals(101, list(floorScreen).getCount()); // header + page 1
        assertEquals("回复1", text(row(floorScreen, 1), R.id.topic_desc));
        pullUp(floorScreen);
        // Pulling up loads the one remaining reply: header plus 101.
        assertEquals(102, list(floorScreen).getCount());
    }

    @Test
    public void replyToAFloor() {
        CommentDetailActivity floorScreen = openFloor();
        floorScreen.findViewById(R.id.btn_send).performClick();
        // An empty reply is refused with a toast before any request.
        assertEquals("写点内容再评论吧", toast());
        ((EditText) floorScreen.findViewById(R.id.et_sendmessage)).setText("我去");
        floorScreen.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals("评论成功...", toast());
        assertEquals("我去", text(row(floorScreen, 1), R.id.topic_desc));
        // The reply is expected to get the id right after the floor's, as no other comment is made
        // in between.
        State.Comment reply = state.comments.get(floor.id + 1);
        assertEquals(floor.id, reply.parent);
        assertEquals(me.id, reply.userId);
    }

    @Test
    public void deleteMyReplyAndReportAnothers() {
        State.Comment hers = comment(post, floor, ann, "一起");
        State.Comment mine = comment(post, floor, me, "好的");
        CommentDetailActivity floorScreen = openFloor();
        // The first row is Ann's reply, so its button reports it.
        row(floorScreen, 1).findViewById(R.id.topic_del).performClick();
        settle();
        confirm();
        assertEquals("举报成功", toast());
        // The second row is my reply, so the same button deletes it.
        row(floorScreen, 2).findViewById(R.id.topic_del).performClick();
        settle();
        confirm();
        assertEquals("删除成功", toast());
        assertTrue(mine.deleted && !hers.deleted);
        // Header plus Ann's remaining reply.
        assertEquals(2, list(floorScreen).getCount());
        assertEquals("一起", text(row(floorScreen, 1), R.id.topic_desc));
    }
}
