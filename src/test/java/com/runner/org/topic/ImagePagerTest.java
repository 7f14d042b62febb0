/*
 * Drives the full-screen picture viewer that opens from a post's picture grid. view() seeds a
 * signed-in user, a circle and one post with the given comma-separated pictures, then taps grid
 * cell i in the circle's space and builds the screen that tap started. save() taps the save
 * button, picks the camera item of the popup, then polls the main looper until a toast shows. The
 * tests check the "n/total" indicator as pages change, that one new file appears in
 * FileUtils.SDPATH_USER and is still there after another screen finishes, and that a failed
 * download gives an error toast.
 */
package com.runner.org.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.runner.org.R;
import com.runner.org.sociaty.MainSociatyInfoActivity;
import com.runner.org.util.FileUtils;
import com.runner.org.util.show.HackyViewPager;
import com.runner.org.util.show.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.State;

/** The full-screen picture viewer: swiping and saving. */
public class ImagePagerTest extends TopicCase {

    /** The viewer opened from picture i of the first post in a circle's space. */
    ImagePagerActivity view(String pics, int i) throws Exception {
        State.User me = signIn("13800138000", "Runner01");
        State.Post p = post(circle(me), me, "看图", pics);
        TopicDetailActivity space = space(p.space);
        // Row 0 is the only post in the space, and its gridView holds the picture cells.
        GridView grid = (GridView) row(space, 0).findViewById(R.id.gridView);
        // getView with a null convertView builds cell i anew. A click on its image is what
        // launches ImagePagerActivity, which next() then picks up.
        grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_grida_image).performClick();
        return next(space, ImagePagerActivity.class);
    }

    /** Taps 下载图片 in the viewer's save menu and waits for the toast its download thread sends. */
    String save(ImagePagerActivity viewer) throws Exception {
        // Without this reset, a toast from an earlier save would count as this save's result and
        // end the wait at once.
        ShadowToast.reset();
        viewer.findViewById(R.id.save).performClick();
        popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        // Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so a
        // toast posted from elsewhere is shown. If no toast comes, null is returned and the
        // caller's assertEquals fails.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void swipeThroughAPostsPictures() throws Exception {
        // Position 1 of four pictures shows as "2/4", the position plus one over the count.
        ImagePagerActivity viewer = view("event1.png,event2.png,event3.png,event4.png", 1);
        assertEquals("2/4", text(viewer, R.id.indicator));
        HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.pager);
        // Jumps to index 3, the last page, so the indicator must read "4/4" once settled.
        pager.setCurrentItem(3);
        settle();
        assertEquals("4/4", text(viewer, R.id.indicator));
        ImageView shown = (ImageView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.image);
        assertEquals(160, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth()); // the event picture
    }

    @Test
    public void saveAPictureAndKeepItAfterAPhotoScreenCloses() throws Exception {
        // The second picture, gone.png, is the one whose save must fail later.
        ImagePagerActivity viewer = view("event1.png,gone.png", 0);
        File dir = new File(FileUtils.SDPATH_USER);
        // Names taken before the save, so the new file is found by difference. A missing folder
        // counts as empty.
        List<String> before = dir.exists() ? Arrays.asList(dir.list()) : new ArrayList<String>();
        assertEquals("下载成功,请到" + FileUtils.SDPATH_USER + "下查看!", save(viewer));
        List<File> saved = new ArrayList<File>();
        for (File f : dir.listFiles()) if (!before.contains(f.getName())) saved.add(f);
        assertEquals(1, saved.size());
        // A circle info screen is opened and finished in between, and the saved file must still
        // exist afterwards.
        MainSociatyInfoActivity info = Robolectric.buildActivity(MainSociatyInfoActivity.class,
                new Intent().putExtra("socId", "1")).setup().get();
        settle();
        info.finish();
        assertTrue(saved.get(0).exists());
        ((HackyViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 shows gone.png, and saving it must end in the error toast instead of a new file.
        assertEquals("下载错误!", save(viewer));
    }
}
