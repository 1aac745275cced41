/*
 * Each test saves one room, launches the app at the smart-control tab, taps the card's cloud or
 * offline radio button and answers the dialogs that follow. Going to cloud while logged out leads
 * to login with switchWIFI 22. Going to cloud while logged in runs the simple config and hi-link
 * screens, which restart the hub with the router settings that its page then shows. Going offline
 * checks the hub page after a restart, and checks that the button and the saved mode fall back to
 * 0 when the hub is not found or cannot be reached again. After every test the hub is sent
 * "default=1&reboot=1" so settings do not carry over.
 */
package com.alterel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alterel.activity.StartApp;
import com.alterel.activity.XMgerMainActivity;
import com.alterel.activity.XMgerPreviewLoginActivity;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.db.XMgerDataManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.renlerix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Job 15: a room's card switches its hub between cloud (router) and offline mode. */
@RunWith(RobolectricTestRunner.class)
public class XMgerWifiModeSwitchTest {
    private XMgerMainActivity main;

    @Before
    public void phone() throws Exception {
        Phone.atHome();
    }

    @After
    public void factoryResetHub() {
        Phone.hubAt("default=1&reboot=1");
    }

    /** Saves the room, opens the smart-control tab's room list and taps the card's cloud (left) or offline (right) side. */
    private RadioButton tap(XMgerRoom room, boolean cloud) {
        // The room is saved before launch so the room list shows its card.
        XMgerDataManager.saveOrUpdateRoom(RuntimeEnvironment.getApplication(), room);
        main = (XMgerMainActivity) StartApp.launch();
        main.findViewById(R.id.radio1).performClick();
        // Idling 500 ms lets the room list build the card before its buttons are looked up.
        StartApp.idle(500);
        // findViewById returns the first match; with one room saved, that is this room's card.
        RadioButton side = (RadioButton) main.findViewById(cloud ? R.id.rb_left : R.id.rb_right);
        side.performClick();
        return side;
    }

    private static XMgerRoom room(String mac, int mode) {
        XMgerRoom room = new XMgerRoom();
        room.setRoomName("客厅");
        room.setMac(mac);
        room.setIp("127.0.0.3");
        room.setiLightMode(mode);
        room.setiLightSSID("XYY_40F1");
        room.setiLightPwd("12345678");
        room.setOperType(0);
        return room;
    }

    /**
     * The right button confirms and the left cancels; idling 200 ms lets the answer's work post
     * the next dialog or toast.
     */
    private static void answer(boolean confirm) {
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.dialog_right_but : R.id.dialog_left_but).performClick();
        StartApp.idle(200);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    /**
     * Reads the row back from the database by its name, so the changes the app saved are seen.
     */
    private XMgerRoom saved() throws Exception {
        return XMgerDataManager.openDataBase(main).findFirst(Selector.from(XMgerRoom.class).where("roomName", "=", "客厅"));
    }

    @Test
    public void toCloudWhenLoggedOutRemindsToLogIn() {
        RadioButton cloud = tap(room(Phone.MAC, 3), true);
        assertEquals("切换iLight工作模式大概需要一分钟时间,您确定要切换到云端模式吗?", dialogMessage());
        answer(false);
        // Cancelling leaves the cloud button unchecked.
        assertFalse(cloud.isChecked());
        cloud.performClick();
        answer(true);
        // Logged out, a second dialog asks the user to connect to home Wi-Fi and log in;
        // confirming opens the login screen.
        assertEquals("请连接家里可上网的wifi并登录或注册才可使用云端模式!", dialogMessage());
        answer(true);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(XMgerPreviewLoginActivity.class.getName(), login.getComponent().getClassName());
        // The default of 0 makes a missing extra fail.
        assertEquals(22, login.getIntExtra("switchWIFI", 0));
    }

