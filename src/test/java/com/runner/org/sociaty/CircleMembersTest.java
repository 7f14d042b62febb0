/*
 * Tests the member list of a circle, the removal of a member and the owner's review of applicants.
 * Each screen is reached from the circle's detail screen through section, and memberships are
 * created or changed in state with the inherited member and role helpers. The owner can remove a
 * member by a long click and a confirm, while other viewers get no long-click action. Tests also
 * check that each screen leaves no receiver once destroyed, and that a failed agree leaves a list
 * that a refresh brings back in line with the state.
 */
package com.runner.org.sociaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.runner.org.R;
import com.runner.org.sociaty.fragment.ListFragment;
import com.runner.org.userinfo.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import server.State;

/** J51, J52, J103: the members of a circle, removing one, the review of applicants. */
public class CircleMembersTest extends CircleTestCase {

    /** The detail screen of the circle, then the section tapped there. */
    private Activity section(State.Space c, int id) throws Exception {
        // Taps id on the detail screen and returns the screen that tap started: lin_d opens the
        // members, lin_j the review.
        Activity info = open(MainSociatyInfoActivity.class, new Intent().putExtra("socId", "" + c.id));
        info.findViewById(id).performClick();
        return follow(info);
    }

    @Test
    public void membersListCreatorFirstAndOpenAProfile() throws Exception {
        State.User me = signIn("13800138000", "Me");
        State.User lee = user("Lee");
        // Lee is the owner, and the user and Wu join in that order.
        State.Space c = circle(lee, "晨跑团", me, user("Wu"));
        Activity members = section(c, R.id.lin_d);
        assertEquals("圈子成员", text(members, R.id.titleText));
        ListView lv = list((MainSociatyPersonActivity) members, R.id.listFragment);
        // The creator comes first, then the members in the order they were added.
        assertEquals(Arrays.asList("Lee", "Me", "Wu"), rows(lv, R.id.list_bigName));
        // A viewer who is not the owner gets no action on a long click.
        assertFalse(row(lv, 2).performLongClick());
        row(lv, 2).performClick();
        settle();
        Activity profile = follow(members);
        assertTrue(profile instanceof UserInfoActivity);
        assertEquals("Wu", text(profile, R.id.mine_userName));
    }

    @Test
    public void ownerRemovesAMember() throws Exception {
        State.User me = signIn("13800138000", "Me");
        State.User wu = user("Wu");
        State.Space c = circle(me, "晨跑团", user("Lee"), wu);
        MainSociatyPersonActivity members = (MainSociatyPersonActivity) section(c, R.id.lin_d);
        ListView lv = list(members, R.id.listFragment);
        // The owner's long click on a member row opens a dialog asking to confirm the removal.
        assertTrue(row(lv, 2).performLongClick());
        assertEquals("确定删除?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_msg_title));
        confirm();
        assertEquals("删除成功...", toast());
        assertNull(role(c, wu));
        // Wu's membership is gone and the open list drops him without being reopened.
        assertEquals(Arrays.asList("Me", "Lee"), rows(list(members, R.id.listFragment), R.id.list_bigName));
    }

    @Test
    public void recycledFounderRowOffersNoRemoval() throws Exception {
        State.User me = signIn("13800138000", "Me");
        State.User lee = user("Lee");
        State.Space c = circle(me, "晨跑团", lee);
        ListView lv = list((MainSociatyPersonActivity) section(c, R.id.lin_d), R.id.listFragment);
        View recycled = row(lv, 1);
        // Lee's row view is reused to draw row 0, the founder; the adapter must not carry over the
        // removal long click, and Lee keeps role "1".
        assertFalse(lv.getAdapter().getView(0, recycled, lv).performLongClick());
        assertEquals("1", role(c, lee));
    }

    @Test
    public void closedMemberAndReviewScreensLeaveNoReceiver() throws Exception {
        State.User me = signIn("13800138000", "Me");
        State.Space c = circle(me, "晨跑团");
        // The members and review screens read the circle id and regId as strings.
        Intent in = new Intent().putExtra("id", "" + c.id).putExtra("regId", "" + me.id);
        Robolectric.buildActivity(MainSociatyPersonActivity.class, in).setup().pause().stop().destroy();
        Robolectric.buildActivity(MainSociatyAcceptActivity.class, in).setup().pause().stop().destroy();
        settle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // No receiver may remain for either screen's broadcast action.
        assertFalse(app.hasReceiverForIntent(new Intent("MainSociatyPerson")));
        assertFalse(app.hasReceiverForIntent(new Intent("MainSociatyAccept")));
    }

    @Test
    public void ownerReviewsApplicants() throws Exception {
        State.User me = signIn("13800138000", "Me");
        State.User wu = user("Wu"), lee = user("Lee");
        State.Space c = circle(me, "晨跑团");
        // Two applicants with role "0", added Wu first, which is the order the review lists them.
        member(c, wu, "0");
        member(c, lee, "0");
        MainSociatyAcceptActivity review = (MainSociatyAcceptActivity) section(c, R.id.lin_j);
        assertEquals("新成员审核", text(review, R.id.titleText));
        ListView lv = list(review, R.id.listFragment);
        assertEquals(Arrays.asList("Wu", "Lee"), rows(lv, R.id.list_bigName));

        row(lv, 0).performClick();
        settle();
        // Tapping an applicant row opens that user's profile.
        assertEquals("Wu", text(follow(review), R.id.mine_userName));

        // The right-hand button agrees to the applicant: Wu becomes a member with role "1" and
        // leaves the review list.
        row(lv, 0).findViewById(R.id.list_right_btn).performClick();
        settle();
        assertEquals("添加成功...", toast());
        assertEquals("1", role(c, wu));
        lv = list(review, R.id.listFragment);
        assertEquals(Arrays.asList("Lee"), rows(lv, R.id.list_bigName));

        // A long click and a confirm reject the applicant, deleting the membership row.
        assertTrue(row(lv, 0).performLongClick());
        confirm();
        assertEquals("删除成功...", toast());
        assertNull(role(c, lee));
        assertEquals(0, rows(list(review, R.id.listFragment), R.id.list_bigName).size());
    }

    @Test
    public void failedAgreeLeavesTheListRefreshable() throws Exception {
        State.User me = signIn("13800138000", "Me");
        State.User wu = user("Wu"), lee = user("Lee");
        State.Space c = circle(me, "晨跑团");
        member(c, wu, "0");
        member(c, lee, "0");
        MainSociatyAcceptActivity review = (MainSociatyAcceptActivity) section(c, R.id.lin_j);
        // The row is drawn before Wu's membership is removed, so the screen still offers to agree
        // and the server refuses.
        View wuRow = row(list(review, R.id.listFragment), 0);
        synchronized (state) {
            state.members.removeIf(m -> m.userId == wu.id);
        }
        wuRow.findViewById(R.id.list_right_btn).performClick();
        settle();
        assertEquals("添加失败...", toast());
        ((ListFragment) review.getSupportFragmentManager().findFragmentById(R.id.listFragment)).listView.setRefreshing();
        settle();
        assertEquals(Arrays.asList("Lee"), rows(list(review, R.id.listFragment), R.id.list_bigName));
        assertEquals("0", role(c, lee));
    }
}
