/*
 * Drives the event screens end to end: the events tab of the home screen, the detail screen's join
 * button, a free sign-up through the phone dialog, a paid sign-up through the pay form and
 * EventSignCodeActivity, the my-sign-ups list and the old home's event list. The helpers build
 * screens from an eventId extra, fetch list rows through adapters, and add sign-ups straight into
 * state.signUps, so a test can prepare joined or full events without the UI. Each action that
 * talks to the server is followed by settle() before asserting. PayService.paidForTest decides
 * whether a payment counts as done.
 */
package com.runner.org.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.R;
import com.runner.org.event.fragment.EventFragment;
import com.runner.org.main.EventMainFrament;
import com.runner.org.main.HomeTestCase;
import com.runner.org.main.MainActivity;
import com.runner.org.main.RunMainActivity;
import com.runner.org.mine.MineEventActivity;
import com.runner.org.mine.MineEventDetailActivity;
import com.runner.org.util.common.CommomUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pay.PayService;
import server.State;

/** Events: browse by kind, an event's detail, free and paid sign-up, my sign-ups, the old list and the coupon check. */
public class EventJobsTest extends HomeTestCase {

    /**
     * paidForTest is static, so it is reset after each test to keep a test that sets it true from
     * making later payments succeed.
     */
    @After
    public void unpaid() {
        PayService.paidForTest = false;
    }

    private static ListView list(View root) {
        // R.id.listView is a PullToRefreshListView; the ListView holding the rows is its
        // refreshable view.
        return ((PullToRefreshListView) root.findViewById(R.id.listView)).getRefreshableView();
    }

