/*
 * Opens the community tab through helpers shared with XMgerNavRankFragmentTest, checks its title
 * and loaded page, and pulls to refresh to see exactly one reload. Logging in is simulated by
 * setting the login state and user id, then sending the app's broadcast with resultCode 3. After
 * that the tab must load the page again with the user id appended.
 */
package com.alterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alterel.activity.StartApp;
import com.alterel.constans.Configs;
import com.alterel.widget.pulltorefresh.PullToRefreshBase;
import com.renlerix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The community tab from the launcher: its page, with the user id once logged in, reloaded after log in. */
@RunWith(RobolectricTestRunner.class)
public class XMgerNavCommunityFragmentTest {

    @Test
    public void communityPageBeforeAndAfterLogIn() throws Exception {
        StartApp.preparePhone();
        View page = XMgerNavRankFragmentTest.openTab(R.id.radio3, 3);
        assertEquals("圈子", ((TextView) page.findViewById(R.id.tv_page_title)).getText().toString());
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_webview);
        WebView web = (WebView) pull.getRefreshableView();
        assertEquals("http://community.example:8080/nav/circle", shadowOf(web).getLastLoadedUrl());
        XMgerNavRankFragmentTest.pull(pull);
        // Idling 100 ms lets the refresh reach the WebView before reloads are counted.
        StartApp.idle(100);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Logging in (as XMgerLoginActivity does) tells the tabs with code 3.
        Configs.getInstance().setLoginStatus(true);
        Configs.getInstance().saveUserId(10003);
        // The id is saved before the broadcast, since the reloaded address is expected to carry
        // 10003.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.renlerix.app").putExtra("resultCode", 3));
        StartApp.idle(300);
        assertEquals("http://community.example:8080/nav/circle?user_id=10003", shadowOf(web).getLastLoadedUrl());
    }
}
