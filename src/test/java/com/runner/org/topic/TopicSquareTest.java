/*
 * Tests the topic square (TopicMainActivity), creating a topic in TopicCreateActivity, and the
 * topic info screen. topic() reuses circle() to make a space, then marks it as a topic with a name
 * and a creation time. That time matters: topics made now come first in the square and count
 * toward the daily limit, while a time of 0 does neither. square() builds the square directly and
 * settles it. The tests check row order, the per-user list, the appended page, the remaining-count
 * label and the refusal once the daily limit is reached.
 */
package com.runner.org.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.runner.org.R;
import com.runner.org.friend.SupportPeopleActivity;
import com.runner.org.topic.model.TopicDetailModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

/** The older topic square (started directly): the lists, creating a topic, a topic's info. */
public class TopicSquareTest extends TopicCase {

    /**
     * Pass created 0 for an old topic, or the current time for one that counts as made today.
     */
    State.Space topic(State.User owner, String name, long created) {
        State.Space t = circle(owner);
        t.topic = true;
        t.name = name;
        t.created = created;
        return t;
    }

    TopicMainActivity square() {
        TopicMainActivity a = Robolectric.buildActivity(TopicMainActivity.class).setup().get();
        settle();
        return a;
    }

    @Test
    public void topicSquareListsAllAndMine() throws Exception {
        State.User me = signIn("13800138000", "Runner01");
        State.Space hot = topic(user("Ann"), "马拉松", 0);
        // Ten posts make this the topic whose space later lists ten rows.
        for (int i = 0; i < 10; i++) post(hot, me, "帖" + i, "");
        topic(me, "夜跑", System.currentTimeMillis());
        TopicMainActivity square = square();
        // "夜跑" was made now, so it lists above "马拉松", which was made at time 0.
        View first = row(square, 1); // row 0 is the banner
        assertEquals("夜跑", text(first, R.id.topic_title));
        assertEquals("0次浏览", text(first, R.id.topic_browseCount));
        assertEquals(View.VISIBLE, first.findViewById(R.id.topic_state_img).getVisibility());
        assertEquals(View.VISIBLE, row(square, 2).findViewById(R.id.topic_state_img).getVisibility());
        // right_btn switches to the "mine" list. It has one group holding one child, since only
        // "夜跑" is owned by me.
        square.findViewById(R.id.right_btn).performClick();
        settle();
        ExpandableListView mine = ((PullToRefreshExpandableListView) square.findViewById(R.id.listView_right))
                .getRefreshableView();
        assertEquals(1, mine.getExpandableListAdapter().getGroupCount());
        assertEquals(1, mine.getExpandableListAdapter().getChildrenCount(0));
        square.findViewById(R.id.left_btn).performClick();
        settle();
        // Row 2 is "马拉松". Opening its space must also raise its browse count from 0 to 1.
        row(square, 2).performClick();
        TopicDetailActivity space = next(square, TopicDetailActivity.class);
        assertEquals(10, list(space).getCount());
        assertEquals(1, hot.browse);
    }

    @Test
    public void topicSquarePagesUpByAppending() throws Exception {
        State.User me = signIn("13800138000", "Runner01");
        // 101 topics with the same creation time of 0.
        for (int i = 0; i < 101; i++) topic(me, "话题" + i, 0);
        TopicMainActivity square = square();
        // The first page fills the list with the banner plus 100 topics, and pulling up appends
        // the remaining one.
        assertEquals(101, list(square).getCount()); // banner + page 1
        pullUp(square);
        ListView list = list(square);
        assertEquals(102, list.getCount());
        // With equal creation times, the last-made topic, "话题100", still lists first.
        assertEquals("话题100", text(list.getChildAt(1), R.id.topic_title));
    }

    @Test
    public void createATopic() throws Exception {
        State.User me = signIn("13800138000", "Runner01");
        TopicMainActivity square = square();
        square.findViewById(R.id.topic_create).performClick();
        TopicCreateActivity create = next(square, TopicCreateActivity.class);
        // No topics made today, so the label offers all five.
        assertEquals("今天还可以申请5次", text(create, R.id.count));
        // An empty name is refused before anything is sent.
        create.findViewById(R.id.topic_create).performClick();
        assertEquals("话题名称不能为空", toast());
        ((EditText) create.findViewById(R.id.topic_title)).setText("越野跑");
        ((EditText) create.findViewById(R.id.topic_desc)).setText("山里见");
        create.findViewById(R.id.topic_create).performClick();
        settle();
        assertEquals("创建成功", toast());
        assertTrue(create.isFinishing());
        // After the create screen finishes, the square's first topic row is the new topic.
        assertEquals("越野跑", text(row(square, 1), R.id.topic_title));
        assertEquals(me.id, state.spaces.values().iterator().next().owner);
    }

    @Test
    public void sixthTopicOfTheDayIsRefused() throws Exception {
        State.User me = signIn("13800138000", "Runner01");
        // Four topics made today leave one, as the label shows.
        for (int i = 0; i < 4; i++) topic(me, "话题" + i, System.currentTimeMillis());
        TopicCreateActivity create = Robolectric.buildActivity(TopicCreateActivity.class).setup().get();
        settle();
        assertEquals("今天还可以申请1次", text(create, R.id.count));
        // A fifth topic is made elsewhere after the screen loaded. The screen still offers one, so
        // only the server's answer refuses the sixth.
        topic(me, "别处建的", System.currentTimeMillis());
        ((EditText) create.findViewById(R.id.topic_title)).setText("第六个");
        ((EditText) create.findViewById(R.id.topic_desc)).setText("描述");
        create.findViewById(R.id.topic_create).performClick();
        settle();
        assertEquals("创建太多了,每天只能创建5个话题", toast());
        // After the refusal, the create button no longer has a click listener.
        assertFalse(create.findViewById(R.id.topic_create).hasOnClickListeners());
    }

    @Test
    public void topicInfoShowsTheGivenTopic() throws Exception {
        signIn("13800138000", "Runner01");
        // The screen shows the model passed under the "topicDetailModel" extra.
        TopicDetailModel m = new TopicDetailModel();
        m.setTopicId("7");
        m.setTopicName("越野跑");
        m.setPostCount("12");
        m.setAuthorName("Ann");
        TopicDetailInfoActivity info = Robolectric.buildActivity(TopicDetailInfoActivity.class,
                new Intent().putExtra("topicDetailModel", m)).setup().get();
        assertEquals("越野跑", text(info, R.id.topic_title));
        assertEquals("12", text(info, R.id.topic_postCount));
        assertEquals("Ann", text(info, R.id.topic_userName));
        // topic_attention opens SupportPeopleActivity titled "关注的人".
        info.findViewById(R.id.topic_attention).performClick();
        SupportPeopleActivity fans = next(info, SupportPeopleActivity.class);
        assertEquals("关注的人", text(fans, R.id.titleText));
    }
}