    /**
     * Takes the EventFragment at a pager page from the FragmentPagerAdapter and returns its list;
     * page 0 is the first kind tab, and page 1 is the one tab_2 shows.
     */
    private static ListView eventPage(MainActivity home, int page) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
        return list(((EventFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page)).getView());
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row from its current data, so a row
        // fetched after a change shows that change.
        return list.getAdapter().getView(i, null, list);
    }

    private <T extends Activity> T open(Class<T> cls, String eventId) {
        // Every detail screen reads its event from the "eventId" extra; settle lets the detail
        // request answer before the screen is returned.
        T a = Robolectric.buildActivity(cls, new Intent().putExtra("eventId", eventId)).setup().get();
        settle();
        return a;
    }

    /** Types a phone number into the sign-up dialog and confirms. */
    private void signUp(Activity detail, String phone) {
        detail.findViewById(R.id.btnEvent).performClick();
        // The join button opens an AlertDialog, and the latest one shown is the sign-up dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.getWindow().findViewById(R.id.dialog_msg)).setText(phone);
        // Confirming sends the sign-up, and settle waits for the server's answer.
        dialog.getWindow().findViewById(R.id.dialog_ok).performClick();
        settle();
    }

    /**
     * Records a sign-up with attend "1" directly in state.signUps, as though the user had joined
     * earlier.
     */
    private void joined(long user, long event) {
        State.SignUp x = new State.SignUp();
        x.userId = user;
        x.eventId = event;
        x.attend = "1";
        state.signUps.add(x);
    }

    /** J83: the events tab lists the kind of each sub-tab; the "new" badge goes once a row is opened; pull refreshes. */
    @Test
    public void browseEventsByKindWithNewBadge() throws Exception {
        signIn("13800138000", "Runner01");
        MainActivity home = home();
        home.bottom_3.performClick();
        settle();
        ListView events = eventPage(home, 0);
        // The first kind holds three events before any change.
        assertEquals(3, events.getAdapter().getCount());
        View first = row(events, 0);
        assertEquals("新手跑步训练营", text(first, R.id.event_name));
        assertEquals("免费报名", text(first, R.id.event_price));
        assertTrue(text(first, R.id.event_time).contains("~"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.event_img_new).getVisibility());

        // Opening a row hides its badge on that view at once and starts the detail with eventId
        // "2".
        first.performClick();
        assertEquals(View.GONE, first.findViewById(R.id.event_img_new).getVisibility());
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(EventSignDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("eventId"));
        // In rebuilt rows the badge stays hidden for row 0 and still shows for row 1, so the seen
        // mark belongs to the opened event and outlives the row view.
        assertEquals(View.GONE, row(events, 0).findViewById(R.id.event_img_new).getVisibility());
        assertEquals(View.VISIBLE, row(events, 1).findViewById(R.id.event_img_new).getVisibility());

        // tab_2 moves the pager to page 1, which lists the second kind: one event priced at 199.
        home.findViewById(R.id.tab_2).performClick();
        settle();
        ListView travel = eventPage(home, 1);
        assertEquals(1, travel.getAdapter().getCount());
        assertEquals("每人: 199元", text(row(travel, 0), R.id.event_price));

        // Setting event 3's type to "1" puts it in the first kind, so the refresh below grows the
        // list from 3 to 4.
        state.events.get(3L).type = "1";
        ((PullToRefreshListView) ((View) events.getParent()).findViewById(R.id.listView)).setRefreshing();
        settle();
        assertEquals(4, events.getAdapter().getCount());
    }

    /** J83: swiping to another kind colours its title, on the events tab and on the old events tab. */
    @Test
    public void swipedKindColoursItsTitle() throws Exception {
        signIn("13800138000", "Runner01");
        MainActivity home = home();
        home.bottom_3.performClick();
        // A bare FragmentActivity hosts EventMainFrament, built with the stored userId and the
        // CommomUtil instance, so the same colour rule can be checked there.
        FragmentActivity old = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        old.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new EventMainFrament(old, pref("userId"), CommomUtil.getIns(old))).commit();
        settle();
        for (Activity a : new Activity[] { home, old }) {
            ((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(2);
            settle();
            assertEquals(a.getResources().getColor(R.color.tab_title_pressed_color), ((TextView) a.findViewById(R.id.tab_3)).getCurrentTextColor());
            assertEquals(a.getResources().getColor(R.color.tab_title_normal_color), ((TextView) a.findViewById(R.id.tab_1)).getCurrentTextColor());
        }
    }

    /** J84: an event's picture, name, time and page, with the join button. */
    @Test
    public void viewEvent() throws Exception {
        signIn("13800138000", "Runner01");
        Activity detail = open(EventSignDetailActivity.class, "1");
        assertEquals("周末城市夜跑", text(detail, R.id.event_name));
        // The web view loads the event's page, whose URL ends with the activityId taken from the
        // eventId extra.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.event_webView)).getLastLoadedUrl()
                .endsWith("/app/activity/show?activityId=1"));
        Button join = (Button) detail.findViewById(R.id.btnEvent);
        assertEquals(View.VISIBLE, join.getVisibility());
        assertEquals("参加活动", join.getText().toString());
    }

    /** J84 rules: ended, joined and full (hidden) events; no answer closes the screen. */
    @Test
    public void eventButtonFollowsTheEventAndNoAnswerCloses() throws Exception {
        long me = signIn("13800138000", "Runner01").id;
        // Event 5 has ended, so its button shows the ended text.
        assertEquals("活动已经结束", ((Button) open(EventSignDetailActivity.class, "5").findViewById(R.id.btnEvent)).getText().toString());
        joined(me, 1);
        assertEquals("已经参加", ((Button) open(EventSignDetailActivity.class, "1").findViewById(R.id.btnEvent)).getText().toString());
        // With two sign-ups by other users, event 2 is full and its button is hidden.
        joined(me + 100, 2);
        joined(me + 101, 2);
        assertEquals(View.GONE, open(EventSignDetailActivity.class, "2").findViewById(R.id.btnEvent).getVisibility());
        // With the server stopped the detail request fails, so the screen shows the failure toast
        // and finishes itself.
        server.Server.stop();
        Activity missing = open(EventSignDetailActivity.class, "1");
        assertEquals("获取活动详情失败,请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    /** J85: a free sign-up with a phone number. */
    @Test
    public void freeSignUp() throws Exception {
        long me = signIn("13800138000", "Runner01").id;
        Activity detail = open(EventSignDetailActivity.class, "1");
        signUp(detail, "13800138000");
        assertEquals("亲~ 报名成功...", ShadowToast.getTextOfLatestToast());
        Button join = (Button) detail.findViewById(R.id.btnEvent);
        assertEquals("已经参加", join.getText().toString());
        // After a successful sign-up the button loses its click listener, so it cannot send a
        // second sign-up.
        assertFalse(join.hasOnClickListeners());
        // Exactly one sign-up is stored, with the signed-in user's id and the phone typed into the
        // dialog.
        assertEquals(1, state.signUps.size());
        assertEquals(me, state.signUps.get(0).userId);
        assertEquals("13800138000", state.signUps.get(0).phone);
    }

    /** J85 errors: empty phone (checked here), a wrong number and an event joined meanwhile (checked by the server). */
    @Test
    public void freeSignUpRefusals() throws Exception {
        long me = signIn("13800138000", "Runner01").id;
        Activity detail = open(EventSignDetailActivity.class, "1");
        detail.findViewById(R.id.btnEvent).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with no phone is refused before any request: a toast appears and the dialog
        // stays open.
        dialog.getWindow().findViewById(R.id.dialog_ok).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog before the next attempts.
        dialog.getWindow().findViewById(R.id.dialog_cancle).performClick();

        // "12345" is refused by the server, and no sign-up is stored.
        signUp(detail, "12345");
        assertEquals("手机号码有误，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(state.signUps.isEmpty());
        // A sign-up stored in the meantime makes the server answer already-joined, and the button
        // switches to its joined text.
        joined(me, 1);
        signUp(detail, "13800138000");
        assertEquals("亲~ 已参加...", ShadowToast.getTextOfLatestToast());
        assertEquals("已经参加", ((Button) detail.findViewById(R.id.btnEvent)).getText().toString());
    }

    /** Fills one field of the pay form through EventSignCodeActivity. */
    private Activity enter(Activity pay, int row, String value) {
        // Clicking a row of the pay form starts EventSignCodeActivity, which is built from that
        // started intent so it gets the extras the pay form put.
        pay.findViewById(row).performClick();
        Activity code = Robolectric.buildActivity(EventSignCodeActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        ((EditText) code.findViewById(R.id.event_code)).setText(value);
        // btnPay on the code screen submits the value; after settle the value shows on the pay
        // form.
        code.findViewById(R.id.btnPay).performClick();
        settle();
        return code;
    }

    /** J86 and J102: the pay form, its fields and coupon through EventSignCodeActivity; the billing stand-in answers unpaid. */
    @Test
    public void paidSignUpStopsAtUnpaid() throws Exception {
        signIn("13800138000", "Runner01");
        Activity detail = open(EventSignDetailActivity.class, "4");
        detail.findViewById(R.id.btnEvent).performClick();
        // A paid event starts the pay form for a result and passes the event as "event_id".
        Intent toPay = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("4", toPay.getStringExtra("event_id"));
        Activity pay = Robolectric.buildActivity(EventSignPayActivity.class, toPay).setup().get();
        // Before any coupon the amount to pay is 100.
        assertEquals("实付: 100元", text(pay, R.id.event_money3));

        // Coupon HALF10 takes off 10, so the amount to pay becomes 100 - 10 = 90, and the code
        // screen finishes.
        Activity code = enter(pay, R.id.event_code_re, "HALF10");
        assertEquals("验证成功...", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isFinishing());
        assertEquals("HALF10 半马立减10元", text(pay, R.id.event_code));
        assertEquals("实付: 90元", text(pay, R.id.event_money3));

        // Paying with the fields still empty is refused, and the ID number is the first field
        // asked for.
        pay.findViewById(R.id.btnPay).performClick();
        assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());
        enter(pay, R.id.event_personno_re, "320102199001011234");
        enter(pay, R.id.event_tel_re, "13800138000");
        enter(pay, R.id.event_personname_re, "张三");
        enter(pay, R.id.event_linkmanname_re, "李四");
        enter(pay, R.id.event_linkmanphone_re, "13900139000");
        assertEquals("张三", text(pay, R.id.event_personname));
        pay.findViewById(R.id.btnPay).performClick();
        // With paidForTest false, payment ends unfinished: a toast appears, the pay form stays
        // open and the detail button is unchanged.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertEquals("参加活动", ((Button) detail.findViewById(R.id.btnEvent)).getText().toString());

        // Once payment counts as done, the pay form finishes with result code 10; handing that
        // result to the detail makes it show success and the joined text.
        PayService.paidForTest = true;
        pay.findViewById(R.id.btnPay).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(10, shadowOf(pay).getResultCode());
        shadowOf(detail).receiveResult(toPay, 10, null);
        assertEquals("亲~ 报名成功...", ShadowToast.getTextOfLatestToast());
        assertEquals("已经参加", ((Button) detail.findViewById(R.id.btnEvent)).getText().toString());
    }

    /** J102 errors: an unknown and an expired coupon stay on the screen; an empty field is refused. */
    @Test
    public void couponAndFieldRefusals() throws Exception {
        signIn("13800138000", "Runner01");
        // The extras the pay form puts for the coupon row of event 4: type "0" and the event id.
        Intent couponFor4 = new Intent().putExtra("type", "0").putExtra("value", "").putExtra("id", "4");
        Activity code = Robolectric.buildActivity(EventSignCodeActivity.class, couponFor4).setup().get();
        ((EditText) code.findViewById(R.id.event_code)).setText("NOPE");
        code.findViewById(R.id.btnPay).performClick();
        settle();
        assertEquals("优惠码不存在...", ShadowToast.getTextOfLatestToast());
        ((EditText) code.findViewById(R.id.event_code)).setText("OLD5");
        code.findViewById(R.id.btnPay).performClick();
        settle();
        assertEquals("优惠券已过期...", ShadowToast.getTextOfLatestToast());
        // After an unknown coupon and an expired coupon the screen stays open for another try.
        assertFalse(code.isFinishing());

        // A type "3" field submitted with nothing typed is refused before any request, and the
        // screen stays open.
        Activity name = Robolectric.buildActivity(EventSignCodeActivity.class,
                new Intent().putExtra("type", "3").putExtra("value", "").putExtra("id", "4")).setup().get();
        name.findViewById(R.id.btnPay).performClick();
        assertEquals("抱歉，输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
    }

    /** J88: 我的 → my sign-ups with their state → the event. */
    @Test
    public void mySignUps() throws Exception {
        long me = signIn("13800138000", "Runner01").id;
        joined(me, 1);
        MainActivity home = home();
        // The mine_event entry on the home screen opens MineEventActivity.
        home.findViewById(R.id.mine_event).performClick();
        Intent toMine = shadowOf(home).getNextStartedActivity();
        assertEquals(MineEventActivity.class.getName(), toMine.getComponent().getClassName());
        Activity mine = Robolectric.buildActivity(MineEventActivity.class, toMine).setup().get();
        settle();
        ListView list = (ListView) mine.findViewById(R.id.listView);
        ListAdapter rows = list.getAdapter();
        // Two rows are listed, and the event joined above is at index 1 with its sign-up state.
        assertEquals(2, rows.getCount());
        View row = rows.getView(1, null, list);
        assertEquals("周末城市夜跑", text(row, R.id.name));
        assertEquals("报名成功", text(row, R.id.state));
        // Clicking that row opens MineEventDetailActivity, which shows the joined text for the
        // event.
        row.performClick();
        Intent toDetail = shadowOf(mine).getNextStartedActivity();
        assertEquals(MineEventDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(MineEventDetailActivity.class, toDetail).setup().get();
        settle();
        assertEquals("已经参加", ((Button) detail.findViewById(R.id.btnEvent)).getText().toString());
    }

    /** J88 slip: a free sign-up on the "my sign-ups" detail shows its answer. */
    @Test
    public void freeSignUpFromMySignUpsShowsTheAnswer() throws Exception {
        signIn("13800138000", "Runner01");
        // MineEventDetailActivity takes eventId like the main detail screen, and the same dialog
        // sign-up must show the success toast and store exactly one sign-up.
        Activity detail = open(MineEventDetailActivity.class, "1");
        signUp(detail, "13800138000");
        assertEquals("亲~ 报名成功...", ShadowToast.getTextOfLatestToast());
        assertEquals("已经参加", ((Button) detail.findViewById(R.id.btnEvent)).getText().toString());
        assertEquals(1, state.signUps.size());
    }

    @Test
    public void oldSignUpListLeavesNoReceiverWhenClosed() throws Exception {
        signIn("13800138000", "Runner01");
        // The old sign-up list is driven through to destroy; afterwards no receiver for the action
        // "onResume" may remain registered on the application.
        Robolectric.buildActivity(EventSignActivity.class).setup().pause().stop().destroy();
        settle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("onResume")));
    }

    /** J101: the old home's first tab is the old event list (every kind, from the old endpoint). */
    @Test
    public void oldEventListFromOldHome() throws Exception {
        signIn("13800138000", "Runner01");
        RunMainActivity run = Robolectric.buildActivity(RunMainActivity.class).setup().get();
        // Child 0 of the old home's view flipper holds the old event list.
        ListView events = list(run.viewFlipper.getChildAt(0));
        // Up to 300 settles wait for the list to fill, so the assert does not race the load and a
        // list that never fills fails instead of looping forever.
        for (int i = 0; i < 300 && events.getAdapter().getCount() == 0; i++) {
            settle();
        }
        // The old list shows five events of every kind; its first row is event 4 at 100 per
        // person, and a click opens the detail for "4".
        assertEquals(5, events.getAdapter().getCount());
        View first = row(events, 0);
        assertEquals("城市半程马拉松", text(first, R.id.event_name));
        assertEquals("每人: 100元", text(first, R.id.event_price));
        first.performClick();
        Intent detail = shadowOf(run).getNextStartedActivity();
        assertEquals(EventSignDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("eventId"));
    }
}
