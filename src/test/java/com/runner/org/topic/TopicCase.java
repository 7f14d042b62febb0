package com.runner.org.topic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.AppTestCase;
import com.runner.org.R;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.util.view.MessageDialog;

import org.junit.Assert;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.State;

/** Helpers of the circle-post tests: stored users, spaces and posts, screens opened from the intents the app sends. */
abstract class TopicCase extends AppTestCase {

    /** The chosen pictures are process-wide: each test starts, like a fresh app, with none. */
    @Before
    public void noPicturesChosen() {
        ImageValue.refresh();
    }

    State.User user(String name) {
        State.User u = new State.User();
        synchronized (state) {
            u.id = state.seq("user");
            u.name = name;
            state.users.put(u.id, u);
        }
        return u;
    }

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

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Pulls the list up to load its next page. */
    void pullUp(Activity a) {
        ((PullToRefreshListView) a.findViewById(R.id.listView_left)).setRefreshingFromEnd();
        settle();
    }

    /** The device's media store: lists its pictures (the album reads them) and scans a camera's output file. */
    public static class Album extends ContentProvider {
        static final List<String> pictures = new ArrayList<String>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : pictures) c.addRow(new Object[] {p});
            return c;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Real PNG pictures in the phone's camera folder, listed in the media store. */
    void photos(String... names) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        dir.mkdirs();
        Album.pictures.clear();
        for (String name : names) Album.pictures.add(png(new File(dir, name)).getPath());
        Robolectric.setupContentProvider(Album.class, "media");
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

    /** In the album opened by `from`: tick the first n pictures and confirm. */
    void pick(Activity from, int n) {
        Activity album = next(from, ImageChooseActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.id_gridView);
        for (int i = 0; i < n; i++)
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_image).performClick();
        album.findViewById(R.id.id_choose).performClick();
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

    /** Confirms the dialog on screen (its left button). */
    void confirm() {
        ((MessageDialog) ShadowDialog.getLatestDialog()).btn_double_left.performClick();
        settle();
    }

    /** Item i of the post's ⋮ menu. */
    void menu(PostDetailActivity detail, int i) {
        detail.findViewById(R.id.title_right_linear1_btn2).performClick();
        ((ViewGroup) popup().getContentView()).getChildAt(i).performClick();
        settle();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
