package com.runner.org.sociaty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.runner.org.AppTestCase;
import com.runner.org.R;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.sociaty.fragment.ListFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.State;

/** Helpers of the circle tests: circles put straight into the server's state, screens started and followed. */
public abstract class CircleTestCase extends AppTestCase {

    /** The device's media store: its pictures are one JPEG in DCIM. */
    public static class Album extends ContentProvider {
        static String picture;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] { picture });
            return c;
        }

        /** scan_file (asked when a camera is handed a file to write): the file is taken in as it is. */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void prepare() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/run.jpg");
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Album.picture = f.getPath();
        Robolectric.setupContentProvider(Album.class, "media");
    }

    @After
    public void clearPictures() {
        ImageValue.refresh();
    }

    /** A user the server knows, not signed in here. */
    protected State.User user(String name) {
        synchronized (state) {
            State.User u = new State.User();
            u.id = state.seq("user");
            u.name = name;
            state.users.put(u.id, u);
            return u;
        }
    }

    /** A live circle of type "1" (跑团) in city 315, created by owner; each of members joins with role "1". */
    protected State.Space circle(State.User owner, String name, State.User... members) {
        synchronized (state) {
            State.Space c = new State.Space();
            c.id = state.seq("space");
            c.name = name;
            c.desc = name + "的简介";
            c.typeId = "1";
            c.city = "315";
            c.owner = owner.id;
            state.spaces.put(c.id, c);
            member(c, owner, "3");
            for (State.User m : members) member(c, m, "1");
            return c;
        }
    }

    protected void member(State.Space c, State.User u, String role) {
        synchronized (state) {
            State.Member m = new State.Member();
            m.socId = c.id;
            m.userId = u.id;
            m.role = role;
            m.time = System.nanoTime();
            state.members.add(m);
        }
    }

    protected String role(State.Space c, State.User u) {
        synchronized (state) {
            for (State.Member m : state.members) if (m.socId == c.id && m.userId == u.id) return m.role;
            return null;
        }
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** Starts the screen the activity asked for, as the system would. */
    protected Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list of the ListFragment with that id. */
    protected ListView list(FragmentActivity a, int fragmentId) {
        return ((ListFragment) a.getSupportFragmentManager().findFragmentById(fragmentId)).listView.getRefreshableView();
    }

    /** Row i of the list as its adapter draws it (header rows not counted), in a parent as on screen. */
    protected View row(ListView lv, int i) {
        View v = lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
        new FrameLayout(lv.getContext()).addView(v);
        return v;
    }

    /** The text of view id in each row of the list. */
    protected List<String> rows(ListView lv, int id) {
        List<String> out = new ArrayList<String>();
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++)
            out.add(text(row(lv, i), id));
        return out;
    }

    /** In the album the activity started: taps the first picture and confirms. Returns the album screen. */
    protected Activity choosePicture(Intent album) {
        Activity chooser = open(ImageChooseActivity.class, album);
        GridView grid = (GridView) chooser.findViewById(R.id.id_gridView);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
        chooser.findViewById(R.id.id_choose).performClick();
        return chooser;
    }

    /** Tapping target opens the photo popup: album, then the crop returns its "data" bitmap; settles the upload. */
    protected void pickPhoto(Activity a, View target) {
        target.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent album = sa.getNextStartedActivityForResult().intent;
        ShadowActivity chooser = shadowOf(choosePicture(album));
        sa.receiveResult(album, chooser.getResultCode(), chooser.getResultIntent());
        Intent crop = sa.getNextStartedActivityForResult().intent;
        sa.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        settle();
    }
}
