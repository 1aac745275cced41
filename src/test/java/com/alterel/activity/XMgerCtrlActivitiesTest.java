/*
 * Tests every appliance screen of one room against the hub that standin.StandIns serves. The setup
 * saves the room 客厅 with its hub's details and four devices, launches the main screen, and clears
 * the hub's frame list. open starts a screen the way main does. A tap then sends a frame, and
 * frames waits for what the hub received and compares it as hex text. toast waits for a message,
 * because connecting and learning answer from background threads. firstDeviceSettings reads back
 * the settings the screens persist.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.Configs;
import com.alterel.db.XMgerDataManager;
import com.alterel.db.XMgerDataSync;
import com.alterel.network.XMgerNetworkManager;
import com.alterel.network.XMgerWifiSwitchBroadcastReceiver;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.normetor.juheapi.demo.MyApplication;
import com.renlerix.app.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

/** The appliance screens of a room's cells, against the hub stand-in over TCP and the server's cloud relay. */
@RunWith(RobolectricTestRunner.class)
public class XMgerCtrlActivitiesTest {
    /**
     * The room's MAC text, two MAC values separated by a comma. The hub that answers a search is
     * matched against it.
     */
    static final String MAC = "AC:A2:13:B5:41:F1,AC:A2:13:B5:40:F0";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Main screen of the current test; open starts every appliance screen through it.
     */
    private XMgerMainActivity main;

    @Before
    public void roomWithItsAppliances() throws Exception {
        StartApp.preparePhone();
        Field mgr = XMgerNetworkManager.class.getDeclaredField("mgr"); // the app's one instance holds the phone it was made for
        mgr.setAccessible(true);
        // Cleared before the Wi-Fi is set and the app is launched, so that no instance left from
        // an earlier test is reused.
        mgr.set(null, null);
        // Joined to the room's router SSID, so the screens start on the hub's local network.
        onWifi("HomeWiFi");
        main = (XMgerMainActivity) StartApp.launch();
        XMgerRoom room = new XMgerRoom();
        room.setRoomName("客厅");
        room.setIp("127.0.0.3");
        room.setMac(MAC);
        room.setiLightSSID("XYY_40F1");
        room.setiLightPwd("12345678");
        room.setRouteSSID("HomeWiFi");
        room.setRoutePwd("home1234");
        // With wifiChanged false the stored IP is used as it is; the first test sets it to force a
        // search.
        room.setWifiChanged(false);
        room.setOperType(1);
        XMgerDataManager.saveOrUpdateRoom(app, room);
        String[] names = { "灯光", "空调", "电视", "空气净化器" };
        // devType is the index into names, so 灯光 is type 0 and 空气净化器 is type 3.
        for (int type = 0; type < names.length; type++) {
            XMgerControlDevice device = new XMgerControlDevice();
            device.setDevName(names[type]);
            device.setDevType(type);
            device.setRoomName("客厅");
            device.setDevSettings("");
            XMgerDataManager.saveOrUpdateDevice(app, device);
        }
        // Frames sent during launch are dropped, so each test counts only its own.
        standin.StandIns.hubFrames().clear();
    }

