/*
 * Launches the main screen after StartApp.preparePhone and checks its tabs, the side menu rows for
 * a logged-out and a logged-in user, logout, Back handling and the internal broadcast. Tests that
 * need a user from the first draw call logIn before start. The broadcast test logs in after start
 * and relies on the broadcast to refresh the screens. Two tests swap in a SecurityManager so that
 * exiting the app turns into a catchable exception, and they restore the old manager in finally.
 * Room changes are saved with changedRoom and looked for afterwards in the server's room list
 * through serverRooms.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alterel.bean.XMgerRoom;
import com.alterel.constans.Configs;
import com.alterel.db.XMgerDataManager;
import com.alterel.fragment.XMgerFragment;
import com.alterel.qrcode.app.XMgerCaptureActivity;
import com.lidroid.xutils.DbUtils;
import com.renlerix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The main screen's jobs, each started from the launcher as the user meets them. */
@RunWith(RobolectricTestRunner.class)
public class XMgerMainActivityTest {
    /**
     * Null until start runs, so every helper that reads it must be called after start.
     */
    private XMgerMainActivity main;

    @Before
    public void launch() throws Exception {
        StartApp.preparePhone();
    }

    private void start() {
        main = (XMgerMainActivity) StartApp.launch();
        StartApp.idle(300);
    }

