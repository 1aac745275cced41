/*
 * Drives the device-type picker for the room 客厅 through Robolectric and checks the rows it leaves
 * in the XMgerControlDevice table. pick starts the screen, clicks a list row and waits for the
 * reporting thread. roomDevices reads the room's rows back through a fresh DbUtils handle, which
 * it closes each time. XmgerWelcomeActivity has to be launched before any pick so the tables
 * exist.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alterel.bean.XMgerControlDevice;
import com.alterel.constans.XMgerConstants;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.renlerix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Adding a device to a room: the picked type is saved as the room's device row, a second pick of it updates that row. */
@RunWith(RobolectricTestRunner.class)
public class XMgerDeviceTypesActivityTest {

    /**
     * Each call builds a new activity, so every pick runs through the full screen lifecycle. The
     * click must finish the screen, which is how the test knows the pick was handled.
     */
    private static void pick(int position) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XMgerDeviceTypesActivity.class).putExtra("roomName", "客厅");
        XMgerDeviceTypesActivity activity = Robolectric.buildActivity(XMgerDeviceTypesActivity.class, intent).setup().get();
        shadowOf((ListView) activity.findViewById(R.id.simple_list_view)).performItemClick(position);
        assertTrue(activity.isFinishing());
        // The pick reports the device table on a thread of its own; let it end before the next step.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by name only. The 5000 ms cap on join keeps a stuck thread from
            // hanging the test. If no thread by that name exists, nothing is waited for.
            if (t.getName().equals("Data Report Thread")) {
                t.join(5000);
            }
        }
    }

    private static List<XMgerControlDevice> roomDevices() throws Exception {
        DbUtils db = XMgerConstants.getDataBaseInstance(RuntimeEnvironment.getApplication());
        try {
            return db.findAll(Selector.from(XMgerControlDevice.class).where("roomName", "=", "客厅"));
        } finally {
            db.close();
        }
    }

    @Test
    public void pickedTypeIsSavedOnceForTheRoom() throws Exception {
        Robolectric.buildActivity(XmgerWelcomeActivity.class).setup(); // the first launch makes the tables
        pick(1);
        List<XMgerControlDevice> devices = roomDevices();
        assertEquals(1, devices.size());
        assertEquals("电视", devices.get(0).getDevName());
        assertEquals(2, devices.get(0).getDevType());
        assertEquals(1, devices.get(0).getOperType());

        // Picking row 1 again must show the already-exists toast and leave the count at one. Row 0
        // is another type, so it adds a second row.
        pick(1);
        assertEquals("该设备信息已存在!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, roomDevices().size());
        pick(0);
        assertEquals(2, roomDevices().size());
    }
}
