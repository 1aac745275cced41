/*
 * Drives the smart-control tab of the launched main activity end to end. Rooms and devices are put
 * on the server with form POSTs, the user logs in through the app's broadcast, and the tab's
 * cards, dialogs and started activities are clicked as a user would. Results are checked in three
 * places: the local tables read through XMgerDataManager, the views under the tab, and the
 * server's lists, read back as "room" and "room/device" lines by onServer. Background reports are
 * awaited by joining threads by name, and hub settings are read and set with AT requests. Leaving
 * the app turns System.exit into an exception so the test run survives it.
 */
package com.alterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alterel.activity.StartApp;
import com.alterel.activity.XMgerAQIDetailsActivity;
import com.alterel.activity.XMgerDeviceTypesActivity;
import com.alterel.activity.XMgerDevicesActivity;
import com.alterel.activity.XmgerWelcomeActivity;
import com.alterel.activity.XMgerMainActivity;
import com.alterel.activity.XMgerRoomInfoActivity;
import com.alterel.adapters.XMgerDeviceManagerAdapter;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.Configs;
import com.alterel.db.XMgerDataManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.renlerix.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

/** The smart-control tab's rooms and appliances, from the launcher, against the server and hub stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class XMgerNavIndoorlFragmentTest {
    /**
     * Two MAC addresses joined by a comma make up one room's mac field, both as stored and as
     * written into its QR code.
     */
    private static final String MAC = "AC:A2:13:B5:41:F1,AC:A2:13:B5:40:F0";
    /** The hub stand-in, where the code's fixed hub address points in tests. */
    private static final String HUB = System.getProperty("ilight.hub.ip");
    /**
     * Set by startLoggedIn; the tab and card helpers find their views through it.
     */
    private XMgerMainActivity main;

    @Before
    public void phone() throws Exception {
        StartApp.preparePhone();
    }

    /** Logs in as XMgerMainActivityTest does and sends the broadcast XMgerLoginActivity sends. */
    private void startLoggedIn(int userId) {
        // The login state and user id go into Configs before launch so the main activity starts as
        // that user.
        Configs.getInstance().setLoginStatus(true);
        Configs.getInstance().saveUserId(userId);
        main = (XMgerMainActivity) StartApp.launch();
        StartApp.idle(300);
        // The control tab is opened before the login broadcast, and the 1.5-second idle that
        // follows gives the load time to finish.
        main.findViewById(R.id.radio1).performClick();
        main.sendBroadcast(new Intent("com.renlerix.app").putExtra("resultCode", 3));
        StartApp.idle(1500);
    }

    /** POSTs a form to the server stand-in and returns its reply. */
    static String server(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs kv as name, value, name, value; only the values are URL-encoded, so ("a", "b c")
        // gives a=b+c.
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Paths may already carry a query, as clearServer's reads do, and are then POSTed with an
        // empty body.
        return post("http://api.example:8080/sport/" + path, form.toString(), null);
    }

    static String post(String url, String body, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST carrying the body written below.
        c.setDoOutput(true);
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // getInputStream throws for an error status, so a rejected request fails the test with an
        // IOException.
        InputStream in = c.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return reply;
    }

    /** Sends one AT request to the hub stand-in. */
    static String hub(String at) throws Exception {
        // The AT line is the whole body, sent with Basic authorization.
        return post("http://" + HUB + "/goform/ser2netconfigAT", at,
                "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes("UTF-8")));
    }

    static void serverRoom(int userId, String name, String mac, String... devices) throws Exception {
        // The room's IP is the hub address, so a room loaded from here points at the hub the tests
        // read and set.
        server("report_light", "user_id", "" + userId, "room_name", name, "icon_res_id", "0", "icon_url", "", "room_ip", HUB,
                "room_mac", mac, "ilight_ssid", "XYY_40F1", "ilight_pwd", "12345678", "route_ssid", "", "route_pwd", "", "port", "8080",
                "user_right", "0", "oper_type", "1");
        for (int i = 0; i < devices.length; i++) {
            // Each device's dev_type is its position, so in serverRoom(…, "灯光", "空调", "电视") the
            // light is type 0, the air conditioner 1 and the TV 2.
            server("report_room_dev", "user_id", "" + userId, "dev_name", devices[i], "dev_num", "0", "dev_type", "" + i,
                    "dev_settings", "", "dev_ircode", "0", "room_name", name, "oper_type", "1");
        }
    }

    private static List<XMgerRoom> dbRooms() throws Exception {
        DbUtils db = XMgerDataManager.openDataBase(RuntimeEnvironment.getApplication());
        return db.findAll(Selector.from(XMgerRoom.class));
    }

    private static List<XMgerControlDevice> dbDevices(String room) throws Exception {
        DbUtils db = XMgerDataManager.openDataBase(RuntimeEnvironment.getApplication());
        // Filters on the roomName column, so a renamed room's devices are found only under the new
        // name.
        return db.findAll(Selector.from(XMgerControlDevice.class).where("roomName", "=", room));
    }

    private static void waitReports() throws InterruptedException {
        // Joins every live thread named for a data report or a Wi-Fi reset, waiting up to eight
        // seconds each; threads not yet started or already ended are not waited for.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("Data Report Thread") || t.getName().equals("Wifi Reset Thread")) {
                t.join(8000);
            }
        }
    }

    /** Whether a visible text view under root shows text. */
    static boolean shows(View v, String text) {
        // An invisible view hides its whole subtree, so the search stops there even if a child is
        // visible itself.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only whole-text matches count: "大客厅" does not match "客厅".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View tab() {
        return main.findViewById(R.id.xmger_nav_control);
    }

    /** The card of the room list's row. */
    private View card(int row) {
        ListView list = (ListView) tab().findViewById(R.id.simple_list_view);
        // A null convertView builds a fresh card for the row, apart from what the list has on
        // screen.
        return list.getAdapter().getView(row, null, list);
    }

    private static void clickDialogRow(int row) {
        // The row is clicked through performItemClick with a freshly built view, and the 200 ms
        // idle lets the click's work on the main looper run.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        StartApp.idle(200);
    }

    private void scanned(String text) {
        ListView menu = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // Position 2 of the side menu starts the scanner; its intent is answered with result code
        // 10 and the scanned text under the QRCode extra.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        StartApp.idle(200);
        Intent scan = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scan, 10, new Intent().putExtra("QRCode", text));
        StartApp.idle(1500);
    }

    private static String decode(Bitmap image) throws Exception {
        // getPixels fills px row by row in ARGB, the layout RGBLuminanceSource reads, so the QR
        // reader sees the bitmap as drawn.
        int[] px = new int[image.getWidth() * image.getHeight()];
        image.getPixels(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), px)))).getText();
    }

    /** Removes what earlier tests left on the server for the user. */
    static void clearServer(int userId) throws Exception {
        // Each kind names the list to read, the report to send and the key field; every entry is
        // re-reported with oper_type -1, after which onServer finds the lists empty.
        for (String[] kind : new String[][] { { "get_light", "report_light", "room_mac" }, { "get_room_dev", "report_room_dev", "dev_name" } }) {
            JSONArray infos = new JSONObject(server(kind[0] + "?user_id=" + userId)).getJSONArray("infos");
            for (int i = 0; i < infos.length(); i++) {
                JSONObject x = infos.getJSONObject(i);
                // The key is room_mac for rooms and dev_name for devices, both sent with the
                // entry's room_name.
                server(kind[1], "user_id", "" + userId, kind[2], x.getString(kind[2]), "room_name", x.getString("room_name"), "oper_type", "-1");
            }
        }
    }

    /** The user's rooms or devices on the server, as "room" or "room/device" lines. */
    static String onServer(int userId) throws Exception {
        StringBuilder b = new StringBuilder();
        for (String get : new String[] { "get_light", "get_room_dev" }) {
            JSONArray infos = new JSONObject(server(get + "?user_id=" + userId)).getJSONArray("infos");
            for (int i = 0; i < infos.length(); i++) {
                JSONObject x = infos.getJSONObject(i);
                // An entry with dev_name is a device and prints as room/device, while rooms print
                // alone; rooms come first, so two rooms with one device give "客厅 卧室 客厅/灯光".
                b.append(x.getString("room_name")).append(x.has("dev_name") ? "/" + x.getString("dev_name") : "").append(' ');
            }
        }
        return b.toString().trim();
    }

    private int roomCount() {
        // Counts adapter rows rather than visible children, so rows off screen are included.
        return ((ListView) tab().findViewById(R.id.simple_list_view)).getAdapter().getCount();
    }

    /** Two rooms on the server, loaded by logging in as user 10002. */
    private void twoRooms() throws Exception {
        // Clearing first keeps rooms from earlier tests out of the two made here.
        clearServer(10002);
        serverRoom(10002, "客厅", MAC, "灯光", "空调", "电视");
        serverRoom(10002, "卧室", "AC:A2:13:B5:41:F3,AC:A2:13:B5:40:F2", "灯光");
        startLoggedIn(10002);
    }

    private View deviceCell(View card, int i) {
        // Device cells sit in the first child row of the card's device view; the cell after the
        // last device is the add cell, index 3 for the living room's three devices and 1 for the
        // bedroom's one.
        ViewGroup row = (ViewGroup) ((ViewGroup) card.findViewById(R.id.devices_listview)).getChildAt(0);
        return row.getChildAt(i).findViewById(R.id.tv_device_item);
    }

    @Test
    public void logInLoadsRoomsAndDevicesFromTheServer() throws Exception {
        clearServer(10002);
        serverRoom(10002, "书房", MAC, "灯光", "空调");
        startLoggedIn(10002);
        // The latest toast must be the finished-loading message, so the load ran to its end.
        assertEquals(main.getString(R.string.alert_finish_loading_data), ShadowToast.getTextOfLatestToast());
        assertEquals("书房", dbRooms().get(0).getRoomName());
        assertEquals(2, dbDevices("书房").size());
        View card = card(0);
        assertTrue(shows(card, "书房"));
        assertEquals("空调", ((TextView) deviceCell(card, 1)).getText().toString());
        assertFalse(Configs.getInstance().needLoadServiceData());
    }

    @Test
    public void logInWithNoRoomsOnTheServer() throws Exception {
        clearServer(10004);
        startLoggedIn(10004);
        // With nothing to load, the tab shows its connect button and builds no room list at all.
        assertEquals(main.getString(R.string.alert_failed_loading_data), ShadowToast.getTextOfLatestToast());
        assertTrue(tab().findViewById(R.id.btn_connect).isShown());
        assertNull(tab().findViewById(R.id.simple_list_view));
    }

    @Test
    public void scannedOfflineRoomIsSavedAndItsChecks() throws Exception {
        clearServer(10004);
        startLoggedIn(10004);
        // The scanned text gives the MAC pair, room name, type, hub network name and password;
        // type 1 is the offline kind this test is named for, saved from the text alone.
        String code = "mac:" + MAC + ",room_name:厨房,type:1,ssid:XYY_40F1,pwd:12345678";
        scanned(code);
        assertEquals("房间数据获取成功!", ShadowToast.getTextOfLatestToast());
        XMgerRoom room = dbRooms().get(0);
        // The saved room must carry every scanned field, mode 3 and the hub address as its IP.
        assertEquals("厨房 " + MAC + " XYY_40F1 12345678 3 " + HUB, room.getRoomName() + " " + room.getMac() + " "
                + room.getiLightSSID() + " " + room.getiLightPwd() + " " + room.getiLightMode() + " " + room.getIp());
        // A light device is created along with the room.
        assertEquals("灯光", dbDevices("厨房").get(0).getDevName());
        assertTrue(shows(card(0), "厨房"));
        // The same code again is refused with its own message, and a text that is no room code
        // with another; the table keeps one room.
        scanned(code);
        assertEquals("该房间信息已存在!", ShadowToast.getTextOfLatestToast());
        scanned("http://example.com/");
        assertEquals("请对准ILight设备二维码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dbRooms().size());
    }

    @Test
    public void scannedCloudRoomIsFetchedFromTheServer() throws Exception {
        String cloud = "AC:A2:13:B5:41:C1,AC:A2:13:B5:40:C0";
        clearServer(10001);
        // The room exists on the server under user 10001 while the app is logged in as 10004, so
        // the scan must fetch another user's room.
        serverRoom(10001, "卧室", cloud);
        clearServer(10004);
        startLoggedIn(10004);
        scanned("mac:" + cloud + ",room_name:卧室,type:0,ssid:XYY_40F1,pwd:12345678");
        assertEquals(main.getString(R.string.alert_success_fetch_room_info), ShadowToast.getTextOfLatestToast());
        // The latest dialog is the loading progress dialog shown while the room is fetched.
        assertEquals("数据加载中，请稍候…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("卧室", dbRooms().get(0).getRoomName());
        assertTrue(shows(card(0), "卧室"));
        scanned("mac:" + cloud + ",room_name:卧室,type:0,ssid:XYY_40F1,pwd:12345678");
        assertEquals("该房间信息已存在!", ShadowToast.getTextOfLatestToast());
        // A MAC pair the server does not hold gives the fetch-failed message.
        scanned("mac:AC:A2:13:B5:41:FF,AC:A2:13:B5:40:FE,room_name:浴室,type:0,ssid:XYY_40FF,pwd:12345678");
        assertEquals(main.getString(R.string.alert_failed_fetch_room_info), ShadowToast.getTextOfLatestToast());
        // One receiver for the scanned rooms, however many codes were scanned.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver().getClass().getSimpleName().equals("XMgerBroadCastReceiverFromQR")).count());
    }

    @Test
    public void roomCardShowsItsQrCode() throws Exception {
        twoRooms();
        // The QR icon opens a popup whose content view is an ImageView holding the code's bitmap.
        card(0).findViewById(R.id.iv_room_qr_code).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String text = decode(((BitmapDrawable) ((ImageView) popup.getContentView()).getDrawable()).getBitmap());
        // The decoded text has the scanner's form with type 0, so scanning it back runs into the
        // room already saved.
        assertEquals("mac:" + MAC + ",room_name:客厅,type:0,ssid:XYY_40F1,pwd:12345678", text);
        scanned(text);
        assertEquals("该房间信息已存在!", ShadowToast.getTextOfLatestToast());
    }

    /** Turns System.exit into an exception. */
    static class NoExit extends SecurityManager {
        /**
         * Allowing every other permission keeps the manager from blocking anything but exit.
         */
        @Override public void checkPermission(java.security.Permission p) { }
        /**
         * The status goes into the message so leaveApp can check that it was 0.
         */
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    /** Back twice, as XMgerMainActivityTest does: the app reports the local changes and ends. */
    private void leaveApp() throws InterruptedException {
        // The previous manager is put back afterwards so the rest of the run exits normally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        System.setSecurityManager(before);
        // The reports started on leaving run in named threads, joined here so the server holds
        // their result before it is read.
        waitReports();
    }

    private XMgerRoomInfoActivity editRoom(int row) {
        // Row 0 of the management dialog leads to the room info screen, whose intent is replayed
        // into a fresh activity.
        card(row).findViewById(R.id.btn_room_mgr).performClick();
        clickDialogRow(0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(XMgerRoomInfoActivity.class, edit).setup().get();
    }

    @Test
    public void roomNameAndIconAreEditedFromItsCard() throws Exception {
        twoRooms();
        XMgerRoomInfoActivity info = editRoom(0);
        assertEquals("客厅", ((TextView) info.findViewById(R.id.input_room_name)).getText().toString());
        ((TextView) info.findViewById(R.id.input_room_name)).setText("卧室");
        // Taking the other room's name is refused with the room-exists message, and the screen
        // stays open.
        info.findViewById(R.id.btn_confirm).performClick();
        assertEquals(main.getString(R.string.alert_room_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        ((TextView) info.findViewById(R.id.input_room_name)).setText("大客厅");
        info.findViewById(R.id.iv_room_icon).performClick();
        // Icon row 3 gives the kitchen picture checked below, and row 4 in the later save gives
        // the bathroom one.
        clickDialogRow(3);
        info.findViewById(R.id.btn_confirm).performClick();
        StartApp.idle(300);
        assertEquals(main.getString(R.string.alert_success_update), ShadowToast.getTextOfLatestToast());
        assertTrue(info.isFinishing());
        // The room's three devices follow the rename in the local table.
        assertEquals(3, dbDevices("大客厅").size());
        assertTrue(shows(card(0), "大客厅"));
        XMgerRoomInfoActivity again = editRoom(0);
        ImageView icon = (ImageView) again.findViewById(R.id.iv_room_icon);
        assertEquals(R.drawable.pic_kitchen_3x, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Then a save that keeps the name, with another icon.
        icon.performClick();
        clickDialogRow(4);
        again.findViewById(R.id.btn_confirm).performClick();

        // The edits reach the server, and stay there when the app is left.
        leaveApp();
        // Entry 0 is the renamed room, and its icon_res_id holds the drawable's resource id as a
        // number.
        JSONObject room = new JSONObject(server("get_light?user_id=10002")).getJSONArray("infos").getJSONObject(0);
        assertEquals("大客厅 " + R.drawable.pic_bathroom_3x, room.getString("room_name") + " " + room.getString("icon_res_id"));
        assertEquals("大客厅 卧室 大客厅/灯光 大客厅/空调 大客厅/电视 卧室/灯光", onServer(10002)); // each device once, under the new name, still there after the icon save
        // Leaving the app reported both tables, so neither change flag remains set.
        assertFalse(Configs.getInstance().isRoomTableChange() || Configs.getInstance().isDeviceTableChange());
    }

    /** The card's menu, its delete row, then the given choice of R.array.delete_room_actions, confirmed. */
    private void deleteRoom(int row, int choice) throws InterruptedException {
        card(row).findViewById(R.id.btn_room_mgr).performClick();
        // Row 1 of the management dialog is delete; setItemChecked picks the action before the
        // right button confirms.
        clickDialogRow(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.dialog_list)).setItemChecked(choice, true);
        dialog.findViewById(R.id.dialog_right_but).performClick();
        waitReports();
    }

    @Test
    public void roomsAreDeletedPlainAndWithHubReset() throws Exception {
        twoRooms();
        // Row 1 is the bedroom; choice 0 removes it and its device from the list, the table and
        // the server.
        deleteRoom(1, 0);
        assertEquals(1, roomCount());
        assertEquals(1, dbRooms().size());
        assertEquals("客厅 客厅/灯光 客厅/空调 客厅/电视", onServer(10002));
        assertFalse(Configs.getInstance().isRoomTableChange());
        // The next device report (an air cleaner added) leaves the deleted room's devices deleted.
        deviceCell(card(0), 3).performClick();
        pickApplianceType(shadowOf(main).getNextStartedActivity(), 2);
        assertEquals("客厅 客厅/灯光 客厅/空调 客厅/电视 客厅/空气净化器", onServer(10002));

        // ROperMode is set to 0 first, so reading 3 after choice 1 shows that this delete changed
        // it.
        hub("ROperMode=0");
        deleteRoom(0, 1);
        StartApp.idle(500);
        assertTrue(hub("ROperMode=?").contains("at+ROperMode=?3"));
        assertEquals(0, dbRooms().size());
        // With both rooms gone the server holds nothing for the user, so onServer returns an empty
        // string.
        assertEquals("", onServer(10002));
        // The emptied room list is covered by the preview screen.
        ViewGroup list = (ViewGroup) tab().findViewById(R.id.root_simple_list_view);
        assertNotNull(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_connect));
    }

    /** The server holds what the device report sent, and the device table's change flag is cleared. */
    private static void assertDevicesReported(String onServer) throws Exception {
        assertEquals(onServer, onServer(10002));
        assertFalse(Configs.getInstance().isDeviceTableChange());
    }

    private static void pickApplianceType(Intent add, int row) throws InterruptedException {
        // The add intent is replayed into the type list; row 2 is the air cleaner, and its report
        // is awaited.
        XMgerDeviceTypesActivity types = Robolectric.buildActivity(XMgerDeviceTypesActivity.class, add).setup().get();
        ListView list = (ListView) types.findViewById(R.id.simple_list_view);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitReports();
    }

    @Test
    public void applianceIsAddedToARoomOnce() throws Exception {
        twoRooms();
        View card = card(1);
        deviceCell(card, 1).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals("卧室", add.getStringExtra("roomName"));
        pickApplianceType(add, 2);
        // The same type a second time is refused with the device-exists message, and the table
        // keeps two devices.
        pickApplianceType(add, 2);
        assertEquals("该设备信息已存在!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, dbDevices("卧室").size());
        assertDevicesReported("客厅 卧室 客厅/灯光 客厅/空调 客厅/电视 卧室/灯光 卧室/空气净化器");
        // Back on the main screen the tab reloads its rooms.
        new android.app.Instrumentation().callActivityOnPause(main);
        new android.app.Instrumentation().callActivityOnResume(main);
        StartApp.idle(300);
        assertEquals("空气净化器", ((TextView) deviceCell(card(1), 1)).getText().toString());
    }

    @Test
    public void modelListStartedWithItsExtrasSavesTheModel() throws Exception {
        clearServer(10002);
        Configs.getInstance().setLoginStatus(true);
        Configs.getInstance().saveUserId(10002);
        // Building the welcome activity creates the tables, since this test opens the model list
        // without the main screen.
        Robolectric.buildActivity(XmgerWelcomeActivity.class).setup(); // the first launch makes the tables
        for (String room : new String[] { "卧室", "客厅" }) { // the same model in a second room is a device of its own
            Intent start = new Intent(RuntimeEnvironment.getApplication(), XMgerDevicesActivity.class)
                    .putExtra("deviceType", 2).putExtra("roomName", room);
            XMgerDevicesActivity models = Robolectric.buildActivity(XMgerDevicesActivity.class, start).setup().get();
            assertTrue(shows(models.getWindow().getDecorView(), "选择电视"));
            ListView list = (ListView) models.findViewById(R.id.simple_list_view);
            // Row 1 picks the model checked below; the saved device takes type 2 from the
            // deviceType extra.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            waitReports();
            // Result code 1 is set by the model screen once the choice is saved.
            assertEquals(1, shadowOf(models).getResultCode());
        }
        XMgerControlDevice tv = dbDevices("卧室").get(0);
        assertEquals("创维电视 2", tv.getDevName() + " " + tv.getDevType());
        // The second room gets a row of its own, so each room holds exactly one device.
        assertEquals(1, dbDevices("客厅").size());
        assertDevicesReported("卧室/创维电视 客厅/创维电视");
    }

    @Test
    public void applianceIsDeletedByLongPressAfterConfirming() throws Exception {
        twoRooms();
        // The light at cell 0 does not take a long press, while the air conditioner at cell 1 does
        // and asks for confirmation.
        assertFalse(deviceCell(card(0), 0).performLongClick());
        View card = card(0);
        assertTrue(deviceCell(card, 1).performLongClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "确定要删除空调吗？"));
        confirm.findViewById(R.id.dialog_right_but).performClick();
        waitReports();
        // The card built before the delete shows the TV at cell 1 afterwards, so it refreshes
        // itself once the delete is confirmed.
        assertEquals(2, dbDevices("客厅").size());
        assertDevicesReported("客厅 卧室 客厅/灯光 客厅/电视 卧室/灯光");
        assertEquals("电视", ((TextView) deviceCell(card, 1)).getText().toString());
        // A row view handed back for reuse shows the device of its new position, without the old one's delete.
        XMgerDeviceManagerAdapter adapter = new XMgerDeviceManagerAdapter(main, dbDevices("客厅"), new XMgerRoomParcel());
        // Position 1 is the TV, which takes a long press; its row reused for position 0, the
        // light, must show 灯光 with no long-press listener left.
        TextView reused = (TextView) adapter.getView(0, adapter.getView(1, null, null), null).findViewById(R.id.tv_device_item);
        assertEquals("灯光", reused.getText().toString());
        assertNull(shadowOf(reused).getOnLongClickListener());
    }

    @Test
    public void roomAirDetailsFromItsCard() throws Exception {
        twoRooms();
        // The air-quality button starts the details screen; after a second of idling, the shown
        // PM2.5 and VOC must equal what the server returns for the living room's MAC pair.
        card(0).findViewById(R.id.btn_aqi_details).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        Activity aqi = Robolectric.buildActivity(XMgerAQIDetailsActivity.class, details).setup().get();
        StartApp.idle(1000);
        JSONObject air = new JSONObject(server("get_pm25", "user_id", "10002", "room_mac", MAC));
        assertEquals("" + air.getInt("pm25"), ((TextView) aqi.findViewById(R.id.tv_pm25_value)).getText().toString());
        assertEquals("" + air.getInt("voc"), ((TextView) aqi.findViewById(R.id.tv_voc_value)).getText().toString());
        assertTrue(shows(aqi.getWindow().getDecorView(), "客厅"));
    }
}
