/*
 * Checks the circle hall, the list of circles of one type, the user's own circles and the circle
 * search, all served from circles written straight into the server state. The hall is opened on a
 * chosen page, and the lists are read row by row through the inherited list, row and rows helpers.
 * Some tests change state or stop the server after a screen has opened, then refresh or type again
 * to see how the shown list follows.
 */
package com.runner.org.sociaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.runner.org.R;
import com.runner.org.sociaty.fragment.ListFragment;
import com.runner.org.sociaty.fragment.TitleSearchFragment;

import org.junit.Test;

import java.util.Arrays;

import server.Server;
import server.State;

/** J41–J44: the circle hall, the circles of a type, my circles, the search. */
public class CircleHallTest extends CircleTestCase {

    /**
     * Page 1 opens the hall on the user's circles, the same list that right_btn shows from page 0.
     */
    private MainSociatyActivity hall(int page) {
        return open(MainSociatyActivity.class, new Intent().putExtra("page", page));
    }

    @Test
    public void hallShowsBannerAndCircleTypesAndPullRefreshes() throws Exception {
        signIn("13800138000", "Me");
        State.Space c = circle(user("Lee"), "晨跑团");
        // With a background set, the circle appears in the banner, which then has one page.
        c.back = "back.png";
        MainSociatyActivity hall = hall(0);
        ListView types = list(hall, R.id.listFragmentForType);
        assertEquals(Arrays.asList("跑团", "夜跑", "越野跑", "马拉松", "校园跑"), rows(types, R.id.list_bigText));
        assertEquals(1, ((ViewPager) hall.findViewById(R.id.vp)).getAdapter().getCount());

        // A sixth type is added to state, and only a pull-to-refresh makes it the sixth row.
        state.socTypes.put("6", "亲子跑");
        ((ListFragment) hall.getSupportFragmentManager().findFragmentById(R.id.listFragmentForType)).listView.setRefreshing();
        settle();
        assertEquals("亲子跑", rows(list(hall, R.id.listFragmentForType), R.id.list_bigText).get(5));
    }

    @Test
    public void typeRowOpensTheCirclesOfThatTypeMostMembersFirst() throws Exception {
        signIn("13800138000", "Me");
        State.User lee = user("Lee");
        circle(lee, "晨跑团");
        State.Space big = circle(lee, "夜跑团", user("Wu"));
        // The first circle has one member and the second has two; the third is moved to type "3"
        // and is left out of the type-1 list.
        circle(lee, "越野队").typeId = "3";
        MainSociatyActivity hall = hall(0);
        row(list(hall, R.id.listFragmentForType), 0).performClick();
        settle();
        Activity circles = follow(hall);
        assertTrue(circles instanceof MainSociatyListActivity);
        ListView lv = list((MainSociatyListActivity) circles, R.id.listFragment);
        assertEquals(Arrays.asList("夜跑团", "晨跑团"), rows(lv, R.id.list_bigName));
        // The first row shows the circle's id, its member count and its city name.
        assertEquals(Arrays.asList("" + big.id, "2", "南京"), Arrays.asList(rows(lv, R.id.list_id).get(0),
                rows(lv, R.id.list_content_one).get(0), rows(lv, R.id.list_content_two).get(0)));
    }

    @Test
    public void myCirclesListCirclesICreatedOrJoinedNotThoseIApplyTo() throws Exception {
        State.User me = signIn("13800138000", "Me");
        State.User lee = user("Lee");
        circle(me, "我的跑团");
        circle(lee, "晨跑团", me);
        // Created, joined and applied to; the pending application (role "0") is not listed.
        member(circle(lee, "夜跑团"), me, "0");
        MainSociatyActivity hall = hall(0);
        hall.findViewById(R.id.right_btn).performClick();
        settle();
        assertEquals(Arrays.asList("晨跑团", "我的跑团"), rows(list(hall, R.id.listFragmentForSoc), R.id.list_bigName));
        // The hall opened directly on page 1 lists the same circles.
        assertEquals(rows(list(hall, R.id.listFragmentForSoc), R.id.list_bigName),
                rows(list(hall(1), R.id.listFragmentForSoc), R.id.list_bigName));

        // With the server stopped, a reload empties the list.
        Server.stop();
        hall.findViewById(R.id.right_btn).performClick();
        settle();
        assertEquals(0, rows(list(hall, R.id.listFragmentForSoc), R.id.list_bigName).size());
    }

    @Test
    public void searchMatchesNameOrIdPerTypedCharAndDeletingSendsNothing() throws Exception {
        signIn("13800138000", "Me");
        State.User lee = user("Lee");
        circle(lee, "晨跑团");
        State.Space night = circle(lee, "夜跑团");
        circle(lee, "越野队");
        MainSociatyActivity hall = hall(0);
        hall.findViewById(R.id.title_right_image).performClick();
        MainSociatySearchActivity search = (MainSociatySearchActivity) follow(hall);
        TitleSearchFragment title = (TitleSearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.titleSearchFragment);
        // "跑" matches two names and not "越野队".
        title.search_content.setText("跑");
        settle();
        ListView lv = list(search, R.id.listFragment);
        assertEquals(Arrays.asList("夜跑团", "晨跑团"), rows(lv, R.id.list_bigName));

        circle(lee, "跑友会");
        // A circle that also matches is added, then the field is cleared; clearing sends no query,
        // so the earlier results stay and the new circle is absent.
        title.search_content.setText("");
        settle();
        assertEquals(Arrays.asList("夜跑团", "晨跑团"), rows(list(search, R.id.listFragment), R.id.list_bigName));

        // An id typed in alone matches only that circle.
        title.search_content.setText("" + night.id);
        settle();
        assertEquals(Arrays.asList("夜跑团"), rows(list(search, R.id.listFragment), R.id.list_bigName));
    }
}
