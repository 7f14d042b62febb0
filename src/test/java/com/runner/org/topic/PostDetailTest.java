/*
 * Exercises a post's detail screen, reached the way a user reaches it, by tapping the post's row
 * in its circle's space. seed() signs in "me", adds a second user Ann, a circle owned by me, and
 * one post of mine with two pictures, so each test starts from that post. Tests act only through
 * the screen's views, menu and dialogs, then check the widgets, the toasts and the shared state:
 * supports, comments, uploads and reports, plus the deleted flags on the seeded objects. Several
 * tests change that state behind an open screen to see how it answers stale data.
 */
package com.runner.org.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.runner.org.R;
import com.runner.org.friend.SupportPeopleActivity;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.imageutil.imageloader.ImageChooseActivity;
import com.runner.org.sociaty.fragment.ListFragment;
import com.runner.org.util.popup.PopShare;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import server.State;

/** A post's detail: likers, likes, comments with pictures, leaving, reporting, sharing, deleting. */
public class PostDetailTest extends TopicCase {
    State.User me, ann;
    State.Space c;
    State.Post mine;

    @Before
    public void seed() throws Exception {
        me = signIn("13800138000", "Runner01");
        ann = user("Ann");
        c = circle(me);
        mine = post(c, me, "周末约跑", "event1.png,event2.png");
    }

