/*
 * Checks the hub lookup screen the way a user reaches it. Each test opens it from main menu row 3,
 * waits for the scan to fill the expandable list, and then checks what the rows show and what taps
 * start. Before each test Phone.atHome and Phone.logIn run in that order. After each test
 * StandIns.start runs before Phone.hubAt. The tests share no fields: state passes only through the
 * Phone calls, the app database and the intents the screens start.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.bean.XMgerRoom;
import com.alterel.db.XMgerDataManager;
import com.alterel.network.Phone;
import com.alterel.network.XMgerRoomManagerActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.renlerix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 30: looking up the hubs on the network from the menu, with their details, reset, adding one as a room, its page. */
@RunWith(RobolectricTestRunner.class)
public class XMgerLookupIlightDevicesTest {

    @Before
    public void phone() throws Exception {
        Phone.atHome();
        Phone.logIn();
    }

    @After
    public void factoryResetHub() throws Exception {
        // Two tests call StandIns.stop and the last of them never starts it again, so it is
        // started here before Phone.hubAt, whatever state the test left.
        standin.StandIns.start();
        Phone.hubAt("default=1&reboot=1");
    }

    /**
     * A missing id, or a view that is not a TextView, ends the test with an exception rather than
     * a failed assertion.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds the lookup screen from the very intent main asked to start, so any extras main puts
     * on it reach the screen; setup takes it through create, start and resume before it is
     * returned.
     */
    private static XMgerLookupIlightDevices openFromMenu() {
        XMgerMainActivity main = (XMgerMainActivity) StartApp.launch();
        // Main gets 300 of idle time after launch before its menu fragment is read.
        StartApp.idle(300);
        ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // The row view is built from the adapter because performItemClick needs one; position and
        // id are both 3.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        Intent lookup = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(XMgerLookupIlightDevices.class, lookup).setup().get();
    }

