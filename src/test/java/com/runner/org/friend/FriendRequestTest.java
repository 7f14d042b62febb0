/*
 * Tests the friends hub, FriendMainActivity, and the older NewFriendActivity request screen.
 * Requests and friendships are seeded with op as if from another phone. The signed-in user then
 * acts on rows, and each test checks toasts, rows, the A–Z page and the server State. ask only
 * sends a request, while befriend also accepts it as the asked user. requests opens the hub's
 * second tab and returns its rows, and friends flattens the A–Z page into one string so a single
 * assert can check it.
 */
package com.runner.org.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.runner.org.R;
import com.runner.org.main.MainActivity;
import com.runner.org.userinfo.UserInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Server;
import server.State;

/** The friends hub (J14) with its A–Z friends (J108) and requests (J80–J82), and the older request screen (J107). */
public class FriendRequestTest extends FriendTestCase {

    /**
     * from asks as userId and to is asked as friendId. The fixed greeting is what the request rows
     * show in user_desc.
     */
    private void ask(State.User from, State.User to) throws Exception {
        op("<opType>addFriend</opType><userId>" + from.id + "</userId><friendId>" + to.id
                + "</friendId><remarkMsg>你好</remarkMsg>");
    }

    private void befriend(State.User from, State.User to) throws Exception {
        ask(from, to);
        // The accept puts the asked user in userId and the asker in friendId, the reverse of ask.
        op("<opType>acceptFriend</opType><friendId>" + from.id + "</friendId><userId>" + to.id + "</userId>");
    }

    /** The request page of the hub, shown. */
    private ListView requests(FriendMainActivity hub) {
        // The tab is clicked and then settled, so the request page has loaded before its list is
        // read.
        hub.findViewById(R.id.tab_2).performClick();
        settle();
        return list(hub.findViewById(R.id.news_list), R.id.listView);
    }

    /** Names of the A–Z page, group letters in brackets. */
    private String friends(FriendMainActivity hub) {
        // Group and child views are built afresh from the adapter rather than taken from drawn
        // rows, so collapsed groups count too. Groups B with Ben and bob give "[B]Ben bob", with
        // the trailing space trimmed; no groups give "".
        ExpandableListView e = (ExpandableListView) hub.findViewById(R.id.elist);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < e.getExpandableListAdapter().getGroupCount(); i++) {
            b.append('[').append(text(e.getExpandableListAdapter().getGroupView(i, true, null, e), R.id.name)).append(']');
            for (int j = 0; j < e.getExpandableListAdapter().getChildrenCount(i); j++)
                b.append(text(e.getExpandableListAdapter().getChildView(i, j, false, null, e), R.id.user_name)).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void hubFromCircleTabShowsRequestsWithAcceptButton() throws Exception {
        State.User bob = user("13900000002", "Bob");
        State.User amy = signIn("13800138000", "Amy");
        ask(bob, amy);
        MainActivity home = circleTab();
        home.findViewById(R.id.me_friend).performClick();
        FriendMainActivity hub = follow(FriendMainActivity.class);
        assertEquals("我的好友", text(hub, R.id.titleText));
        // A right-hand drawable, at index 2, on tab_2 marks pending requests before the page is
        // opened.
        assertTrue(((android.widget.TextView) hub.findViewById(R.id.tab_2)).getCompoundDrawables()[2] != null);

        View row = requests(hub).getChildAt(0);
        assertEquals("Bob", text(row, R.id.user_name));
        assertEquals("你好", text(row, R.id.user_desc));
        // An unanswered request shows the accept button and hides the accepted mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_recevice).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.user_receviced).getVisibility());
        home.finish();
    }

    @Test
    public void acceptOpensTheNewFriendAndBothSidesListThem() throws Exception {
        State.User bob = user("13900000002", "Bob");
        State.User amy = signIn("13800138000", "Amy");
        ask(bob, amy);
        FriendMainActivity hub = open(FriendMainActivity.class, null);
        requests(hub).getChildAt(0).findViewById(R.id.user_recevice).performClick();
        settle();
        assertEquals("已成功添加", ShadowToast.getTextOfLatestToast());
        UserInfoActivity page = follow(UserInfoActivity.class);
        assertEquals("Bob", text(page, R.id.mine_userName));
        assertEquals("删除好友", text(page, R.id.del_friend));
        // The row is re-read after the accept and now shows the accepted mark, and the A–Z page
        // holds Bob under B.
        View row = list(hub.findViewById(R.id.news_list), R.id.listView).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.user_receviced).getVisibility());
        assertEquals("[B]Bob", friends(hub));