    private static void logIn() {
        // Id 10003 is the same user id serverRooms asks the server about.
        Configs.getInstance().setLoginStatus(true);
        Configs.getInstance().saveUserId(10003);
        Configs.getInstance().saveUserNick("老王");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only what the tapped
     * row started, or null if it started nothing.
     */
    private Intent clickMenuRow(int row) {
        ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        StartApp.idle(200);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as Android would, and checks that it stays up. */
    private static void opens(Intent intent) throws Exception {
        // asSubclass throws a ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The screen's simple name is the failure message, so a screen that closes itself at once
        // is named in the report.
        assertFalse(screen.getSimpleName(), Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
        StartApp.idle(200);
    }

    private boolean pressBack() {
        // Calls onKeyDown directly with a Back key-down event; the result says whether main
        // handled the key.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** A room saved on the phone and marked as a change still to report. */
    private void changedRoom(String name, String mac) {
        XMgerRoom room = new XMgerRoom();
        room.setRoomName(name);
        room.setMac(mac);
        room.setOperType(1);
        // Uses main as the context, so start must come first.
        XMgerDataManager.saveOrUpdateRoom(main, room);
        // Together with operType 1, this flag is what the logout and exit tests expect to be
        // reported to the server.
        Configs.getInstance().setRoomTableChangeStatus(true);
    }

    /** The rooms the app server holds for the signed-in user. */
    private static String serverRooms() throws Exception {
        InputStream in = new URL("http://api.example:8080/sport/get_light?user_id=10003").openStream();
        // The delimiter matches only the start of input, so next returns the whole body; an empty
        // body throws a NoSuchElementException.
        String rooms = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return rooms;
    }

    @Test
    public void launchShowsTheFiveTabs() throws Exception {
        start();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        int[] radios = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4 };
        // The colours are read from the resources, so the test follows whatever values the theme
        // defines.
        int selected = main.getResources().getColor(R.color.tab_seleted_text);
        int unselected = main.getResources().getColor(R.color.tab_unseleted_text);
        for (int tab = 0; tab < 5; tab++) {
            main.findViewById(radios[tab]).performClick();
            StartApp.idle(100);
            assertEquals(tab, pager.getCurrentItem());
            // After each click, exactly the clicked radio has the selected colour and the other
            // four have the unselected one.
            for (int other = 0; other < 5; other++) {
                assertEquals(other == tab ? selected : unselected,
                        ((RadioButton) main.findViewById(radios[other])).getCurrentTextColor());
            }
        }
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The last child of the decor view is taken as the tint view; the cast fails if its
        // background is not a ColorDrawable.
        View tint = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(main.getResources().getColor(R.color.navigation_backgroud), ((ColorDrawable) tint.getBackground()).getColor());
    }

    @Test
    public void tabBackButtonsToggleTheMenu() {
        start();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Smart control, rank and community have one; outdoor and my have none.
        for (int tab = 1; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            StartApp.idle(100);
            View page = ((XMgerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)).getView();
            View back = page.findViewById(R.id.btn_back);
            back.performClick();
            StartApp.idle(100);
            assertTrue("tab " + tab, main.getSlidingMenu().isMenuShowing());
            // The content slides aside by the menu's width: the screen less the offset left showing.
            View content = main.getSlidingMenu().getChildAt(main.getSlidingMenu().getChildCount() - 1);
            // With a screen 480 wide and an offset of 60, the content must sit at 420, within half
            // a pixel.
            assertEquals(main.getSlidingMenu().getWidth() - main.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset),
                    content.getTranslationX(), 0.5f);
            // The same button closes the menu again, so each tab is left with the menu shut.
            back.performClick();
            StartApp.idle(100);
            assertFalse("tab " + tab, main.getSlidingMenu().isMenuShowing());
        }
    }

    @Test
    public void menuRowsWhenLoggedOut() throws Exception {
        start();
        Intent login = clickMenuRow(0);
        assertEquals(XMgerPreviewLoginActivity.class.getName(), login.getComponent().getClassName());
        opens(login);
        Intent signUp = clickMenuRow(1);
        assertEquals(XMgerSignUpActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(main.getString(R.string.app_ilight), signUp.getStringExtra("pageTitle"));
        opens(signUp);
        // Row 2 needs a user: it starts nothing and only shows the not-logged-in toast.
        assertNull(clickMenuRow(2));
        assertEquals(main.getString(R.string.alert_not_login), ShadowToast.getTextOfLatestToast());
        // Cleared so that the next check cannot pass on row 2's toast.
        ShadowToast.reset();
        assertNull(clickMenuRow(3));
        assertEquals(main.getString(R.string.alert_not_login), ShadowToast.getTextOfLatestToast());
        // Row 4 starts the system Wi-Fi settings by action, not by a screen class.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, clickMenuRow(4).getAction());
        // Row 5 starts nothing while logged out.
        assertNull(clickMenuRow(5));
        // The avatar in the menu leads to login while logged out and to the profile once logged
        // in.
        main.findViewById(R.id.user_head_icon_slidingMenu).performClick();
        assertEquals(XMgerPreviewLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuRowsWhenLoggedIn() throws Exception {
        logIn();
        start();
        // Row 0 starts nothing while logged in and only shows the already-logged-in toast.
        assertNull(clickMenuRow(0));
        assertEquals(main.getString(R.string.alert_already_login), ShadowToast.getTextOfLatestToast());
        Intent scan = clickMenuRow(2);
        assertEquals(XMgerCaptureActivity.class.getName(), scan.getComponent().getClassName());
        opens(scan);
        Intent lookup = clickMenuRow(3);
        assertEquals(XMgerLookupIlightDevices.class.getName(), lookup.getComponent().getClassName());
        opens(lookup);
        main.findViewById(R.id.user_head_icon_slidingMenu).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(XMgerUserInfoSettingsActivity.class.getName(), profile.getComponent().getClassName());
        opens(profile);
        // The menu shows the nickname that logIn saved before launch.
        assertEquals("老王", ((TextView) main.findViewById(R.id.tv_nick_name_slidingMenu)).getText().toString());
    }

    @Test
    public void logOutReportsClearsAndRestarts() throws Exception {
        logIn();
        start();
        changedRoom("书房", "AC:A2:13:B5:41:F9,AC:A2:13:B5:40:F8");

        // Row 5 logs out while logged in: it starts the welcome screen and closes main.
        Intent next = clickMenuRow(5);
        assertEquals(XmgerWelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Configs.getInstance().isLogin());
        assertTrue(main.isFinishing());
        DbUtils db = XMgerDataManager.openDataBase(main);
        // Checks up to 50 times, 100 ms apart, since the room table may not be empty at the moment
        // the row is tapped.
        for (int i = 0; i < 50 && db.count(XMgerRoom.class) > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, db.count(XMgerRoom.class));
        String rooms = serverRooms();
        // The room changed before logout must have reached the server, so logout reports changes
        // as well as clearing them.
        assertTrue(rooms, rooms.contains("书房"));
    }

    @Test
    public void backClosesTheMenuThenAsksThenExits() {
        start();
        // Opens the menu first, so the first Back has a menu to close.
        main.getSlidingMenu().toggle(false);
        assertTrue(pressBack());
        assertFalse(main.getSlidingMenu().isMenuShowing());
        // Closing the menu must not count as the first of the two presses.
        assertNull(ShadowToast.getTextOfLatestToast());

        assertTrue(pressBack());
        assertEquals("再按一次退出ILight家居", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so only exiting is blocked; checkExit throws with the
        // status, so an exit ends as a caught exception and the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A third Back, coming soon after the prompt, is expected to exit with status 0.
            pressBack();
            fail("a second Back within 2 s ends the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so that later tests run with exit allowed.
            System.setSecurityManager(before);
        }
        // main is finished before the exit is made.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWhenLoggedInReportsTheChangesBeforeTheAppEnds() throws Exception {
        logIn();
        start();
        changedRoom("阳台", "AC:A2:13:B5:41:E9,AC:A2:13:B5:40:E8");
        // An array so that the anonymous manager can write to it. It starts true, so the test
        // fails if checkExit never ran.
        final boolean[] changesLeftAtExit = { true };
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Records the change flag at the moment of exit; false means the report was made
                // before the process ended.
                changesLeftAtExit[0] = Configs.getInstance().isRoomTableChange();
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // With the menu shut, the first Back only prompts and the second exits.
            pressBack();
            pressBack();
            fail("a second Back within 2 s ends the app");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertFalse("the report is made before the process ends", changesLeftAtExit[0]);
        String rooms = serverRooms();
        assertTrue(rooms, rooms.contains("阳台"));
    }

    @Test
    public void internalBroadcastReachesTabsAndMenu() {
        start();
        // The menu's view rebuilt, as when it comes back from the back stack, still hears it.
        ListFragment menu = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        // Detaching and then attaching rebuilds the menu fragment's view; each
        // executePendingTransactions runs its commit at once rather than later.
        main.getSupportFragmentManager().beginTransaction().detach(menu).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().beginTransaction().attach(menu).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        // Logged in only after launch, so only the broadcast can make the new nickname appear.
        logIn();
        Intent refreshed = new Intent("com.renlerix.app").putExtra("resultCode", 3);
        // Sent sticky, so a receiver that registers after the send still gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(refreshed);
        StartApp.idle(300);
        assertEquals("老王", ((TextView) main.findViewById(R.id.tv_nick_name_slidingMenu)).getText().toString());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        View my = ((XMgerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(4)).getView();
        assertEquals("老王", ((TextView) my.findViewById(R.id.tv_nick_name)).getText().toString());
        // Once logged in, the My tab hides its sign-in link.
        assertEquals(View.GONE, my.findViewById(R.id.tv_sign_in).getVisibility());
        main.getSupportFragmentManager().beginTransaction().detach(menu).commit();
        main.getSupportFragmentManager().executePendingTransactions(); // its view gone again
    }
}
