/*
 * Tests reaching another user's page, UserInfoActivity, through the search screen and acting on
 * it. The actions are following and unfollowing, asking for and deleting a friendship, and opening
 * the fans list. profileOf skips the typing: it calls goFriendUserDetail with a user's id and
 * follows the intent to the page that starts. Each test then checks the page's buttons, counts and
 * toasts against the follows, requests and friends kept in server State.
 */
package com.runner.org.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.runner.org.R;
import com.runner.org.main.MainActivity;
import com.runner.org.userinfo.UserInfoActivity;
import com.runner.org.util.common.CommomUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Another user's page (J73) reached by finding people (J13); follows (J74, J77) and friendship (J75, J76). */
public class PeopleTest extends FriendTestCase {

    private UserInfoActivity profileOf(State.User u) {
        // Takes the same route as the search button but skips the typed id; the page is built from
        // the intent the call starts.
        CommomUtil.getIns(open(SearchFriendActivity1.class, null)).goFriendUserDetail("" + u.id);
        settle();
        return follow(UserInfoActivity.class);
    }

    @Test
    public void findFriendFromCircleTabOpensTheirPage() throws Exception {
        State.User bob = user("13900000002", "Bob");
        State.User amy = signIn("13800138000", "Amy");
        // Bob follows Amy, with the follower as userId, so Bob's page shows one follow and no
        // fans.
        op("<opType>addFollows</opType><userId>" + bob.id + "</userId><friendId>" + amy.id + "</friendId>");
        MainActivity home = circleTab();
        home.findViewById(R.id.find_friend).performClick();
        SearchFriendActivity1 search = follow(SearchFriendActivity1.class);
        ((EditText) search.findViewById(R.id.filter_edit)).setText("" + bob.id);
        search.findViewById(R.id.title_right_button).performClick();
        settle();

        UserInfoActivity page = follow(UserInfoActivity.class);
        assertEquals("Bob", text(page, R.id.mine_userName));
        assertEquals("亲~ 他还未设置签名哦~~", text(page, R.id.mine_userSign));
        assertEquals("0.00Km", text(page, R.id.tx1));
        assertEquals("关注：1", text(page, R.id.s_1));
        assertEquals("粉丝：0", text(page, R.id.s_2));
        assertEquals("添加关注", text(page, R.id.support));
        assertEquals("添加好友", text(page, R.id.del_friend));
        // While they are not friends, the chat button is hidden and del_friend offers to add.
        assertEquals(View.GONE, page.findViewById(R.id.friend).getVisibility());
        home.finish();
    }

    @Test
    public void unknownUserOrNoIdShowsWhyAndOwnPageOffersNoActions() throws Exception {
        State.User amy = signIn("13800138000", "Amy");
        SearchFriendActivity1 search = open(SearchFriendActivity1.class, null);
        // An empty field is refused at once with a toast. An id that no user has then gives a
        // failure toast and starts no page.
        search.findViewById(R.id.title_right_button).performClick();
        assertEquals("请输入对方的用户ID", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.filter_edit)).setText("99");
        search.findViewById(R.id.title_right_button).performClick();
        settle();
        assertEquals("获取用户信息失败,请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // On her own page, Amy sees neither the follow button nor the friend button.
        UserInfoActivity own = profileOf(amy);
        assertEquals(View.GONE, own.findViewById(R.id.support).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.del_friend).getVisibility());
    }

    @Test
    public void followThenUnfollowFlipsTheButtonAndCounts() throws Exception {
        State.User bob = user("13900000002", "Bob");
        State.User amy = signIn("13800138000", "Amy");
        UserInfoActivity page = profileOf(bob);
        // The first click follows: the label flips, Bob's fans become 1, and the stored follow has
        // Amy as a. The second click undoes it and empties state.follows.
        page.findViewById(R.id.support).performClick();
        settle();
        assertEquals("关注成功...", ShadowToast.getTextOfLatestToast());
        assertEquals("取消关注", text(page, R.id.support));
        assertEquals("粉丝：1", text(page, R.id.s_2));
        assertEquals(amy.id, state.follows.get(0).a);

        page.findViewById(R.id.support).performClick();
        settle();
        assertEquals("取消关注成功...", ShadowToast.getTextOfLatestToast());
        assertEquals("添加关注", text(page, R.id.support));
        assertTrue(state.follows.isEmpty());
    }

    @Test
    public void addFriendSendsARequestWithHello() throws Exception {
        State.User bob = user("13900000002", "Bob");
        State.User amy = signIn("13800138000", "Amy");
        UserInfoActivity page = profileOf(bob);
        // While they are not friends, del_friend sends a request carrying the greeting. Its label
        // stays the same, because the request is not yet accepted.
        page.findViewById(R.id.del_friend).performClick();
        settle();
        assertEquals("已给他发送验证消息...", ShadowToast.getTextOfLatestToast());
        State.Link request = state.requests.get(0);
        assertEquals(amy.id, request.a);
        assertEquals(bob.id, request.b);
        assertEquals("你好", request.msg);
        assertEquals("添加好友", text(page, R.id.del_friend));
    }

    @Test
    public void deleteFriendHidesTheChatButton() throws Exception {
        State.User bob = user("13900000002", "Bob");
        State.User amy = signIn("13800138000", "Amy");
        // The friendship exists before the page opens, so the page starts with delete and chat
        // offered.
        op("<opType>addFriend</opType><userId>" + amy.id + "</userId><friendId>" + bob.id + "</friendId><remarkMsg>你好</remarkMsg>");
        op("<opType>acceptFriend</opType><friendId>" + amy.id + "</friendId><userId>" + bob.id + "</userId>");
        UserInfoActivity page = profileOf(bob);
        assertEquals("删除好友", text(page, R.id.del_friend));
        assertEquals("找他聊天", text(page, R.id.friend));

        // Deleting flips the label back, hides the chat button and empties state.friends.
        page.findViewById(R.id.del_friend).performClick();
        settle();
        assertEquals("删除好友成功...", ShadowToast.getTextOfLatestToast());
        assertEquals("添加好友", text(page, R.id.del_friend));
        assertEquals(View.GONE, page.findViewById(R.id.friend).getVisibility());
        assertTrue(state.friends.isEmpty());
    }

    @Test
    public void fansListShowsFollowersAndOpensTheirPages() throws Exception {
        State.User bob = user("13900000002", "Bob");
        State.User cat = user("13900000003", "Cat");
        signIn("13800138000", "Amy");
        // Cat follows Bob, so Bob's fans list, opened from s_2, holds Cat as its one row.
        op("<opType>addFollows</opType><userId>" + cat.id + "</userId><friendId>" + bob.id + "</friendId>");
        UserInfoActivity page = profileOf(bob);
        page.findViewById(R.id.s_2).performClick();
        FllowFriendActivity fans = follow(FllowFriendActivity.class);
        assertEquals("粉丝", text(fans, R.id.titleText));
        ListView rows = list(fans.getWindow().getDecorView(), R.id.list);
        assertEquals(1, rows.getChildCount());
        assertEquals("Cat", text(rows.getChildAt(0), R.id.list_bigName));

        // Clicking the row opens Cat's page.
        rows.getChildAt(0).performClick();
        settle();
        assertEquals("Cat", text(follow(UserInfoActivity.class), R.id.mine_userName));
    }
}
