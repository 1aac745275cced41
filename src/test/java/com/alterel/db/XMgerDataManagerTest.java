/*
 * Saves a room through XMgerDataManager, looks it up by name, renames it, changes its IP and saves
 * again. The second save must update the same row, keyed by its id. After it the old name no
 * longer matches, the MAC carries over and the table still holds one room.
 */
package com.alterel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alterel.bean.XMgerRoom;
import com.alterel.constans.Configs;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A room saved, found by name and updated in place, as the room screens do it. */
@RunWith(RobolectricTestRunner.class)
public class XMgerDataManagerTest {

    @Test
    public void roomIsSavedFoundByNameAndUpdatedInPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XMgerRoom room = new XMgerRoom();
        room.setRoomName("客厅");
        room.setMac("AC:A2:13:B5:41:F1");
        assertTrue(XMgerDataManager.saveOrUpdateRoom(context, room));
        // A save also raises the room table's change flag.
        assertTrue(Configs.getInstance().isRoomTableChange());
        assertNull(XMgerDataManager.getRoomByRoomName(context, "卧室"));

        XMgerRoom found = XMgerDataManager.getRoomByRoomName(context, "客厅");
        assertEquals("AC:A2:13:B5:41:F1", found.getMac());
        found.setRoomName("书房");
        found.setIp("192.168.1.150");
        // found carries the id assigned by the first save, so this call must update rather than
        // insert, as the id and the row count below confirm.
        assertTrue(XMgerDataManager.saveOrUpdateRoom(context, found));

        assertNull(XMgerDataManager.getRoomByRoomName(context, "客厅"));
        XMgerRoom updated = XMgerDataManager.getRoomByRoomName(context, "书房");
        assertEquals(found.getId(), updated.getId());
        assertEquals("192.168.1.150", updated.getIp());
        assertEquals("AC:A2:13:B5:41:F1", updated.getMac());
        // The DbUtils returned here is closed by the test once the rows are counted.
        DbUtils db = XMgerDataManager.openDataBase(context);
        assertEquals(1, db.findAll(XMgerRoom.class).size());
        db.close();
    }
}
