package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.bean.XMgerRoom;
import com.alterel.constans.XMgerConstants;
import com.alterel.db.XMgerDataManager;
import com.renlerix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** The firmware screen, reached from the room card's menu: the controller's update over TCP and the Wi-Fi module's over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class XMgerILightUpdateActivityTest {

    @Before
    public void prepare() throws Exception {
        StartApp.preparePhone();
    }

    /** What the hub stand-in shows on its web page. */
    static String hubPage() throws Exception {
        // The request carries fixed Basic credentials. The \\A delimiter makes Scanner return the
        // whole body as one token.
        URLConnection c = new URL("http://127.0.0.3/home.asp").openConnection();
        c.setRequestProperty("Authorization", "Basic YWRtaW46YWRtaW4=");
        InputStream in = c.getInputStream();
        String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return s;
    }

    /** A room on the hub stand-in, its card's menu, row 2 and the confirm: the firmware screen. */
    private static XMgerILightUpdateActivity openFromRoomCard() {
        XMgerRoom room = new XMgerRoom();
        room.setRoomName("客厅");
        // The MAC field holds two comma-separated addresses. The IP and port give the address the
        // updates go to; the failure test passes another address through the ip and port extras
        // instead.
        room.setMac("AC:A2:13:B5:41:F1,AC:A2:13:B5:40:F0");
        room.setIp("127.0.0.3");
        room.setPort(8080);
        XMgerDataManager.saveOrUpdateRoom(RuntimeEnvironment.getApplication(), room);
        Activity main = StartApp.launch();
        main.findViewById(R.id.radio1).performClick();
        StartApp.idle(500);
        ListView rooms = (ListView) main.findViewById(R.id.simple_list_view);
        rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.btn_room_mgr).performClick();
        // Row 2 of the card's dialog list is the firmware entry, and the right button confirms it.
        // The intent the main activity then starts is built into the screen under test.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_but).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static XMgerILightUpdateActivity open(Intent intent) {
        return Robolectric.buildActivity(XMgerILightUpdateActivity.class, intent).setup().get();
    }

    /** Taps a button and lets the work run until the progress dialog closes or shows the given text; returns the texts it showed. */
    private static List<String> tap(Activity screen, int button, String until) throws Exception {
        // Toasts are reset first so the caller's toast check sees only what this tap produced.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<String>();
        // Polling stops after at most 60 seconds. Each distinct message is kept once, in
        // first-seen order, so repeated percentages collapse into one entry. An empty until string
        // means the loop runs until the dialog closes, unless the dialog shows an empty message.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            String text = shadowOf(dialog).getMessage().toString();
            if (!shown.contains(text)) {
                shown.add(text);
            }
            if (!dialog.isShowing() || text.equals(until)) {
                break;
            }
            // Idling the looper lets posted UI updates land, and the sleep gives the background
            // work time between samples.
            StartApp.idle(100);
            Thread.sleep(80);
        }
        return shown;
    }

    @Test
    public void controllerFirmwareGoesToTheHub() throws Exception {
        XMgerILightUpdateActivity update = openFromRoomCard();
        assertEquals(update.getString(R.string.firmware_update), ((TextView) update.findViewById(R.id.tv_page_title)).getText());
        List<String> shown = tap(update, R.id.update_btn, "");
        // The first two messages are the download and start steps. The third must be a percentage
        // such as 37%, and the last must be the success text.
        assertEquals(Arrays.asList("正在下载升级文件...", "开始ILight固件升级..."), shown.subList(0, 2));
        assertTrue(shown.toString(), shown.get(2).matches("\\d+%"));
        assertEquals("升级成功", shown.get(shown.size() - 1));
        assertEquals("开始固件升级", ShadowToast.getTextOfLatestToast());
        // The hub may record the upload after the dialog closes. Its page is therefore polled up
        // to 50 times at 100 ms before the exact size row is checked.
        for (int i = 0; i < 50 && !hubPage().contains("controller firmware"); i++) {
            Thread.sleep(100);
        }
        assertTrue(hubPage().contains("<td>controller firmware</td><td>20480 bytes</td>"));
        // After a successful update, the downloaded controller file must be gone from the cache
        // path.
        assertFalse(new File(XMgerConstants.getCachePath(), "RENLERIX.bin").exists());
    }

    @Test
    public void wifiModuleFirmwareGoesToTheHub() throws Exception {
        XMgerILightUpdateActivity update = openFromRoomCard();
        String done = "ILight WiFi固件升级成功正在重新启动,启动需要大约1分钟时间,请耐心等待!";
        List<String> shown = tap(update, R.id.update_wifi_btn, done);
        assertTrue(shown.toString(), shown.contains(done));
        assertEquals("开始wifi固件升级", ShadowToast.getTextOfLatestToast());
        assertTrue(hubPage().contains("HLK-RM04_XYY.img, 65536 bytes"));
        // The wait for the module's restart, cut short: then the dialog closes.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                // Any thread with a frame in the update activity is interrupted to end the restart
                // wait early. Because the check is a name prefix, this includes its inner classes.
                if (e.getClassName().startsWith(XMgerILightUpdateActivity.class.getName())) {
                    t.interrupt();
                }
            }
        }
        // Up to 50 idles of 100 ms give the interrupted work time to close the dialog.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            StartApp.idle(100);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failuresGiveTheirMessages() throws Exception {
        // No hub at the room's address: the files come down, the controller's start and the module's upload fail.
        Intent away = new Intent(RuntimeEnvironment.getApplication(), XMgerILightUpdateActivity.class)
                .putExtra("ip", "127.0.0.9").putExtra("port", 8080);
        XMgerILightUpdateActivity update = open(away);
        tap(update, R.id.update_btn, "");
        assertEquals("升级失败", ShadowToast.getTextOfLatestToast());
        tap(update, R.id.update_wifi_btn, "");
        assertEquals("iLight Wifi 固件升级失败!", ShadowToast.getTextOfLatestToast());
        // The controller file can't be saved.
        File bin = new File(XMgerConstants.getCachePath(), "RENLERIX.bin");
        // A directory at the file's path makes saving the download fail. It is deleted afterwards
        // so the file can be written again.
        assertTrue(bin.mkdirs());
        tap(update, R.id.update_btn, "");
        assertTrue(bin.delete());
        assertEquals("下载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // The server can't be reached for the file's address.
        standin.StandIns.stop();
        try {
            tap(update, R.id.update_btn, "");
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarting in finally keeps StandIns running for later tests even when the assertion
            // fails.
            standin.StandIns.start();
        }
    }
}
