/*
 * Saves two changed rooms, one unchanged device and one changed device for user 10004, sets both
 * change flags and starts a report. The test polls the flags until the report clears them, then
 * reads the rooms and devices back from the server over HTTP. The changed device must be there,
 * while the unchanged one and any entry with an empty device name must not.
 */
package com.alterel.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alterel.activity.StartApp;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

/** Reporting the local tables: each changed room and device reaches the server, then the change flags are cleared. */
@RunWith(RobolectricTestRunner.class)
public class ReportLoacalDBHandlerTest {

    private static String server(String path) throws Exception {
        // The \A delimiter matches only at the start of input, so Scanner returns the whole body
        // as one token.
        return new Scanner(new URL("http://api.example:8080/sport/" + path + "?user_id=10004").openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void changedRowsAreReportedAndFlagsCleared() throws Exception {
        StartApp.preparePhone();
        Context context = RuntimeEnvironment.getApplication();
        Configs.getInstance().saveUserId(10004);
        DbUtils db = XMgerConstants.getDataBaseInstance(context);
        for (String name : new String[] {"书房", "阳台"}) {
            XMgerRoom room = new XMgerRoom();
            room.setRoomName(name);
            // The name's hash modulo 90 varies the last part so the two rooms get different MACs.
            room.setMac("AC:A2:13:B5:42:" + name.hashCode() % 90);
            room.setOperType(1);
            db.save(room);
        }
        XMgerControlDevice synced = new XMgerControlDevice(); // unchanged, so not sent
        synced.setDevName("书房灯光");
        synced.setRoomName("书房");
        db.save(synced);
        XMgerControlDevice device = new XMgerControlDevice();
        device.setDevName("阳台空调");
        device.setRoomName("阳台");
        device.setDevType(1);
        device.setOperType(1);
        db.save(device);
        db.close();
        // Both flags are set so the report has changes of each kind to clear.
        Configs.getInstance().setRoomTableChangeStatus(true);
        Configs.getInstance().setDeviceTableChangeStatus(true);

        new ReportLoacalDBHandler(context).reportLocalDB();
        // The report is awaited by polling: up to 50 checks 100 ms apart, five seconds in all.
        for (int i = 0; i < 50 && (Configs.getInstance().isRoomTableChange() || Configs.getInstance().isDeviceTableChange()); i++) {
            Thread.sleep(100);
        }
        assertFalse(Configs.getInstance().isRoomTableChange());
        assertFalse(Configs.getInstance().isDeviceTableChange());
        String rooms = server("get_light");
        assertTrue(rooms, rooms.contains("书房") && rooms.contains("阳台"));
        String devices = server("get_room_dev");
        assertTrue(devices.contains("阳台空调"));
        // The message argument prints the server's reply if the unchanged device or an empty
        // device name shows up.
        assertFalse(devices, devices.contains("书房灯光") || devices.contains("\"dev_name\":\"\""));
    }
}