        // A hub opened as Bob lists Amy, so the acceptance shows for both users.
        actAs(bob);
        assertEquals("[A]Amy", friends(open(FriendMainActivity.class, null)));

        // Deleting the friend on its page empties the A–Z page behind it.
        actAs(amy);
        page.findViewById(R.id.del_friend).performClick();
        settle();
        assertEquals("", friends(hub));
    }

    @Test
    public void acceptingARequestNoLongerPendingFails() throws Exception {
        State.User bob = user("13900000002", "Bob");
        State.User amy = signIn("13800138000", "Amy");
        ask(bob, amy);
        FriendMainActivity hub = open(FriendMainActivity.class, null);
        // The view is taken first, then another op accepts the same request, so the click acts on
        // a request that is no longer pending and gets the failure toast.
        View accept = requests(hub).getChildAt(0).findViewById(R.id.user_recevice);
        op("<opType>acceptFriend</opType><friendId>" + bob.id + "</friendId><userId>" + amy.id + "</userId>");
        accept.performClick();
        settle();
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingARequestReloadsTheList() throws Exception {
        State.User bob = user("13900000002", "Bob");
        State.User cat = user("13900000003", "Cat");
        State.User amy = signIn("13800138000", "Amy");
        ask(bob, amy);
        ask(cat, amy);
        FriendMainActivity hub = open(FriendMainActivity.class, null);
        ListView rows = requests(hub);
        // Cat asked last but comes first, so the newest request is at the top.
        assertEquals("Cat", text(rows.getChildAt(0), R.id.user_name));
        // ll_menu deletes that row's request. The list is re-read afterwards because the reload
        // replaces the rows, leaving Bob alone and one request in state.
        rows.getChildAt(0).findViewById(R.id.ll_menu).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        rows = list(hub.findViewById(R.id.news_list), R.id.listView);
        assertEquals(1, rows.getChildCount());
        assertEquals("Bob", text(rows.getChildAt(0), R.id.user_name));
        assertEquals(1, state.requests.size());
    }

    @Test
    public void friendsAreGroupedByPinyinInitialAndOpenTheirPages() throws Exception {
        State.User amy = signIn("13800138000", "Amy");
        // befriend(amy, bob) has Amy as the asker, so the grouping below holds whichever side sent
        // the request.
        befriend(user("13900000002", "张伟"), amy);
        befriend(amy, user("13900000003", "bob"));
        befriend(user("13900000004", "Ben"), amy);
        befriend(user("13900000005", "7号"), amy);
        FriendMainActivity hub = open(FriendMainActivity.class, null);
        // The order is #, B, Z: a name starting with a digit goes under #, Ben and bob share B
        // whatever their case, and 张伟 goes under Z by pinyin initial.
        assertEquals("[#]7号 [B]Ben bob [Z]张伟", friends(hub));

        ExpandableListView e = (ExpandableListView) hub.findViewById(R.id.elist);
        // Child 0 of group 2, the Z group, is 张伟, so the click must open that page.
        e.getExpandableListAdapter().getChildView(2, 0, true, null, e).performClick();
        settle();
        assertEquals("张伟", text(follow(UserInfoActivity.class), R.id.mine_userName));
    }

    @Test
    public void olderRequestScreenListsAcceptsAndDeletes() throws Exception {
        State.User bob = user("13900000002", "Bob");
        State.User cat = user("13900000003", "Cat");
        State.User amy = signIn("13800138000", "Amy");
        ask(bob, amy);
        ask(cat, amy);
        NewFriendActivity screen = open(NewFriendActivity.class, null);
        ListView rows = list(screen.getWindow().getDecorView(), R.id.listView);
        // Both requests are rows; index 1 is Bob, because the newer request, Cat's, comes first.
        assertEquals(2, rows.getChildCount());

        rows.getChildAt(1).findViewById(R.id.user_recevice).performClick();
        settle();
        assertEquals("已成功添加", ShadowToast.getTextOfLatestToast());
        assertEquals("Bob", text(follow(UserInfoActivity.class), R.id.mine_userName));

        // Deleting Cat's row leaves Bob's, which now shows as accepted.
        rows.getChildAt(0).findViewById(R.id.ll_menu).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        rows = list(screen.getWindow().getDecorView(), R.id.listView);
        assertEquals(1, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.user_receviced).getVisibility());

        // With the server stopped, the refresh broadcast loads nothing, and the list still keeps
        // its one row.
        Server.stop();
        screen.sendBroadcast(new Intent("refreshNewFriend"));
        settle();
        assertEquals(1, list(screen.getWindow().getDecorView(), R.id.listView).getChildCount());
    }
}