    @Test
    public void toCloudConfiguresTheHubForTheRouter() throws Exception {
        Phone.logIn();
        tap(room(Phone.MAC, 3), true);
        answer(true);
        // Robolectric only records started intents, so the recorded one is built into a live
        // activity to go on.
        XMgerNetworkConfigSimpleActivity config = Robolectric.buildActivity(XMgerNetworkConfigSimpleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("XYY_40F1", Phone.joinWhenEnabled("192.168.16.254", 15000));
        // The hub SSID field is prefilled from the room.
        assertEquals("XYY_40F1", ((EditText) config.findViewById(R.id.et_ilight_ssid)).getText().toString());
        ((EditText) config.findViewById(R.id.et_route_pwd)).setText("homepw");
        config.findViewById(R.id.btn_start_config).performClick();
        XMgerHiLinkConfigActivity hiLink = Robolectric.buildActivity(XMgerHiLinkConfigActivity.class,
                shadowOf(config).getNextStartedActivity()).setup().get();
        // Waits up to 20000 ms for a hub restart triggered from networkConfig in
        // XMgerHiLinkConfigActivity.
        assertTrue(Phone.hubRestarted(XMgerHiLinkConfigActivity.class, "networkConfig", 20000));
        // The hub stores the router as SSID, mapped capability and password:
        // "Home,wpa2_aes,homepw".
        assertTrue(Phone.hubPage().contains("<td>RstaWIFI</td><td>Home,wpa2_aes,homepw</td>"));
        assertEquals("Home", Phone.joinWhenEnabled("192.168.1.1", 15000));
        // The hi-link screen finishes once the phone is back on "Home".
        assertTrue(Phone.until(hiLink::isFinishing, 5000));
        XMgerRoom room = saved();
        // The room is now in mode 0 with the router recorded.
        assertEquals(0, room.getiLightMode());
        assertEquals("Home", room.getRouteSSID());
        assertTrue(room.isWifiChanged());
    }

    @Test
    public void toOfflineSwitchesTheHubBack() throws Exception {
        // Puts the hub into the router settings that the switch must undo.
        Phone.hubAt("ROperMode=0&RstaWIFI=Home,wpa2_aes,homepw&Rdhcpd=0&RBrDhcpc=1");
        tap(room(Phone.MAC, 0), false);
        assertEquals("切换iLight工作模式大概需要一分钟时间,您确定要切换到离线模式吗?", dialogMessage());
        answer(true);
        assertEquals("XYY_40F1", Phone.joinWhenEnabled("192.168.16.254", 15000));
        // The restart must come from XMgerWifiModeSwitchTask's doInBackground.
        assertTrue(Phone.hubRestarted(com.alterel.task.XMgerWifiModeSwitchTask.class, "doInBackground", 20000));
        // The join toast arrives first, so the wait skips it and stops at the next toast.
        assertTrue(Phone.until(() -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals(main.getString(R.string.alert_network_chooice, "XYY_40F1")), 8000));
        assertEquals(main.getString(R.string.alert_wifi_success_mode_switch), ShadowToast.getTextOfLatestToast());
        String page = Phone.hubPage();
        // Each setting must flip: ROperMode 0 to 3, RstaWIFI cleared, Rdhcpd 0 to 1 and RBrDhcpc 1
        // to 0. The page is passed as the failure message.
        for (String at : new String[] {"ROperMode</td><td>3", "RstaWIFI</td><td>,,", "Rdhcpd</td><td>1", "RBrDhcpc</td><td>0"}) {
            assertTrue(page, page.contains("<td>" + at + "</td>"));
        }
        assertEquals(3, saved().getiLightMode());
    }

    @Test
    public void toOfflineRevertsWhenTheHubIsNotFound() throws Exception {
        Phone.on("XYY_40F1", "192.168.16.254");
        // The room holds two MACs, neither equal to Phone.MAC, so no hub found on the network
        // matches it.
        RadioButton offline = tap(room("AC:A2:13:B5:41:F9,AC:A2:13:B5:40:F8", 0), false);
        answer(true);
        assertTrue(Phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertEquals(main.getString(R.string.alert_wifi_failed_mode_switch), ShadowToast.getTextOfLatestToast());
        // On failure the offline button unchecks and the saved mode stays 0.
        assertFalse(offline.isChecked());
        assertEquals(0, saved().getiLightMode());
    }

    @Test
    public void toOfflineRevertsWhenTheFoundHubCannotBeReachedAgain() throws Exception {
        Phone.on("XYY_40F1", "192.168.16.254");
        RadioButton offline = tap(room(Phone.MAC, 0), false);
        standin.StandIns.stop();
        // A hub that answers the scan and the MAC query once, then is gone.
        DatagramSocket bound = null;
        // Retries the bind every 100 ms and rethrows after the 51st failure, about 5 seconds.
        for (int i = 0; bound == null; i++) { // the stand-in's socket is released once its receiving thread has woken
            try {
                bound = new DatagramSocket(new InetSocketAddress("127.0.0.3", 988));
            } catch (BindException stillHeld) {
                if (i == 50) throw stillHeld;
                Thread.sleep(100);
            }
        }
        // A final copy, so the lambda below can capture it.
        DatagramSocket udp = bound;
        // A backlog of 1 is enough, since a single connection is accepted.
        ServerSocket http = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.3"));
        Thread hub = new Thread(() -> {
            try (DatagramSocket u = udp) {
                // Any packet is answered the same way; its content is never read.
                DatagramPacket p = new DatagramPacket(new byte[64], 64);
                u.receive(p);
                // 10 is the byte length of the reply string.
                u.send(new DatagramPacket("HLK-RM04 x".getBytes(), 10, p.getSocketAddress()));
                try (Socket s = http.accept()) {
                    // The server socket closes as soon as one connection is taken, so every later
                    // connection is refused; that is what makes the hub unreachable again.
                    http.close();
                    // The request is read up to 1024 bytes and not parsed.
                    s.getInputStream().read(new byte[1024]);
                    s.getOutputStream().write(("at+Get_MAC=?" + Phone.MAC + "\r\n").getBytes());
                }
            } catch (IOException ignored) {
            }
        });
        hub.start();
        answer(true);
        assertTrue(Phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertEquals(main.getString(R.string.alert_wifi_failed_mode_switch), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isChecked());
        assertEquals(0, saved().getiLightMode());
        // Waiting for the thread ensures its sockets are closed before StandIns binds the same
        // address again.
        hub.join();
        standin.StandIns.start();
    }

    @Test
    public void toOfflineWithTheHubAlreadyOfflineTakesItsAddress() throws Exception {
        Phone.on("XYY_40F1", "192.168.16.254");
        XMgerRoom room = room(Phone.MAC, 0);
        room.setIp("10.0.0.9");
        tap(room, false);
        answer(true);
        assertTrue(Phone.until(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertEquals(main.getString(R.string.alert_wifi_success_mode_switch), ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.3", saved().getIp());
        assertEquals(3, saved().getiLightMode());
    }
}
