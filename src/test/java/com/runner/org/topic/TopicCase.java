package com.runner.org.topic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.AppTestCase;
import com.runner.org.MediaStoreStub;
import com.runner.org.R;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import server.State;

/** Helpers of the circle-post tests: stored spaces and posts, screens opened from the intents the app sends. */
abstract class TopicCase extends AppTestCase {

    State.Space circle(State.User owner) {
        State.Space c = new State.Space();
        synchronized (state) {
            c.id = state.seq("space");
            c.owner = owner.id;
            c.name = "晨跑团";
            c.created = System.currentTimeMillis();
            state.spaces.put(c.id, c);
            State.Member m = new State.Member();
            m.socId = c.id;
            m.userId = owner.id;
            m.role = "3";
            state.members.add(m);
        }
        return c;
    }

    State.Post post(State.Space sp, State.User by, String text, String pics) {
        State.Post p = new State.Post();
        synchronized (state) {
            p.id = state.seq("post");
            p.space = sp.id;
            p.userId = by.id;
            p.text = text;
            p.pics = pics;
            p.created = System.currentTimeMillis();
            state.posts.put(p.id, p);
        }
        return p;
    }

    /** The screen the activity started last, built and settled. */
    <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> a = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return a;
    }

    <T extends Activity> T next(Activity from, Class<T> cls) {
        return started(from, cls).get();
    }

    /** The post space of a circle or topic, as its callers start it. */
    TopicDetailActivity space(long id) {
        TopicDetailActivity a = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("topicId", String.valueOf(id))).setup().get();
        settle();
        return a;
    }

    ListView list(Activity a) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView_left)).getRefreshableView();
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 20000);
        return lv;
    }

    /** Row i of the list as drawn (header rows count). */
    View row(Activity a, int i) {
        return list(a).getChildAt(i);
    }

    /** Pulls the list up to load its next page. */
    void pullUp(Activity a) {
        ((PullToRefreshListView) a.findViewById(R.id.listView_left)).setRefreshingFromEnd();
        settle();
    }

    /** Real PNG pictures in the phone's camera folder, listed in the media store. */
    void photos(String... names) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        dir.mkdirs();
        File[] pictures = new File[names.length];
        for (int i = 0; i < names.length; i++) pictures[i] = png(new File(dir, names[i]));
        MediaStoreStub.holding(pictures);
    }

    /** A real picture written to f. */
    File png(File f) throws Exception {
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, f.getName().hashCode());
        ImageIO.write(img, "png", f);
        return f;
    }

    PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    void like(State.Post p, State.User u) {
        State.Link l = new State.Link();
        l.a = u.id;
        l.b = p.id;
        synchronized (state) { state.supports.add(l); }
    }

    /** A floor (parent null) or a reply to it. */
    State.Comment comment(State.Post p, State.Comment parent, State.User by, String content) {
        State.Comment c = new State.Comment();
        synchronized (state) {
            c.id = state.seq("comment");
            c.postId = p.id;
            c.parent = parent == null ? 0 : parent.id;
            c.floor = parent == null ? ++p.floors : 0;
            c.userId = by.id;
            c.content = content;
            c.created = System.currentTimeMillis();
            state.comments.put(c.id, c);
        }
        return c;
    }

    /** The space of p's circle, then p's detail opened by a tap on its row (row i). */
    PostDetailActivity openPost(State.Post p, int i) {
        return openPostScreen(p, i).get();
    }

    ActivityController<PostDetailActivity> openPostScreen(State.Post p, int i) {
        TopicDetailActivity space = space(p.space);
        row(space, i).performClick();
        return started(space, PostDetailActivity.class);
    }

    /** Item i of the post's ⋮ menu. */
    void menu(PostDetailActivity detail, int i) {
        detail.findViewById(R.id.title_right_linear1_btn2).performClick();
        ((ViewGroup) popup().getContentView()).getChildAt(i).performClick();
        settle();
    }
}
