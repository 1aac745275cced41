/*
 * Launches the app, opens the smart-control tab and taps the connect button in the view pager's
 * second fragment, then follows each branch. With Wi-Fi off, a dialog offers to switch it on (left
 * button, with a toast) or to open Wi-Fi settings (right button). With one hub network in range,
 * the phone joins it and stores it as a room with its devices. With several, a pick list is shown
 * and a room name already used by another hub is refused. With none, the list is empty. Rooms
 * passed to connect are saved after the tab opens and just before the tap.
 */
package com.alterel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.activity.StartApp;
import com.alterel.activity.XMgerMainActivity;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.db.XMgerDataManager;
import com.alterel.fragment.XMgerFragment;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.renlerix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 13: one-key add of a hub in offline mode, from the smart-control tab's connect button. */
@RunWith(RobolectricTestRunner.class)
public class XMgerOneKeyConfigTest {
    private XMgerMainActivity main;

    @Before
    public void phone() throws Exception {
        // Every test starts from the same phone state; individual tests then change Wi-Fi or the
        // networks in range.
        Phone.atHome();
    }

    /** Opens the smart-control tab, then (after the given rooms are saved) taps its connect button. */
    private void connect(XMgerRoom... saved) {
        // Launch, tab switch and idle come before saving the rooms, so they exist only when
        // connect is tapped.
        main = (XMgerMainActivity) StartApp.launch();
        main.findViewById(R.id.radio1).performClick();
        // Idling 300 ms lets the tab's fragments be created and laid out, so the connect button
        // has a view to be found in.
        StartApp.idle(300);
        for (XMgerRoom room : saved) XMgerDataManager.saveOrUpdateRoom(main, room);
        tapConnect();
    }

    private void tapConnect() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        ((XMgerFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getView().findViewById(R.id.btn_connect).performClick();
        // Idling 200 ms lets the click's posted work show its dialog or toast before the caller
        // reads it.
        StartApp.idle(200);
    }

    /**
     * Reads a TextView from the newest dialog; it fails if no dialog is shown or the id is
     * missing.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void wifiOffAsksToSwitchItOn() {
        Phone.wifiOff();
        connect();
        assertTrue(Phone.wifi().isWifiEnabled());
        assertEquals(main.getString(R.string.ctrl_open_wifi), dialogText(R.id.dialog_msg));
        // The left button starts switching Wi-Fi on and shows a waiting toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_but).performClick();
        assertEquals("正在打开WIFI开关,请等待大约15s！", ShadowToast.getTextOfLatestToast());
        // A second tap brings the dialog back, and its right button opens the system Wi-Fi
        // settings.
        tapConnect();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_but).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void oneHubNetworkIsJoinedAndSavedAsARoom() throws Exception {
        connect();
        assertEquals("XYY_40F1", Phone.joinWhenEnabled("192.168.16.254", 15000));
        Phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(main.getString(R.string.alert_network_chooice, "XYY_40F1"), ShadowToast.getTextOfLatestToast());
        // After the join, a dialog explains the limits of offline mode.
        assertEquals("亲,离线模式无法远程控制和查看历史数据,但切换至云端模式可以!", dialogText(R.id.dialog_msg));
        DbUtils db = XMgerDataManager.openDataBase(main);
        // The hub SSID "XYY_40F1" is stored as the room named "40F1".
        XMgerRoom room = db.findFirst(Selector.from(XMgerRoom.class).where("roomName", "=", "40F1"));
        assertEquals(Phone.MAC, room.getMac());
        // The new room has mode 3, operType 1 and the Wi-Fi changed flag, and it is bound to the
        // hub's MAC.
        assertEquals(3, room.getiLightMode());
        assertEquals(1, room.getOperType());
        assertTrue(room.isWifiChanged());
        List<XMgerControlDevice> devices = db.findAll(Selector.from(XMgerControlDevice.class).where("roomName", "=", "40F1"));
        // Its devices are stored under the same room name, the first named "灯光".
        assertEquals("灯光", devices.get(0).getDevName());
    }

    @Test
    public void severalHubNetworksListedAndANameUsedByAnotherHubRefused() throws Exception {
        // Three networks are in range, but "Home" is not listed, leaving two rows.
        Phone.inRange("XYY_40F1", "[WPA2-PSK-CCMP][ESS]", "Home", "[WPA2-PSK-CCMP][ESS]", "XYY_7A02", "[WPA2-PSK-CCMP][ESS]");
        // A room named "40F1" is already saved for another hub, so joining "XYY_40F1" must be
        // refused.
        connect(Phone.otherHubsRoom("40F1"));
        assertEquals(main.getString(R.string.network_please_select_ssid), dialogText(R.id.dialog_title));
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals(2, rows.getCount());
        shadowOf(rows).performItemClick(0);
        assertEquals("XYY_40F1", Phone.joinWhenEnabled("192.168.16.254", 15000));
        // More than one toast is awaited, because the join toast comes first and the refusal
        // follows.
        Phone.until(() -> ShadowToast.shownToastCount() > 1, 5000);
        assertEquals(main.getString(R.string.alert_room_exist), ShadowToast.getTextOfLatestToast());
        // Only the saved room exists, so the refused hub was not stored.
        assertEquals(1, XMgerDataManager.openDataBase(main).count(Selector.from(XMgerRoom.class)));
    }

    @Test
    public void noHubNetworkGivesAnEmptyList() {
        Phone.inRange("Home", "[WPA2-PSK-CCMP][ESS]");
        connect();
        // With no hub network in range, the dialog still opens with zero rows.
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).getCount());
    }
}
