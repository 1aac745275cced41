/*
 * Robolectric tests drive the rank tab through the launched main screen. openTab clicks a bottom
 * radio button, idles, and takes the tab's fragment view from the pager adapter; every other
 * helper then reads that view through the page field. rows flattens each adapter row into five
 * space-joined texts, so a whole ranking compares as one list of strings. pull feeds a down, move
 * and up sequence to a pull-to-refresh view, and chooseMenuRow clicks one entry of the popup
 * opened from the scan button.
 */
package com.alterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.activity.StartApp;
import com.alterel.constans.Configs;
import com.alterel.widget.pulltorefresh.PullToRefreshBase;
import com.renlerix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rank tab from the launcher: the list, pull to refresh, the menu's choices, server errors. */
@RunWith(RobolectricTestRunner.class)
public class XMgerNavRankFragmentTest {
    /**
     * Root view of the opened tab; it stays null until a test assigns the result of openTab, and
     * list, rows and chooseMenuRow all dereference it.
     */
    private View page;

    @Before
    public void prepare() throws Exception {
        // Runs before every test; rankListAndPullToRefresh calls it a second time mid-test, just
        // before it pulls.
        StartApp.preparePhone();
    }

    /** Launches and opens a main tab; gives its page. */
    static View openTab(int radio, int tab) {
        // The launch comes first and the radio click second; the 1500 ms idle gives the chosen
        // page time to build its view before the pager is read.
        android.app.Activity main = StartApp.launch();
        main.findViewById(radio).performClick();
        StartApp.idle(1500);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // The tab index must match the radio that was clicked; the rank tests pass radio2 with
        // index 2.
        return ((XMgerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)).getView();
    }

    /** Drags a pull-to-refresh view down past its header and lets go. */
    public static void pull(PullToRefreshBase<?> v) {
        // The events go to onTouchEvent directly, so parent dispatch and interception are skipped;
        // down time and event time are the same instant for all three.
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    private ListView list() {
        // getRefreshableView gives the inner ListView, which is the view that carries the adapter
        // the rows are read from.
        return ((PullToRefreshBase<ListView>) page.findViewById(R.id.pull_refresh_listView)).getRefreshableView();
    }

    /** Each row as "rank nick id place value". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListView list = list();
        // The null check is made on every pass, so a list without an adapter yields an empty
        // result instead of throwing; a size of 0 therefore covers both no adapter and an empty
        // one.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, independent of
            // which rows are on screen.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder b = new StringBuilder();
            for (int id : new int[] { R.id.user_rank, R.id.user_name, R.id.user_info, R.id.user_address, R.id.user_rang }) {
                // The separator is skipped only before the first field, giving for example "1 小雨
                // 10004 广东省深圳市 27".
                b.append(b.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(b.toString());
        }
        return rows;
    }

    private void chooseMenuRow(int row) {
        page.findViewById(R.id.btn_ilight_scan).performClick();
        // Takes the latest popup window the application has seen, so the scan button click must
        // have opened one; the row argument is a position in that popup's adapter.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        // Gives the request triggered by the menu choice 1500 ms of looper time to answer before
        // the rows are read.
        StartApp.idle(1500);
    }

    @Test
    public void rankListAndPullToRefresh() throws Exception {
        standin.StandIns.stop();
        page = openTab(R.id.radio2, 2);
        assertEquals("排行榜", ((TextView) page.findViewById(R.id.tv_page_title)).getText().toString());
        // Before the second preparePhone call and the pull, the tab shows no rows at all.
        assertEquals(0, rows().size());
        StartApp.preparePhone();
        pull((PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_listView));
        // 3500 ms of idle lets the refresh request answer and the adapter fill.
        StartApp.idle(3500);
        // The four rows come back ranked by their last column, ascending: 27, 35, 42, 58.
        assertEquals(List.of("1 小雨 10004 广东省深圳市 27", "2 阿花 10002 上海市上海市 35", "3 小明 10001 北京市北京市 42",
                "4 老王 10003 广东省广州市 58"), rows());
        assertNotNull(((ImageView) list().getChildAt(0).findViewById(R.id.user_head)).getDrawable());

        // A row reused for the next user while the first user's avatar is still on its way keeps it off.
        View row = list().getAdapter().getView(0, null, list());
        Thread.sleep(1000);
        standin.StandIns.stop();
        // Passing row as convertView makes the adapter reuse that same View for the second user,
        // which is how a recycled row behaves while scrolling.
        list().getAdapter().getView(1, row, list());
        StartApp.idle(500);
        assertEquals("阿花", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        // The first user's avatar, still loading when the row was reused, must not land on the row
        // now showing 阿花.
        assertNull(((ImageView) row.findViewById(R.id.user_head)).getDrawable());
    }

    @Test
    public void menuChoicesAndServerErrors() {
        // A user the server does not know: requests with the user id get an error, the list stays as it was.
        Configs.getInstance().setLoginStatus(true);
        // User id 99999 is the unknown user the comment above refers to.
        Configs.getInstance().saveUserId(99999);
        page = openTab(R.id.radio2, 2);
        assertEquals(0, rows().size());
        // Menu row 3 with the unknown user leaves the list empty.
        chooseMenuRow(3);
        assertEquals(0, rows().size());
        // Menu row 0 fills the four ranked rows.
        chooseMenuRow(0);
        assertEquals(4, rows().size());
        // Choosing row 3 again keeps the four rows already shown instead of clearing them.
        chooseMenuRow(3);
        assertEquals("1 小雨 10004 广东省深圳市 27", rows().get(0));
        assertEquals(4, rows().size());
    }

    @Test
    public void loggedInUserGetsTheRanking() {
        Configs.getInstance().setLoginStatus(true);
        Configs.getInstance().saveUserId(10003);
        page = openTab(R.id.radio2, 2);
        // User 10003 is 老王, the fourth entry, so he sits at index 3.
        assertEquals("4 老王 10003 广东省广州市 58", rows().get(3));
    }
}