    /** Taps the title bar's scan button. */
    private static void rescan(XMgerLookupIlightDevices lookup) {
        // Every TextView in the title bar labelled exactly 扫描 is clicked; if none matches, nothing
        // happens and the caller's wait fails instead.
        ViewGroup nav = (ViewGroup) lookup.findViewById(R.id.nav_layout);
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (nav.getChildAt(i) instanceof TextView && "扫描".equals(((TextView) nav.getChildAt(i)).getText().toString())) {
                nav.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void hubsListedWithTheirDetailsAndOpenedAsPageOrRoom() throws Exception {
        // The hub is set up before the screen opens, because the scan already runs by the time the
        // wait below starts.
        Phone.hubAt("ROperMode=0&RstaWIFI=Home,wpa2_aes,homepw");
        XMgerLookupIlightDevices lookup = openFromMenu();
        ExpandableListView list = (ExpandableListView) lookup.findViewById(R.id.ilight_devices_info);
        // A group count of exactly 1 means one hub was found; two hubs fail this too.
        assertTrue(Phone.until(() -> list.getExpandableListAdapter().getGroupCount() == 1, 10000));
        list.expandGroup(0);
        StartApp.idle(200);
        // getChildAt counts the views on screen, so after the first group is expanded index 0 is
        // its header and index 1 is its only detail row.
        View group = list.getChildAt(0), child = list.getChildAt(1);
        assertEquals("XYY_40F1", text(group, R.id.tv_room_title));
        assertEquals(Phone.MAC, text(child, R.id.tv_ilight_mac));
        assertEquals("Home", text(child, R.id.tv_ilight_route));
        assertEquals("homepw", text(child, R.id.tv_ilight_route_pwd));
        assertEquals("12345678", text(child, R.id.tv_ilight_pwd));
        assertEquals("127.0.0.3", text(child, R.id.tv_ilight_ip));
        // ROperMode=0 given above is expected to show as 室内模式 here and to be saved as mode 0 in
        // the room below.
        assertEquals("室内模式", text(child, R.id.tv_ilight_mode));

        // Tapping the detail row opens the hub's own page; the URL is built from the hub's address
        // and the title from its name.
        list.performItemClick(child, 1, 0);
        Intent page = shadowOf(lookup).getNextStartedActivity();
        assertEquals("http://127.0.0.3/home.asp", page.getStringExtra("loadUrl"));
        assertEquals("XYY_40F1网络配置", page.getStringExtra("pageTitle"));
        assertEquals("admin", page.getStringExtra("username"));
        // The web screen is built only to prove that it sets up from this intent without throwing.
        Robolectric.buildActivity(XMgerWebViewActivity.class, page).setup();

        // The add button sits in the group row, not the detail row, and it must close the lookup
        // screen as well as start the room manager.
        group.findViewById(R.id.tv_add_ilight).performClick();
        assertTrue(lookup.isFinishing());
        Intent add = shadowOf(lookup).getNextStartedActivity();
        assertEquals(XMgerRoomManagerActivity.class.getName(), add.getComponent().getClassName());
        XMgerRoomManagerActivity rooms = Robolectric.buildActivity(XMgerRoomManagerActivity.class, add).setup().get();
        // Picking row 0 of the room list saves the hub under that room, which the query below
        // expects to be named 客厅.
        shadowOf((ListView) rooms.findViewById(R.id.simple_list_view)).performItemClick(0);
        // findFirst returns the first match; if no room was saved, the next line throws a
        // NullPointerException.
        XMgerRoom room = XMgerDataManager.openDataBase(rooms).findFirst(Selector.from(XMgerRoom.class).where("roomName", "=", "客厅"));
        assertEquals(Phone.MAC, room.getMac());
        assertEquals(0, room.getiLightMode());
        assertEquals("127.0.0.3", room.getIp());
        assertEquals("Home", room.getRouteSSID());
    }

    @Test
    public void noHubFoundThenAHubResetAfterARescan() throws Exception {
        Phone.hubAt("ROperMode=0");
        // With StandIns stopped the first scan finds nothing, and the toast text is what the wait
        // looks for.
        standin.StandIns.stop();
        XMgerLookupIlightDevices lookup = openFromMenu();
        assertTrue(Phone.until(() -> ShadowToast.showedToast("没有扫描到iLight设备!"), 10000));

        standin.StandIns.start();
        // The hub is set up again after the restart, before the rescan is asked for.
        Phone.hubAt("ROperMode=0");
        rescan(lookup);
        ExpandableListView list = (ExpandableListView) lookup.findViewById(R.id.ilight_devices_info);
        assertTrue(Phone.until(() -> list.getExpandableListAdapter().getGroupCount() == 1, 10000));
        StartApp.idle(200);
        // The group is not expanded here, so index 0 is the hub's header row, which holds the
        // reset button.
        list.getChildAt(0).findViewById(R.id.tv_reset).performClick();
        assertEquals(lookup.getString(R.string.alert_ilight_factory_reset), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_msg));
        // The right button confirms the reset; the confirm dialog itself is not checked again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_but).performClick();
        // The latest dialog may be one without a message view, so it is checked for null before
        // its text is compared with the success message.
        assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_msg).equals(lookup.getString(R.string.alert_ilight_success_reset)), 10000));
        // After the reset the hub's page is expected to list ROperMode as 3, not the 0 it was
        // given.
        assertTrue(Phone.hubPage().contains("<td>ROperMode</td><td>3</td>"));
    }

    @Test
    public void hubOnAnOpenNetworkListedThenGoneAfterARescan() throws Exception {
        // A hub with no security, shown below with an empty password.
        Phone.hubAt("RapWIFI=XYY_40F1,none");
        XMgerLookupIlightDevices lookup = openFromMenu();
        ExpandableListView list = (ExpandableListView) lookup.findViewById(R.id.ilight_devices_info);
        assertTrue(Phone.until(() -> list.getExpandableListAdapter().getGroupCount() == 1, 10000));
        list.expandGroup(0);
        StartApp.idle(200);
        assertEquals("XYY_40F1", text(list.getChildAt(0), R.id.tv_room_title));
        assertEquals("", text(list.getChildAt(1), R.id.tv_ilight_pwd));

        standin.StandIns.stop();
        // The count is taken before the rescan, so the wait accepts any new toast rather than one
        // with a given text.
        int toasts = ShadowToast.shownToastCount();
        rescan(lookup);
        assertTrue(Phone.until(() -> ShadowToast.shownToastCount() > toasts, 10000));
        StartApp.idle(200);
        // getChildCount counts the rows on screen, so 0 means the failed rescan emptied the list
        // rather than keeping the old hub.
        assertEquals(0, list.getChildCount());
    }
}
