/*
 * Opens the main screen's fifth tab and checks it logged out and logged in, the community pages it
 * opens, the app update check and the hardware-update dialog. Every test calls openMyTab, which
 * sets main and tab, and then reads views from tab or captures the intents, toasts and dialogs
 * they produce. logIn writes the user to Configs and saves an 80 by 80 avatar before the tab is
 * opened, so the tab finds a user when it is built. After each test StandIns.stop runs and the
 * update agent's listener is cleared.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.constans.Configs;
import com.alterel.fragment.XMgerFragment;
import com.alterel.utils.XMgerImageUtil;
import com.renlerix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The My tab (main tab 4): summary, community pages, the update check and the hardware-update dialog. */
@RunWith(RobolectricTestRunner.class)
public class XMgerNavMyFragmentTest {
    /**
     * Both are null until openMyTab sets them; tab is the root view of pager page 4.
     */
    private XMgerMainActivity main;
    private View tab;

    @Before
    public void phone() throws Exception {
        StartApp.preparePhone();
    }

    @After
    public void resetServerAndAgent() {
        standin.StandIns.stop();
        // The agent keeps the tab's listener for the next launch's silent check, as it would in the same process.
        com.umeng.update.UmengUpdateAgent.setUpdateListener(null);
    }

    private void openMyTab() {
        main = (XMgerMainActivity) StartApp.launch();
        main.findViewById(R.id.radio4).performClick();
        StartApp.idle(1000);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        tab = ((XMgerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(4)).getView();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view in the tab, lets 300 of idle time pass, and returns the intent started by the
     * click, or null if there was none.
     */
    private Intent tap(int id) {
        tab.findViewById(id).performClick();
        StartApp.idle(300);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void logIn() throws Exception {
        Configs.getInstance().setLoginStatus(true);
        Configs.getInstance().saveUserId(10001);
        Configs.getInstance().saveUserNick("小明");
        // The avatar goes in the cache directory, named after the user id, and its path is saved
        // as the head URL so the tab loads it from disk.
        String head = new File(RuntimeEnvironment.getApplication().getCacheDir(), "10001.jpg").getPath();
        // Width 80 is what the logged-in test reads back from the avatar view.
        XMgerImageUtil.saveBitmap(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888), head, true);
        Configs.getInstance().saveHeadUrl(head);
    }

    private static String fetch(String url) throws Exception {
        // try-with-resources closes the stream even if next throws on an empty body.
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void loggedOutShowsNobodyAndTheSignInLink() {
        openMyTab();
        assertEquals(main.getString(R.string.nobody), text(R.id.tv_nick_name));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_sign_in).getVisibility());
        Intent signUp = tap(R.id.tv_sign_in);
        assertEquals(XMgerSignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(main.getString(R.string.frag_nav_my), signUp.getStringExtra("pageTitle"));
        // While logged out, the fans row leads to login instead of a page.
        assertEquals(XMgerPreviewLoginActivity.class.getName(), tap(R.id.tv_fans).getComponent().getClassName());
    }

    @Test
    public void loggedInShowsAvatarNickVersionAndCounts() throws Exception {
        logIn();
        openMyTab();
        assertEquals("小明", text(R.id.tv_nick_name));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_sign_in).getVisibility());
        assertEquals(80, ((BitmapDrawable) ((ImageView) tab.findViewById(R.id.user_head_icon)).getDrawable()).getBitmap().getWidth());
        // The text carries the installed version name as the tab reads it.
        assertEquals("版本更新  (当前版本号:1.0)", text(R.id.version_tv));
        assertEquals("关注 1 人", text(R.id.tv_interest));
        assertEquals("粉丝 2 人", text(R.id.tv_fans));
    }

    @Test
    public void communityListsOpenTheirPagesWithTheUserId() throws Exception {
        logIn();
        openMyTab();
        // The three arrays are matched by index and must keep the same length and order.
        int[] rows = { R.id.tv_notification, R.id.tv_fans, R.id.tv_interest, R.id.partake_talk, R.id.my_topic_praise };
        int[] titles = { R.string.my_notification, R.string.my_fans, R.string.my_follows, R.string.partake_talk, R.string.my_topic_praise };
        String[] shows = { "广州这边也是", "老王", "阿花", "周末北京空气不错", "新装的iLight" };
        for (int i = 0; i < rows.length; i++) {
            Intent page = tap(rows[i]);
            assertEquals(main.getString(titles[i]), page.getStringExtra("pageTitle"));
            String url = page.getStringExtra("loadUrl");
            // Every page URL must carry the id 10001 that logIn saved.
            assertTrue(url, url.contains("user_id=10001"));
            String html = fetch(url);
            assertTrue(html, html.contains(shows[i]));
            XMgerWebViewActivity web = Robolectric.buildActivity(XMgerWebViewActivity.class, page).setup().get();
            // The web screen loads exactly the URL in the intent, unchanged.
            assertEquals(url, web.getCurrentPageContentUrl());
        }
    }

    @Test
    public void updateCheckReportsNewerNewestAndFailure() {
        openMyTab();
        tap(R.id.version_update);
        StartApp.idle(1500);
        assertEquals("发现新版本 1.3.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // 立即更新: one download, and the installer is asked for with the downloaded package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            StartApp.idle(100);
            install = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The downloaded file is expected to be 8192 bytes long.
        assertEquals(8192, new File(install.getData().getPath()).length());
        StartApp.idle(500);
        // A further 500 of idle time starts nothing more, so the update was downloaded and offered
        // once.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Raising the installed versionCode to 13 makes the same check report the app as up to
        // date.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 13;
        ShadowToast.reset();
        tap(R.id.version_update);
        StartApp.idle(1500);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        // With StandIns stopped, the check ends in the timeout toast rather than a dialog.
        standin.StandIns.stop();
        tap(R.id.version_update);
        StartApp.idle(1500);
        assertEquals("网络连接超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hardwareUpdateDialogButtonsToastAndClose() {
        openMyTab();
        String[] toasts = { "wifi固件升级", "固件升级" };
        int[] buttons = { R.id.wifi_update_btn, R.id.hardware_update_btn };
        // The dialog is opened afresh for each button, since each button closes it after showing
        // its toast.
        for (int i = 0; i < 2; i++) {
            tap(R.id.software_update);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
        }
    }
}
