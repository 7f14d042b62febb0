/*
 * Covers the circle detail screen and the screen that creates a circle. Circles and memberships
 * are written straight into the server state with the inherited circle and member helpers, and
 * each screen is opened with open, or with follow for the screen the last tap started. What the
 * detail screen offers depends on the viewer's role: role "0" marks an applicant, "1" a member and
 * "3" the owner. Text fields are changed through edit, which follows into the text editor and
 * saves, and pictures are changed through pickPhoto. Each result is checked both on the screen and
 * in state.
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
import android.widget.EditText;
import android.widget.ListView;

import com.runner.org.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.Server;
import server.State;

/** J45–J50: circle detail, join, create, edit, new pictures, dissolve. */
public class CircleDetailTest extends CircleTestCase {

    /**
     * socId travels as a string, hence the "" + c.id.
     */
    private MainSociatyInfoActivity info(State.Space c) {
        return open(MainSociatyInfoActivity.class, new Intent().putExtra("socId", "" + c.id));
    }

    /**
     * Returns the visibility constant so that several views can be compared in one list assertion.
     */
    private int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** In the text editor the activity opened: types the text into the field id and taps 保存. */
    private void edit(Activity from, int id, String text) throws Exception {
        // Follows the screen started by the caller's last tap, so the caller must tap the matching
        // section (lin_d, lin_f, lin_b) first.
        Activity editor = follow(from);
        ((EditText) editor.findViewById(id)).setText(text);
        editor.findViewById(R.id.title_right_button).performClick();
        settle();
    }

    @Test
    public void circleRowOpensDetailWithJoinButton() throws Exception {
        signIn("13800138000", "Me");
        // The circle has two memberships, Lee as owner and Wu, which gives the count "2"; the
        // signed-in user is not a member and so is offered the join button.
        State.Space c = circle(user("Lee"), "晨跑团", user("Wu"));
        // Type "1" matches the typeId the circle helper gives every circle.
        MainSociatyListActivity type = open(MainSociatyListActivity.class, new Intent().putExtra("socTypeId", "1"));
        row(list(type, R.id.listFragment), 0).performClick();
        settle();
        Activity info = follow(type);
        // The circle helper stores city "315" and the description name + "的简介", which the screen
        // shows as "南京" and as that text.
        assertEquals(Arrays.asList("晨跑团", "ID." + c.id, "2", "南京", "晨跑团的简介", "加入圈子"),
                Arrays.asList(text(info, R.id.soc_name), text(info, R.id.soc_id), text(info, R.id.detail_person),
                        text(info, R.id.detail_addr), text(info, R.id.detail_info), text(info, R.id.soc_add)));
        // lin_h, the chat entry, is hidden from someone who is not a member.
        assertEquals(View.GONE, shown(info, R.id.lin_h));
    }