    @Test
    public void openPostShowsItAndItsLikers() {
        // Ten likers: the detail's grid shows nine of them, and the full likers screen lists all
        // ten.
        for (int i = 0; i < 10; i++) like(mine, user("Fan" + i));
        PostDetailActivity detail = openPost(mine, 0);
        assertEquals("周末约跑", text(detail.view, R.id.post_desc));
        assertEquals("10", text(detail.view, R.id.post_support));
        // A two-picture post is expected to show its second picture slot.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img2).getVisibility());
        assertEquals(9, ((GridView) detail.view.findViewById(R.id.zan_people)).getAdapter().getCount());
        // zan_more opens SupportPeopleActivity. Its list lives in the ListFragment with id
        // listFragment.
        detail.view.findViewById(R.id.zan_more).performClick();
        SupportPeopleActivity likers = next(detail, SupportPeopleActivity.class);
        ListFragment list = (ListFragment) likers.getSupportFragmentManager().findFragmentById(R.id.listFragment);
        assertEquals(10, list.listView.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void likeAndUnlikeThePost() {
        PostDetailActivity detail = openPost(mine, 0);
        View support = detail.view.findViewById(R.id.post_support);
        // Tapping the same view twice toggles it. The first tap adds one Link to state.supports,
        // and the second tap removes it again.
        support.performClick();
        settle();
        assertEquals("点赞成功", toast());
        assertEquals("1", text(detail.view, R.id.post_support));
        assertEquals(1, state.supports.size());
        support.performClick();
        settle();
        assertEquals("取消点赞成功", toast());
        assertEquals(0, state.supports.size());
    }

    @Test
    public void commentsListByAuthorAndOrderAndPage() {
        // comment() numbers floors by incrementing p.floors, so these are floors 1 to 100: odd
        // floors by Ann, even floors by me. "最新" becomes floor 101.
        for (int i = 0; i < 100; i++) comment(mine, null, i % 2 == 0 ? ann : me, "楼" + (i + 1));
        comment(mine, null, ann, "最新");
        PostDetailActivity detail = openPost(mine, 0);
        ListView list = list(detail);
        assertEquals(101, list.getCount()); // header + 100 floors
        // The newest floor comes first, right under the header.
        assertEquals("最新", text(list.getChildAt(1), R.id.topic_desc));
        assertEquals("101楼 ", text(list.getChildAt(1), R.id.topic_floor));
        // Row 2 is floor 100. i = 99 is odd, so that floor was written by me, the post's author,
        // and floor_host must be visible.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.floor_host).getVisibility());
        pullUp(detail);
        // Pulling up appends the one floor left off the first page, floor 1, giving 102 rows.
        assertEquals(102, list(detail).getCount());
        // Menu item 1 switches to oldest-first, so row 1 becomes "楼1".
        menu(detail, 1); // 正序
        assertEquals("楼1", text(row(detail, 1), R.id.topic_desc));
        detail.findViewById(R.id.title_right_linear1_btn1).performClick(); // 楼主
        settle();
        assertEquals(51, list(detail).getCount());
        assertEquals("楼2", text(row(detail, 1), R.id.topic_desc));
    }

    @Test
    public void pullUpShowsCommentsMadeAfterAnEmptyLoad() {
        PostDetailActivity detail = openPost(mine, 0);
        // An empty first load still shows one extra "no data" row under the header.
        assertEquals(2, list(detail).getCount()); // header + "no data" row
        comment(mine, null, ann, "沙发");
        // A comment added after the empty load must appear on pull-up, taking the place of the
        // placeholder.
        pullUp(detail);
        assertEquals("沙发", text(row(detail, 1), R.id.topic_desc));
    }

    @Test
    public void commentWithAPicture() throws Exception {
        photos("IMG_7"); // a name with no extension, as some apps save pictures
        ActivityController<PostDetailActivity> dc = openPostScreen(mine, 0);
        PostDetailActivity detail = dc.get();
        // Sending with neither text nor picture is refused with a toast.
        detail.findViewById(R.id.btn_send).performClick();
        assertEquals("写点内容或照片再发布吧", toast());
        // btn_head opens the picture panel. Cell 0 of vp_img brings up the source popup, its Photo
        // item starts ImageChooseActivity, and one picture is picked there.
        detail.findViewById(R.id.btn_head).performClick();
        ((GridView) detail.findViewById(R.id.vp_img)).performItemClick(null, 0, 0);
        popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        choosePictures(next(detail, ImageChooseActivity.class), 1);
        // Cycling pause and resume, as on coming back from the chooser, before the picture is
        // expected in the selection.
        dc.pause().resume();
        settle();
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("加油");
        detail.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals("评论成功", toast());
        State.Comment cm = state.comments.values().iterator().next();
        assertEquals("加油", cm.content);
        // state.uploads maps the stored id in cm.pics to the uploaded file name, here IMG_7 with
        // ".png" added.
        assertEquals("IMG_7.png", state.uploads.get(cm.pics)); // sent as the .png the input saved
        // After a successful send, the input is cleared and the shared selection
        // ImageValue.mSelectedImage is emptied.
        assertEquals("", ((EditText) detail.findViewById(R.id.et_sendmessage)).getText().toString());
        assertEquals(0, ImageValue.mSelectedImage.size());
        assertEquals("加油", text(row(detail, 1), R.id.topic_desc));
    }

    @Test
    public void commentWithACameraPhotoAfterACancelledOne() throws Exception {
        // No names, so the media store holds no pictures and only the camera path is used.
        photos();
        ActivityController<PostDetailActivity> dc = openPostScreen(mine, 0);
        PostDetailActivity detail = dc.get();
        detail.findViewById(R.id.btn_head).performClick();
        // The first round cancels the camera and the second returns RESULT_OK. Only the second may
        // add a picture.
        for (boolean taken : new boolean[] {false, true}) {
            ((GridView) detail.findViewById(R.id.vp_img)).performItemClick(null, 0, 0);
            popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
            Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
            Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes a real PNG at the EXTRA_OUTPUT path the app asked the camera to fill.
            if (taken) png(new File(out.getPath()));
            shadowOf(detail).receiveResult(camera, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            dc.pause().resume();
            settle();
        }
        // The cancelled round leaves nothing behind, so exactly one picture is selected.
        assertEquals(1, ImageValue.mSelectedImage.size());
        detail.findViewById(R.id.btn_send).performClick();
        settle();
        assertEquals("评论成功", toast());
        assertTrue(state.uploads.containsKey(state.comments.values().iterator().next().pics));
    }

    @Test
    public void leavingAnUnsentCommentAsksFirst() {
        PostDetailActivity detail = openPost(mine, 0);
        ((EditText) detail.findViewById(R.id.et_sendmessage)).setText("写了一半");
        // With unsent text, back must not finish the screen. It finishes only after confirm()
        // accepts the dialog.
        detail.onBackPressed();
        assertTrue(!detail.isFinishing());
        confirm();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void reportThePostOnce() {
        // A post by Ann with no pictures. Menu item 0 reports it, and a second report is refused,
        // so state.reports keeps one entry.
        PostDetailActivity detail = openPost(post(c, ann, "广告", ""), 0);
        menu(detail, 0);
        confirm();
        assertEquals("举报成功", toast());
        menu(detail, 0);
        confirm();
        assertEquals("举报失败,已经举报过", toast());
        assertEquals(1, state.reports.size());
    }

    @Test
    public void shareThePost() {
        PostDetailActivity detail = openPost(mine, 0);
        // Menu item 2 shows a PopShare, and the screen keeps that popup in popShare.
        menu(detail, 2);
        assertTrue(popup() instanceof PopShare && popup().isShowing());
        assertEquals(popup(), detail.popShare);
        State.Post gone = post(c, ann, "已删", "");
        PostDetailActivity other = openPost(gone, 0);
        // The post is marked deleted after its screen opened, so fetching share info fails with a
        // toast.
        gone.deleted = true;
        menu(other, 2);
        assertEquals("获取分享信息失败,请稍后再试", toast());
    }

    @Test
    public void deleteMyPost() {
        // Ann's later post takes row 0, so the tap on row 1 opens mine, which carries the post_del
        // button.
        post(c, ann, "别人的", "");
        TopicDetailActivity space = space(c.id);
        row(space, 1).performClick();
        PostDetailActivity detail = next(space, PostDetailActivity.class);
        detail.view.findViewById(R.id.post_del).performClick();
        confirm();
        assertEquals("删除成功", toast());
        assertTrue(detail.isFinishing() && mine.deleted);
        // Back in the space, only Ann's post is left.
        assertEquals(1, list(space).getCount());
    }

    @Test
    public void deleteMyCommentAndReportAnothers() {
        // Rows run newest first: row 1 "删过的", row 2 "我的", row 3 Ann's "楼上".
        State.Comment a = comment(mine, null, ann, "楼上");
        State.Comment m = comment(mine, null, me, "我的");
        State.Comment gone = comment(mine, null, me, "删过的");
        PostDetailActivity detail = openPost(mine, 0);
        // Deleting the comment after the screen loaded makes row 1 stale.
        gone.deleted = true; // deleted elsewhere meanwhile
        row(detail, 1).findViewById(R.id.topic_del).performClick();
        settle();
        confirm();
        assertEquals("删除失败,已经删除过", toast());
        // The stale row is dropped, leaving header plus two. Row 2 is now Ann's comment, where
        // topic_del reports instead of deletes.
        assertEquals(3, list(detail).getCount());
        row(detail, 2).findViewById(R.id.topic_del).performClick();
        settle();
        confirm();
        assertEquals("举报成功", toast());
        // Row 1 is now my own comment, and this time the delete succeeds.
        row(detail, 1).findViewById(R.id.topic_del).performClick();
        settle();
        confirm();
        assertEquals("删除成功", toast());
        assertTrue(m.deleted && !a.deleted);
        assertEquals(2, list(detail).getCount());
    }
}