    void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Sets the state of one network type. Only a connected network becomes the active one; a
     * disconnected call leaves no active network. Calling WIFI false and then MOBILE true
     * therefore leaves mobile active.
     */
    void onNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
        shadowOf(cm).setNetworkInfo(type, info);
    }

    /** Opens an appliance screen as the room card's cell does, with the room as ROOM_PARCEL. */
    <T extends Activity> T open(Class<T> screen) {
        XMgerRoomParcel parcel = new XMgerRoomParcel();
        // The room is read from the database every time, so edits made between opens reach the
        // screen.
        parcel.room = XMgerDataManager.getRoomByRoomName(app, "客厅");
        main.startActivity(new Intent(main, screen).putExtra("ROOM_PARCEL", parcel));
        // Started through main so the intent is the one the app would send. Robolectric only
        // records it, and the screen is built here from that record.
        T activity = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        StartApp.idle(300);
        return activity;
    }

    /** Waits for the toast, letting replies arrive. */
    static void toast(String text) {
        // Polls for up to 15 s of real time until the latest toast has this text. An earlier toast
        // with the same text ends the wait at once, which is why tests reset ShadowToast before
        // waiting for a repeat.
        for (long end = System.currentTimeMillis() + 15000; !text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end; ) {
            StartApp.idle(100);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the hub has received the given frames since the last call, and checks them. */
    static void frames(String... expected) {
        List<String> got = standin.StandIns.hubFrames();
        // Waits up to 5 s for at least the expected number of frames.
        for (long end = System.currentTimeMillis() + 5000; got.size() < expected.length && System.currentTimeMillis() < end; ) {
            StartApp.idle(50);
        }
        StartApp.idle(1000); // and nothing more
        // Compared on a copy because other threads may still be adding to the list. The clear then
        // starts the next count from zero. With nothing expected, this checks that the hub
        // received nothing.
        assertEquals(Arrays.asList(expected), new ArrayList<>(got));
        got.clear();
    }

    /** Taps a view of the screen, then checks the one frame the hub receives. */
    static void tap(Activity a, int id, String frame) {
        a.findViewById(id).performClick();
        frames(frame);
    }

    /**
     * Formats a frame from two bytes as upper-case hex: ir(1, 0x33) gives FFAA01000133FF55.
     */
    static String ir(int cmd, int key) {
        return String.format("FFAA%02X0001%02XFF55", cmd, key);
    }

    /** Picks a row of the nav bar's "more" menu: 0 reconnect, 1 control mode, 2 learn mode. */
    void menu(XMgerBaseActivity a, int row) {
        // btnRight opens the popup menu, and the popup's content view is the list.
        a.btnRight.performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // row serves as both the position and the id of the click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static JSONObject firstDeviceSettings() throws Exception {
        DbUtils db = XMgerDataManager.openDataBase(RuntimeEnvironment.getApplication());
        try {
            // Takes the first device row of 客厅. The database is closed in finally, even if parsing
            // the JSON fails.
            return new JSONObject(((XMgerControlDevice) db.findFirst(Selector.from(XMgerControlDevice.class).where("roomName", "=", "客厅"))).getDevSettings());
        } finally {
            db.close();
        }
    }

    @Test
    public void connectsLocallyRediscoversTheHubAndReportsFailure() throws Exception {
        open(XMgerCtrlLightAcitity.class);
        // A plain open connects to the stored IP.
        toast("已连接到iLight");

        // The room's Wi-Fi changed: the hub is found again by its MAC and its address stored.
        XMgerRoom room = XMgerDataManager.getRoomByRoomName(app, "客厅");
        // With wifiChanged set the hub must be found again. Afterwards the stored IP is the hub's
        // once more and the flag is cleared.
        room.setIp("127.0.0.9");
        room.setWifiChanged(true);
        XMgerDataManager.saveOrUpdateRoom(app, room);
        // Reset so that the same success text left from the first open does not end the wait.
        ShadowToast.reset();
        open(XMgerCtrlAirCleanActivity.class);
        toast("已连接到iLight");
        room = XMgerDataManager.getRoomByRoomName(app, "客厅");
        assertEquals("127.0.0.3", room.getIp());
        assertFalse(room.isWifiChanged());

        // Another hub answers the search: after one retry the connect fails, the light shows its retry button and sends nothing.
        room.setIp("127.0.0.9");
        room.setiLightMode(0); // the hub's mode was stored too
        // A MAC the answering hub does not have, so the search finds no match.
        room.setMac("AC:A2:13:00:00:01,AC:A2:13:00:00:00");
        XMgerDataManager.saveOrUpdateRoom(app, room);
        ShadowToast.reset();
        XMgerCtrlLightAcitity light = open(XMgerCtrlLightAcitity.class);
        toast("连接iLight失败");
        assertEquals("重新连接", light.btnRight.getText().toString());
        // The flag stays set after the failure.
        assertTrue(XMgerDataManager.getRoomByRoomName(app, "客厅").isWifiChanged());
        light.findViewById(R.id.btn_light_open_close).performClick();
        // No frame reaches the hub after a failed connect.
        frames();
    }

    @Test
    public void cloudRelayOrLocalAfterTheWifiSwitchQuestion() throws Exception {
        Configs.getInstance().setLoginStatus(true);
        Configs.getInstance().saveUserId(10001);
        Configs.getInstance().setRoomTableChangeStatus(true);
        // Sets up a logged-in user 10001 with a changed room table. Reporting the room lets the
        // server relay commands for it.
        assertTrue(new XMgerDataSync((MyApplication) app, "10001").reportNativeRoom(1)); // the server learns the room, as the room screens report it

        onNetwork(ConnectivityManager.TYPE_WIFI, false);
        // With Wi-Fi down and mobile up, the cleaner's power frame still reaches the hub through
        // the server, identical to the frame sent locally.
        onNetwork(ConnectivityManager.TYPE_MOBILE, true);
        XMgerCtrlAirCleanActivity cleaner = open(XMgerCtrlAirCleanActivity.class);
        tap(cleaner, R.id.btn_ac_clean_open_close, ir(1, 0x33));

        // On another Wi-Fi the user is asked to switch to the hub's; declining controls it through the server.
        onNetwork(ConnectivityManager.TYPE_WIFI, true);
        // Connected, but to a Wi-Fi other than the hub's, so opening a screen asks whether to
        // switch.
        onWifi("CafeWiFi");
        XMgerCtrlTVActivity tv = open(XMgerCtrlTVActivity.class);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前没有连接iLight的WiFi，是否切换过去？", ((TextView) ask.findViewById(R.id.dialog_msg)).getText().toString());
        ask.findViewById(R.id.dialog_left_but).performClick();
        // Declining switches to remote control at once.
        assertEquals("已切换到远程控制", ShadowToast.getTextOfLatestToast());
        tap(tv, R.id.btn_tv_5, ir(1, 0x26));
        // Accepting it: once the phone has joined the hub's Wi-Fi, the hub is controlled over TCP.
        XMgerCtrlLightAcitity light = open(XMgerCtrlLightAcitity.class);
        // The right button accepts the switch.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_but).performClick();
        // Waits up to 15 s of real time for the app to register its Wi-Fi switch receiver; a
        // broadcast sent earlier would reach no one.
        for (long end = System.currentTimeMillis() + 15000; shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof XMgerWifiSwitchBroadcastReceiver) && System.currentTimeMillis() < end; ) {
            StartApp.idle(100);
        }
        // The phone now reports the hub's SSID, and the state-change broadcast carries a connected
        // network together with that connection info.
        onWifi("XYY_40F1");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()));
        toast("已连接到iLight");
        tap(light, R.id.light_work_btn, "FFAA020004FFFFFF00FF55");

        // No network at all: a message, and nothing is sent.
        onNetwork(ConnectivityManager.TYPE_WIFI, false);
        onNetwork(ConnectivityManager.TYPE_MOBILE, false);
        XMgerCtrlAirConditionActivity ac = open(XMgerCtrlAirConditionActivity.class);
        // The toast is there right after open, with no wait.
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
        ac.findViewById(R.id.btn_ac_open_close).performClick();
        frames();
    }

    @Test
    public void lightColoursPresetsAndFavouritesAreSentAndKept() throws Exception {
        XMgerCtrlLightAcitity light = open(XMgerCtrlLightAcitity.class);
        toast("已连接到iLight");
        View picker = light.findViewById(R.id.circle_colorpicker);
        // Far left of the wheel's centre: pure red.
        MotionEvent red = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 36 - 100000, 36 + picker.getHeight() / 2, 0);
        // x lies far to the left of the picker's centre and y at its middle, so the touch picks
        // the colour at the left edge; the same event is reused below.
        picker.dispatchTouchEvent(red);
        // With the light off, the pick is refused and nothing is sent.
        assertEquals("请先打开开关", ShadowToast.getTextOfLatestToast());
        frames();

        tap(light, R.id.btn_light_open_close, "FFAA020004FEFEFE00FF55");
        ((SeekBar) light.findViewById(R.id.color_brigtness_seekbar)).setProgress(200);
        // Setting the brightness to 200 sends one frame.
        frames("FFAA020004FEFEFE37FF55");
        picker.dispatchTouchEvent(red);
        frames("FFAA02000400FFFFFEFF55");
        tap(light, R.id.light_warm_btn, "FFAA02000400FFFFFFFF55");
        tap(light, R.id.light_sunshine_btn, "FFAA020004FF00FFFFFF55");
        tap(light, R.id.light_honey_btn, "FFAA020004FFFF00FFFF55");
        tap(light, R.id.light_work_btn, "FFAA020004FFFFFF00FF55");

        // The picked colour becomes a favourite, shown on the favourites tab and sent when tapped.
        light.findViewById(R.id.btn_favour_light).performClick();
        // Saving under a name adds the current colour to the favourites.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialog_edit_msg)).setText("阅读");
        name.findViewById(R.id.dialog_right_but).performClick();
        assertEquals(View.VISIBLE, light.findViewById(R.id.light_color_favor_rl).getVisibility());
        GridView favourites = (GridView) light.findViewById(R.id.light_color_favor_gridview);
        assertEquals(1, favourites.getAdapter().getCount());
        favourites.performItemClick(null, 0, 0);
        // Tapping the favourite sends the same frame the warm preset sent.
        frames("FFAA02000400FFFFFFFF55");
        tap(light, R.id.btn_light_open_close, "FFAA020004FEFEFEFEFF55");
        // finish persists the settings, which are then read back from the database.
        light.finish();
        JSONObject kept = firstDeviceSettings();
        assertEquals("{\"color\":-65536,\"name\":\"阅读\"}", kept.getJSONArray("favor").get(0).toString());
        assertEquals(0, kept.getInt("red"));
        assertEquals(255, kept.getInt("green"));
        assertEquals(55, kept.getInt("white"));
        assertFalse(kept.getBoolean("whiteLightOn"));
        // The room's air conditioner, opened and closed, keeps them.
        ShadowToast.reset();
        XMgerCtrlAirConditionActivity ac = open(XMgerCtrlAirConditionActivity.class);
        toast("已连接到iLight");
        ac.finish();

        // Opened again, the room's favourite is back; a long press deletes it.
        light = open(XMgerCtrlLightAcitity.class);
        favourites = (GridView) light.findViewById(R.id.light_color_favor_gridview);
        assertEquals(1, favourites.getAdapter().getCount());
        // A long press opens a list dialog, and its first item deletes the favourite.
        favourites.getOnItemLongClickListener().onItemLongClick(favourites, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, favourites.getAdapter().getCount());
        light.finish();
        // finish writes the favourites list, which is now empty.
        assertEquals(0, firstDeviceSettings().getJSONArray("favor").length());
    }

    @Test
    public void airConditionerKeysKeepTheirLimitsAndLearn() throws Exception {
        XMgerCtrlAirConditionActivity ac = open(XMgerCtrlAirConditionActivity.class);
        toast("已连接到iLight");
        // Before the power is on, mode changes are refused and nothing is sent.
        ac.findViewById(R.id.btn_mode_switch).performClick();
        assertEquals("请先打开空调", ShadowToast.getTextOfLatestToast());
        frames();

        tap(ac, R.id.btn_ac_open_close, ir(1, 0x01));
        tap(ac, R.id.btn_mode_switch, ir(1, 0x04));
        assertEquals("制冷", ((TextView) ac.findViewById(R.id.tv_mode)).getText().toString());
        // At the lowest wind level the key still sends 0x08 and reports that the minimum is
        // reached.
        tap(ac, R.id.btn_wind_level_down, ir(1, 0x08));
        assertEquals("已是最小风量", ShadowToast.getTextOfLatestToast());
        for (int level = 2; level <= 5; level++) {
            // Each step up sends 0x08 + level - 1: level 2 sends 0x09 and level 5 sends 0x0C.
            tap(ac, R.id.btn_wind_level_up, ir(1, 0x08 + level - 1));
        }
        // Past the top, the key repeats 0x0C and reports the maximum.
        tap(ac, R.id.btn_wind_level_up, ir(1, 0x0C));
        assertEquals("已是最大风量", ShadowToast.getTextOfLatestToast());
        tap(ac, R.id.btn_wind_sweeper_lr, ir(1, 0x0D));
        tap(ac, R.id.btn_wind_sweeper_ud, ir(1, 0x0E));
        // At the lowest temperature the key still sends 0x0F, with a message.
        tap(ac, R.id.btn_temp_decrease, ir(1, 0x0F));
        assertEquals("已是最低温度", ShadowToast.getTextOfLatestToast());
        for (int t = 17; t <= 32; t++) {
            // The key code is 0x0F + t - 16: 17 degrees send 0x10 and 32 degrees send 0x1F.
            tap(ac, R.id.btn_temp_plus, ir(1, 0x0F + t - 16));
        }
        tap(ac, R.id.btn_temp_plus, ir(1, 0x1F));
        assertEquals("已是最高温度", ShadowToast.getTextOfLatestToast());
        assertEquals("32°", ((TextView) ac.findViewById(R.id.tv_temperature)).getText().toString());

        menu(ac, 2);
        assertEquals("已切换到录码模式", ShadowToast.getTextOfLatestToast());
        // In learn mode the frame uses command 3. The key still lowers the temperature to 31,
        // since 0x1E = 0x0F + 31 - 16, and the stored temper confirms it.
        tap(ac, R.id.btn_temp_decrease, ir(3, 0x1E));
        toast("录码成功");
        ac.finish();
        JSONObject kept = firstDeviceSettings();
        assertEquals(31, kept.getInt("temper"));
        assertEquals(1, kept.getInt("mode"));
        assertEquals(1, kept.getInt("wind_mode"));
        assertEquals(5, kept.getInt("wind_level"));
    }

    @Test
    public void airConditionerLearningFailsWhenTheHubSaysSo() throws Exception {
        // A hub that heard no remote answers the learn frame with 0.
        ServerSocket hub = new ServerSocket(8080, 1, InetAddress.getByName("127.0.0.5"));
        // The room is pointed at a socket this test answers itself, with a backlog of 1, so the
        // screen connects there.
        XMgerRoom room = XMgerDataManager.getRoomByRoomName(app, "客厅");
        room.setIp("127.0.0.5");
        XMgerDataManager.saveOrUpdateRoom(app, room);
        XMgerCtrlAirConditionActivity ac = open(XMgerCtrlAirConditionActivity.class);
        // Blocks until the screen's connection arrives.
        Socket s = hub.accept();
        toast("已连接到iLight");
        menu(ac, 2);
        ac.findViewById(R.id.btn_ac_open_close).performClick();
        byte[] frame = new byte[8];
        // Reads exactly the eight bytes of one frame; ir(3, 0x01) is sixteen hex digits long.
        new DataInputStream(s.getInputStream()).readFully(frame);
        assertEquals(ir(3, 0x01), HexFormat.of().withUpperCase().formatHex(frame));
        s.getOutputStream().write(HexFormat.of().parseHex("FFAA0300020000FF55"));
        toast("录码失败");
        s.close();
        hub.close();
    }

    @Test
    public void tvKeysInControlAndLearnModes() {
        XMgerCtrlTVActivity tv = open(XMgerCtrlTVActivity.class);
        toast("已连接到iLight");
        tap(tv, R.id.btn_tv_open_close, ir(1, 0x20));
        // The power key alternates between 0x20 and 0x21.
        tap(tv, R.id.btn_tv_open_close, ir(1, 0x21));
        int[] digits = { R.id.btn_tv_0, R.id.btn_tv_1, R.id.btn_tv_2, R.id.btn_tv_3, R.id.btn_tv_4, R.id.btn_tv_5, R.id.btn_tv_6,
                R.id.btn_tv_7, R.id.btn_tv_8, R.id.btn_tv_9 };
        for (int d = 1; d <= 9; d++) {
            // Digit d sends 0x21 + d, so 1 sends 0x22 and 9 sends 0x2A; 0 follows with 0x2B.
            tap(tv, digits[d], ir(1, 0x21 + d));
        }
        tap(tv, digits[0], ir(1, 0x2B));
        int[] keys = { R.id.btn_tv_select, R.id.btn_vol_up, R.id.btn_vol_down, R.id.btn_chn_up, R.id.btn_chn_down,
                R.id.btn_sig_source_change, R.id.btn_tv_vol_open_close };
        for (int k = 0; k < keys.length; k++) {
            // The remaining keys send 0x2C onward in array order, up to 0x32.
            tap(tv, keys[k], ir(1, 0x2C + k));
        }
        menu(tv, 2);
        assertEquals("已切换到录码模式", ShadowToast.getTextOfLatestToast());
        // Learning uses the same key code as control (7 gives 0x28), but with command 3.
        tap(tv, R.id.btn_tv_7, ir(3, 0x28));
        toast("录码成功");
        menu(tv, 1);
        assertEquals("已切换到控制模式", ShadowToast.getTextOfLatestToast());
        // Back in control mode, power sends 0x20 again, following the earlier 0x21.
        tap(tv, R.id.btn_tv_open_close, ir(1, 0x20));
    }

    @Test
    public void airCleanerPowerInControlAndLearnModes() {
        XMgerCtrlAirCleanActivity cleaner = open(XMgerCtrlAirCleanActivity.class);
        toast("已连接到iLight");
        tap(cleaner, R.id.btn_ac_clean_open_close, ir(1, 0x33));
        // The second press sends 0x34 instead of 0x33.
        tap(cleaner, R.id.btn_ac_clean_open_close, ir(1, 0x34));
        menu(cleaner, 2);
        // Learning sends 0x33 with command 3, not the 0x34 that the last press sent.
        tap(cleaner, R.id.btn_ac_clean_open_close, ir(3, 0x33));
        toast("录码成功");
    }

    @Test
    public void customLinkageChecksTheThresholdAndSendsTheCheckedDevices() {
        XMgerCustomCtrlActivity custom = open(XMgerCustomCtrlActivity.class);
        assertEquals("客厅", ((TextView) custom.findViewById(R.id.tv_page_title)).getText().toString());
        toast("已连接到iLight");
        // On connecting, the screen sends one frame of its own before any key is pressed.
        frames("FFAAFE000101FF55");
        tap(custom, R.id.Button_device1, ir(1, 0x35));
        tap(custom, R.id.Button_device2, ir(1, 0x37));
        tap(custom, R.id.Button_device3, ir(1, 0x39));
        // Each device button has its own code, and pressing device 3 again sends 0x3A after 0x39.
        tap(custom, R.id.Button_device3, ir(1, 0x3A));

        EditText value = (EditText) custom.findViewById(R.id.editText1);
        // An empty value, one at or above 1.0, and one that is not a number are all refused, and
        // each clears the field.
        for (String wrong : new String[] { "", "1.5", "." }) {
            value.setText(wrong);
            custom.findViewById(R.id.button_comfirm).performClick();
            assertEquals("请输入小于1.0的值", ShadowToast.getTextOfLatestToast());
            assertEquals("", value.getText().toString());
        }
        // Nothing was sent for the refused values.
        frames();
        ((CheckBox) custom.findViewById(R.id.checkBox_device1)).setChecked(true);
        ((CheckBox) custom.findViewById(R.id.checkBox_device3)).setChecked(true);
        // Devices 1 and 3 checked with a threshold of 0.5 produce one frame, and the field is
        // cleared afterwards.
        value.setText("0.5");
        tap(custom, R.id.button_comfirm, "FFAA14000805023536393A0000FF55");
        assertEquals("您输入voc的临界值是0.5", ShadowToast.getTextOfLatestToast());
        assertEquals("", value.getText().toString());
    }

    @Test
    public void leavingWhileConnectingIgnoresTheLateReply() throws Exception {
        XMgerCtrlAirCleanActivity cleaner = open(XMgerCtrlAirCleanActivity.class);
        toast("已连接到iLight");
        menu(cleaner, 0); // reconnecting shows the connect dialog until the hub's reply,
        Thread.sleep(1000); // which waits in the queue as the user leaves
        cleaner.finish();
        StartApp.idle(500);
        // The test passes when the queued reply is handled after finish without throwing.
        assertTrue(cleaner.isFinishing());
    }
}
