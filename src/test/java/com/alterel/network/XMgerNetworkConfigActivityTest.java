/*
 * Walks the hub setup flow in Robolectric: from the main screen to the config screen, then the
 * Hi-Link screen, the room picker and the custom room name. It checks the validation toasts, the
 * values written to the hub, the saved room and what the server reports. Each test starts from
 * Phone.atHome with a logged-in user and ends with a factory reset of the hub. The second test
 * checks that backing out of the room picker asks for confirmation and then resets the hub.
 */
package com.alterel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.alterel.activity.StartApp;
import com.alterel.activity.XMgerMainActivity;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.db.XMgerDataManager;
import com.alterel.fragment.XMgerFragment;
import com.lidroid.xutils.db.sqlite.Selector;
import com.renlerix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/** Job 14: putting the hub on the home router, from the smart-control tab's add menu to the saved and reported room. */
@RunWith(RobolectricTestRunner.class)
public class XMgerNetworkConfigActivityTest {

    @Before
    public void phone() throws Exception {
        Phone.atHome();
        Phone.logIn();
    }

    @After
    public void factoryResetHub() {
        // Runs after every test, including failed ones, so hub settings written by one test do not
        // carry into the next.
        Phone.hubAt("default=1&reboot=1");
    }

    private static String startConfig(Activity screen, String routeSSID, String routePwd, String iLightSSID, String iLightPwd) {
        ((EditText) screen.findViewById(R.id.et_route_ssid)).setText(routeSSID);
        ((EditText) screen.findViewById(R.id.et_route_pwd)).setText(routePwd);
        ((EditText) screen.findViewById(R.id.et_ilight_ssid)).setText(iLightSSID);
        ((EditText) screen.findViewById(R.id.et_ilight_pwd)).setText(iLightPwd);
        // Cleared so the returned text can only come from this click's toast, or is null if none
        // was shown.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_start_config).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void hubPutOnTheRouterAndSavedAsACustomRoom() throws Exception {
        XMgerMainActivity main = (XMgerMainActivity) StartApp.launch();
        main.findViewById(R.id.radio1).performClick();
        StartApp.idle(300);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        ((XMgerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getView().findViewById(R.id.btn_ilight_scan).performClick();
        // Item 0 of the add dialog starts the config screen, whose intent is taken next.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        XMgerNetworkConfigActivity config = Robolectric.buildActivity(XMgerNetworkConfigActivity.class, next).setup().get();
        // The router field is prefilled from the current connection that atHome set up.
        assertEquals("Home", ((EditText) config.findViewById(R.id.et_route_ssid)).getText().toString());

        // The hub's network picked from the list is refused when its gateway is not the hub.
        config.findViewById(R.id.et_ilight_ssid).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(0);
        // The enable request is answered with a gateway that is not the hub's, which is what makes
        // the app refuse the choice.
        assertEquals("XYY_40F1", Phone.joinWhenEnabled("10.0.0.1", 15000));
        assertTrue(Phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals(config.getString(R.string.alert_network_chooice_unusable, "XYY_40F1"), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) config.findViewById(R.id.et_ilight_ssid)).getText().toString());

        // Checks run in this order: empty router SSID, empty router password, empty hub SSID, hub
        // SSID equal to the router's, then empty hub password; each case changes one field from
        // the valid set.
        assertEquals(config.getString(R.string.alert_empty_ssid), startConfig(config, "", "homepw", "XYY_40F1", "12345678"));
        assertEquals(config.getString(R.string.alert_empty_password), startConfig(config, "Home", "", "XYY_40F1", "12345678"));
        assertEquals(config.getString(R.string.alert_empty_ssid), startConfig(config, "Home", "homepw", "", "12345678"));
        assertEquals(config.getString(R.string.alert_ssid_error_setting), startConfig(config, "Home", "homepw", "Home", "12345678"));
        assertEquals(config.getString(R.string.alert_empty_password), startConfig(config, "Home", "homepw", "XYY_40F1", ""));
        startConfig(config, "Home", "homepw", "XYY_40F1", "12345678");
        // With all fields valid the config screen finishes and starts the Hi-Link screen.
        assertTrue(config.isFinishing());

        // The phone is put on the hub's network before the Hi-Link screen is built, so the screen
        // finds it there at setup.
        Phone.on("XYY_40F1", "192.168.16.254");
        XMgerHiLinkConfigActivity hiLink = Robolectric.buildActivity(XMgerHiLinkConfigActivity.class,
                shadowOf(config).getNextStartedActivity()).setup().get();
        // The Hi-Link screen sleeps inside networkConfig while the hub restarts; interrupting it
        // lets the flow go on within the test's time.
        assertTrue(Phone.hubRestarted(XMgerHiLinkConfigActivity.class, "networkConfig", 20000));
        String page = Phone.hubPage();
        // Each expected entry is one setting name and its value, matched as adjacent table cells
        // on the hub's page.
        for (String at : new String[] {"ROperMode</td><td>0", "RstaWIFI</td><td>Home,wpa2_aes,homepw", "RapWIFI</td><td>XYY_40F1,wpa2_aes,12345678",
                "Rdhcpd</td><td>0", "RBrDhcpc</td><td>1"}) {
            assertTrue(page, page.contains("<td>" + at + "</td>"));
        }
        // The app then re-enables the router network, which is joined with the home gateway.
        assertEquals("Home", Phone.joinWhenEnabled("192.168.1.1", 15000));
        assertTrue(Phone.until(hiLink::isFinishing, 5000));

        Intent pick = shadowOf(hiLink).getNextStartedActivity();
        // Saved before the picker is built, so that room's name is already taken when the list is
        // made.
        XMgerDataManager.saveOrUpdateRoom(main, Phone.otherHubsRoom("客厅"));
        XMgerRoomManagerActivity rooms = Robolectric.buildActivity(XMgerRoomManagerActivity.class, pick).setup().get();
        ListView list = (ListView) rooms.findViewById(R.id.simple_list_view);
        assertEquals(5, list.getCount()); // the names of rooms already added are left out
        assertEquals("卧室", ((java.util.Map<?, ?>) list.getItemAtPosition(0)).get("title"));
        // Position 4 is the last of the five entries and opens the custom-name screen for a
        // result.
        shadowOf(list).performItemClick(4);
        Intent custom = shadowOf(rooms).getNextStartedActivityForResult().intent;
        XMgerRoomCustomDefineActivity name = Robolectric.buildActivity(XMgerRoomCustomDefineActivity.class, custom).setup().get();
        ((EditText) name.findViewById(R.id.input_room_name)).setText("阁楼");
        name.findViewById(R.id.btn_confirm).performClick();
        // The name screen's result is handed to the picker by hand, because the two activities
        // were built separately.
        shadowOf(rooms).receiveResult(custom, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals(6, list.getCount());
        shadowOf(list).performItemClick(4);
        // Clicking position 4 of the grown list finishes the picker, and the room named 阁楼 is then
        // looked up in the database.
        assertTrue(rooms.isFinishing());

        XMgerRoom room = XMgerDataManager.openDataBase(main).findFirst(Selector.from(XMgerRoom.class).where("roomName", "=", "阁楼"));
        // The saved room carries the MAC read from the hub.
        assertEquals(Phone.MAC, room.getMac());
        assertEquals(0, room.getiLightMode());
        assertEquals("Home", room.getRouteSSID());
        // Polls the server's light list for user 10003, set by logIn, until the new room name
        // appears.
        assertTrue(Phone.until(() -> new Scanner(new URL("http://api.example:8080/sport/get_light?user_id=10003").openStream(), "UTF-8")
                .useDelimiter("\\A").next().contains("阁楼"), 5000));
    }

    @Test
    public void givingUpResetsTheHub() throws Exception {
        // The hub is first set to mode 0, so reading mode 3 later can only come from the reset.
        Phone.hubAt("ROperMode=0");
        XMgerRoomParcel parcel = new XMgerRoomParcel();
        parcel.room = new XMgerRoom();
        parcel.room.setIp("127.0.0.3");
        parcel.room.setMac(Phone.MAC);
        parcel.room.setiLightMode(0);
        // The picker gets its room from the ROOM_PARCEL extra, here with the hub's IP and MAC.
        XMgerRoomManagerActivity rooms = Robolectric.buildActivity(XMgerRoomManagerActivity.class,
                new Intent().putExtra("ROOM_PARCEL", parcel)).setup().get();
        rooms.findViewById(R.id.btn_back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rooms.getString(R.string.alert_giveup_binding_room), shadowOf(dialog).getMessage().toString());
        assertEquals(rooms.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(rooms.getString(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(rooms.isFinishing()); // the screen waits for the answer
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, the hub's page is polled until its mode reads 3, which shows the give-up reset
        // reached the hub.
        assertTrue(Phone.until(() -> Phone.hubPage().contains("<td>ROperMode</td><td>3</td>"), 8000));
        assertTrue(rooms.isFinishing());
    }
}