    @Test
    public void detailFollowsTheViewersPlaceInTheCircle() throws Exception {
        State.User me = signIn("13800138000", "Me");
        State.User lee = user("Lee");
        // The user ends up an applicant of the first circle (role "0", set next), a member of the
        // second (role "1") and the owner of the third (role "3").
        State.Space applied = circle(lee, "夜跑团"), joined = circle(lee, "晨跑团", me), mine = circle(me, "我的跑团");
        member(applied, me, "0");
        assertEquals("等待会长审核", text(info(applied), R.id.soc_add));
        Activity member = info(joined);
        // A member gets the chat entry but neither the join button nor lin_j, the applicant review
        // section.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE),
                Arrays.asList(shown(member, R.id.soc_add), shown(member, R.id.lin_h), shown(member, R.id.lin_j)));
        Activity owner = info(mine);
        // The owner's title button turns into the dissolve action.
        assertEquals("解散圈子", text(owner, R.id.title_right_button));
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(shown(owner, R.id.soc_add), shown(owner, R.id.lin_j)));

        // Marking the circle dissolved in state makes a freshly opened detail screen report the
        // deletion and finish.
        mine.dissolved = true;
        Activity gone = info(mine);
        assertEquals("圈子已被删除", toast());
        assertTrue(gone.isFinishing());
    }

    @Test
    public void joiningMakesTheUserAnApplicant() throws Exception {
        State.User me = signIn("13800138000", "Me");
        State.Space c = circle(user("Lee"), "晨跑团");
        Activity info = info(c);
        info.findViewById(R.id.soc_add).performClick();
        settle();
        assertEquals("加入成功...", toast());
        // The open screen only relabels its button, while a freshly opened detail screen reflects
        // the new role "0" as waiting for review.
        assertEquals("已加入", text(info, R.id.soc_add));
        assertEquals("0", role(c, me));
        assertEquals("等待会长审核", text(info(c), R.id.soc_add));
    }

    @Test
    public void joiningADissolvedCircleFails() throws Exception {
        State.User me = signIn("13800138000", "Me");
        State.Space c = circle(user("Lee"), "晨跑团");
        Activity info = info(c);
        // Dissolved after the screen has loaded, so the join button is still offered and the
        // server refuses the request.
        c.dissolved = true;
        info.findViewById(R.id.soc_add).performClick();
        settle();
        assertEquals("加入失败...", toast());
        assertEquals("加入圈子", text(info, R.id.soc_add));
        // A failed join leaves no membership row behind.
        assertNull(role(c, me));
    }

    @Test
    public void createCircleWithNameTypeDescLogoAndBackground() throws Exception {
        State.User me = signIn("13800138000", "Me");
        // The hall opened on page 1, the circles of the user, whose list is checked again at the
        // end.
        MainSociatyActivity hall = open(MainSociatyActivity.class, new Intent().putExtra("page", 1));
        hall.findViewById(R.id.title_two_image).performClick();
        Activity create = follow(hall);
        create.findViewById(R.id.lin_d).performClick();
        edit(create, R.id.name, "周末跑团");
        create.findViewById(R.id.lin_type).performClick();
        Activity types = follow(create);
        ListView lv = (ListView) types.findViewById(R.id.listView);
        // Type row 1 shows "夜跑" and is stored as typeId "2".
        lv.getAdapter().getView(1, null, lv).performClick();
        settle();
        create.findViewById(R.id.lin_f).performClick();
        edit(create, R.id.desc, "每周六晨跑");
        // Only the logo upload's toast is checked; the background is checked later through its
        // upload key.
        pickPhoto(create, create.findViewById(R.id.soc_logo));
        assertEquals("亲~ 上传成功..", toast());
        pickPhoto(create, create.findViewById(R.id.soc_back_logo));
        assertEquals(Arrays.asList("周末跑团", "夜跑", "每周六晨跑"),
                Arrays.asList(text(create, R.id.name), text(create, R.id.type), text(create, R.id.desc)));

        create.findViewById(R.id.soc_add).performClick();
        settle();
        assertEquals("创建圈子成功", toast());
        assertTrue(create.isFinishing());
        // spaces was empty before, so its only value is the new circle.
        State.Space c = state.spaces.values().iterator().next();
        // The creator is given owner role "3".
        assertEquals(Arrays.asList("周末跑团", "每周六晨跑", "2", "3"), Arrays.asList(c.name, c.desc, c.typeId, role(c, me)));
        // Logo and background are separate uploads with distinct keys.
        assertTrue(state.uploads.containsKey(c.logo) && state.uploads.containsKey(c.back) && !c.logo.equals(c.back));
        assertEquals(Arrays.asList("周末跑团"), rows(list(hall, R.id.listFragmentForSoc), R.id.list_bigName));
    }

    @Test
    public void createAsksForEachMissingPart() throws Exception {
        signIn("13800138000", "Me");
        Activity create = open(MainSociatyCreateActivity.class, new Intent());
        // A tap before anything is filled in asks for the name first.
        create.findViewById(R.id.soc_add).performClick();
        assertEquals("请填写圈子名称...", toast());
        create.findViewById(R.id.lin_d).performClick();
        edit(create, R.id.name, "周末跑团");
        create.findViewById(R.id.lin_type).performClick();
        Activity types = follow(create);
        ListView lv = (ListView) types.findViewById(R.id.listView);
        lv.getAdapter().getView(0, null, lv).performClick();
        settle();
        create.findViewById(R.id.lin_f).performClick();
        edit(create, R.id.desc, "每周六晨跑");
        // Name, type and description are set but no logo has been chosen, so the screen asks for
        // one and nothing is created.
        create.findViewById(R.id.soc_add).performClick();
        assertEquals("请选择一张圈子头像...", toast());
        settle();
        assertTrue(state.spaces.isEmpty());
    }

    @Test
    public void ownerEditsTheDescription() throws Exception {
        State.Space c = circle(signIn("13800138000", "Me"), "晨跑团");
        Activity info = info(c);
        // lin_b opens the description editor for the owner.
        info.findViewById(R.id.lin_b).performClick();
        edit(info, R.id.desc, "每周六7点集合");
        assertEquals("每周六7点集合", text(info, R.id.detail_info));
        assertEquals("修改成功...", toast());
        assertEquals("每周六7点集合", c.desc);
    }

    @Test
    public void ownerChangesLogoAndBackground() throws Exception {
        State.Space c = circle(signIn("13800138000", "Me"), "晨跑团");
        Activity info = info(c);
        pickPhoto(info, info.findViewById(R.id.soc_logo));
        // showedToast looks at every toast shown so far, because the upload notice is followed by
        // the success toast checked next.
        assertTrue(ShadowToast.showedToast("亲~ 上传成功,正在为您修改.."));
        assertEquals("修改成功...", toast());
        assertTrue(state.uploads.containsKey(c.logo));
        pickPhoto(info, info.findViewById(R.id.soc_back_logo));
        // The new background gets an upload key of its own, distinct from the logo's.
        assertTrue(state.uploads.containsKey(c.back) && !c.back.equals(c.logo));
    }

    @Test
    public void failedUploadKeepsTheLogo() throws Exception {
        State.Space c = circle(signIn("13800138000", "Me"), "晨跑团");
        MainSociatyInfoActivity info = info(c);
        // Hands the upload callback a failing result directly, with no upload made; the logo stays
        // as it was.
        info.onUploadDone(1, "<rt>1</rt>");
        settle();
        assertEquals("亲~ 上传失败，网络异常...", toast());
        assertEquals("", c.logo);
        // With the server stopped, a real upload fails the same way and again leaves the logo
        // unchanged.
        Server.stop();
        pickPhoto(info, info.findViewById(R.id.soc_logo));
        assertEquals("亲~ 上传失败，网络异常...", toast());
        assertEquals("", c.logo);
    }

    @Test
    public void detailAndCreateDestroyedWithoutFinishLeaveNoReceiver() throws Exception {
        State.Space c = circle(signIn("13800138000", "Me"), "晨跑团");
        // Built through a controller so the screen can be destroyed without finish being called.
        ActivityController<MainSociatyInfoActivity> info = Robolectric.buildActivity(MainSociatyInfoActivity.class,
                new Intent().putExtra("socId", "" + c.id)).setup();
        settle();
        info.pause().stop().destroy();
        Robolectric.buildActivity(MainSociatyCreateActivity.class).setup().pause().stop().destroy();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // No receiver may remain for either screen's broadcast action once the screen is
        // destroyed.
        assertFalse(app.hasReceiverForIntent(new Intent("MainSociatyInfo")));
        assertFalse(app.hasReceiverForIntent(new Intent("SociatyCreate")));
    }

    @Test
    public void ownerDissolvesTheCircle() throws Exception {
        State.Space c = circle(signIn("13800138000", "Me"), "晨跑团");
        MainSociatyActivity hall = open(MainSociatyActivity.class, new Intent().putExtra("page", 1));
        // The same hall instance is read again after the dissolve, so its list must update without
        // being reopened.
        assertEquals(1, rows(list(hall, R.id.listFragmentForSoc), R.id.list_bigName).size());
        Activity info = info(c);
        // For the owner, the title button dissolves the circle, and confirm accepts the dialog
        // that follows.
        info.findViewById(R.id.title_right_button).performClick();
        confirm();
        assertEquals("解散成功...", toast());
        assertTrue(info.isFinishing() && c.dissolved);
        assertEquals(0, rows(list(hall, R.id.listFragmentForSoc), R.id.list_bigName).size());
    }
}
