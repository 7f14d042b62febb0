package com.runner.org.sociaty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.runner.org.AppTestCase;
import com.runner.org.MediaStoreStub;
import com.runner.org.R;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.sociaty.fragment.ListFragment;

import org.junit.Assert;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.State;

/** Helpers of the circle tests: circles put straight into the server's state, screens started and followed. */
public abstract class CircleTestCase extends AppTestCase {

    /** The media store holds one JPEG in DCIM. */
    @Before
    public void prepare() throws Exception {
        MediaStoreStub.holding(MediaStoreStub.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/run.jpg"), 64, 48));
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

    /** Starts the screen the activity asked for, as the system would. */
    protected Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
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

    /** Tapping target opens the photo popup: album, then the crop returns its "data" bitmap; settles the upload. */
    protected void pickPhoto(Activity a, View target) {
        target.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent album = sa.getNextStartedActivityForResult().intent;
        ShadowActivity chooser = shadowOf(choosePictures(open(ImageChooseActivity.class, album), 1));
        sa.receiveResult(album, chooser.getResultCode(), chooser.getResultIntent());
        Intent crop = sa.getNextStartedActivityForResult().intent;
        Assert.assertEquals(crop.getIntExtra("outputX", 0) * crop.getIntExtra("aspectY", 0),
                crop.getIntExtra("outputY", 0) * crop.getIntExtra("aspectX", 0)); // saved unstretched
        sa.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        settle();
    }
}
