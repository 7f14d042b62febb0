/*
 * Tests a circle's post space (TopicDetailActivity). The space is opened from the circle info
 * screen and refreshed by a pull-down. A post written in PostCreateActivity with two chosen
 * pictures must appear in it, and it can be searched from SearchTopicActivity and liked row by
 * row. Each test seeds a signed-in user and a circle straight into state, then checks rows, toasts
 * and stored records.
 */
package com.runner.org.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.R;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.sociaty.MainSociatyInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.State;

/** The circle's post space: its list, writing a post with pictures, searching, likes in the list. */
public class PostSpaceTest extends TopicCase {

    @Test
    public void circleSpaceListsPosts() throws Exception {
        State.User me = signIn("13800138000", "Runner01");
        State.User ann = user("Ann");
        State.Space c = circle(me);
        post(c, me, "第一帖", "");
        // Ann's post is made later, so it lists first. It has four pictures, yet its grid is
        // expected to hold three cells.
        post(c, ann, "早上好", "a.png,b.png,c.png,d.png");
        MainSociatyInfoActivity info = Robolectric.buildActivity(MainSociatyInfoActivity.class,
                new Intent().putExtra("socId", String.valueOf(c.id))).setup().get();
        settle();
        // lin_f on the circle info screen starts the space for that circle.
        info.findViewById(R.id.lin_f).performClick();
        TopicDetailActivity space = next(info, TopicDetailActivity.class);
        View top = row(space, 0);
        assertEquals("Ann", text(top, R.id.topic_userName));
        assertEquals("早上好", text(top, R.id.topic_desc));
        GridView grid = (GridView) top.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("第一帖", text(row(space, 1), R.id.topic_desc));
        // A post stored after the list loaded shows only once setRefreshing reloads it, and it
        // then takes row 0.
        post(c, me, "刚发的", "");
        ((PullToRefreshListView) space.findViewById(R.id.listView_left)).setRefreshing();
        settle();
        assertEquals("刚发的", text(row(space, 0), R.id.topic_desc));
    }

    @Test
    public void postWithPicturesReachesTheSpace() throws Exception {
        State.User me = signIn("13800138000", "Runner01");
        State.Space c = circle(me);
        // Two named pictures go into the media store for the chooser.
        photos("IMG_1.png", "IMG_2.png");
        TopicDetailActivity space = space(c.id);
        // img_left is visible while the space has no posts, and it must be gone once the new post
        // lists (as checked further down).
        assertEquals(View.VISIBLE, space.findViewById(R.id.img_left).getVisibility());
        space.findViewById(R.id.topic_create).performClick();
        // The controller is kept so the create screen can be paused and resumed after choosing.
        ActivityController<PostCreateActivity> pc = started(space, PostCreateActivity.class);
        PostCreateActivity create = pc.get();
        create.findViewById(R.id.activity_selectimg_send).performClick();
        assertEquals("写点内容或照片再发布吧", toast());
        GridView grid = (GridView) create.findViewById(R.id.noScrollgridview);
        // Cell 0 of the empty grid opens the picture-source popup.
        grid.performItemClick(null, 0, 0);
        popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        choosePictures(next(create, ImageChooseActivity.class), 2);
        pc.pause().resume();
        settle();
        // Two chosen pictures plus one more cell make three.
        assertEquals(3, grid.getAdapter().getCount());
        ((EditText) create.findViewById(R.id.save_text)).setText("今天10公里");
        create.findViewById(R.id.activity_selectimg_send).performClick();
        settle();
        assertEquals("发布成功", toast());
        assertTrue(create.isFinishing());
        State.Post p = state.posts.values().iterator().next();
        assertEquals("今天10公里", p.text);
        // p.pics holds comma-separated upload ids, and state.uploads maps each id back to its file
        // name.
        assertEquals(2, p.pics.split(",").length);
        assertEquals("IMG_1.png", state.uploads.get(p.pics.split(",")[0]));
        // A second settle, after the create screen finished, before the space is expected to show
        // the new post.
        settle();
        assertEquals("今天10公里", text(row(space, 0), R.id.topic_desc));
        assertEquals(View.GONE, space.findViewById(R.id.img_left).getVisibility());
    }

    @Test
    public void searchPostsOfTheSpace() throws Exception {
        State.User me = signIn("13800138000", "Runner01");
        State.Space c = circle(me);
        post(c, me, "周六10公里", "");
        post(c, me, "周日休息", "");
        // A post in another circle that also contains "10公里" must not match.
        post(circle(me), me, "别的圈子10公里", "");
        TopicDetailActivity space = space(c.id);
        space.findViewById(R.id.title_right_image).performClick();
        SearchTopicActivity search = next(space, SearchTopicActivity.class);
        ((EditText) search.findViewById(R.id.search_content)).setText("10公里");
        ListView list = (ListView) search.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("周六10公里", text(list.getAdapter().getView(0, null, list), R.id.topic_desc));
    }

    @Test
    public void likeAndUnlikeTheTappedRow() throws Exception {
        State.User me = signIn("13800138000", "Runner01");
        State.Space c = circle(me);
        State.Post older = post(c, me, "旧帖", "");
        // The later post lists first, so "旧帖" is row 1.
        post(c, me, "新帖", "");
        TopicDetailActivity space = space(c.id);
        row(space, 1).findViewById(R.id.topic_support).performClick();
        settle();
        assertEquals("点赞成功", toast());
        assertEquals("1", text(row(space, 1), R.id.topic_support));
        // Only the tapped row changes, and a row with no likes shows empty text.
        assertEquals("", text(row(space, 0), R.id.topic_support));
        // Link.b holds the liked post's id.
        assertEquals(older.id, state.supports.get(0).b);
        row(space, 1).findViewById(R.id.topic_support).performClick();
        settle();
        assertEquals("取消点赞成功", toast());
        assertEquals("", text(row(space, 1), R.id.topic_support));
        // The like is added behind the screen, so the next tap tries to like again and gets
        // "已经点过赞".
        like(older, me); // liked meanwhile elsewhere
        row(space, 1).findViewById(R.id.topic_support).performClick();
        settle();
        assertEquals("已经点过赞", toast());
    }
}
