/*
 * Builds an adapter over two entries: a saved air conditioner, and an entry of type -1 that serves
 * as the add cell. Clicks are checked through the intents the host activity records. The device
 * cell must open its controller with the hub address and port, and the add cell the type list with
 * the room name. A long press then confirms a delete, which must shrink the list and leave the
 * stored row marked with operType -1 rather than removed.
 */
package com.alterel.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.alterel.activity.XMgerCtrlAirConditionActivity;
import com.alterel.activity.XMgerDeviceTypesActivity;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.constans.XMgerConstants;
import com.lidroid.xutils.DbUtils;
import com.renlerix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A room's device grid: a device opens its controller, the add cell the type list, a long press deletes the device. */
@RunWith(RobolectricTestRunner.class)
public class XMgerControlDeviceAdapterTest {

    @Test
    public void cellsOpenControllersAndLongPressDeletes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XMgerControlDevice ac = new XMgerControlDevice(), add = new XMgerControlDevice();
        ac.setDevName("客厅空调");
        ac.setDevType(1);
        ac.setOperType(1);
        add.setDevType(-1);
        // The air conditioner is saved first so the delete below has a database row to mark; the
        // add entry is never stored.
        DbUtils db = XMgerConstants.getDataBaseInstance(activity);
        db.save(ac);
        db.close();
        // List.of alone is immutable, so it is copied into an ArrayList the adapter can shrink
        // when the delete runs.
        List<XMgerControlDevice> devices = new ArrayList<>(List.of(ac, add));
        XMgerControlDeviceAdapter adapter = new XMgerControlDeviceAdapter(activity, devices, "客厅", "127.0.0.3", 8080);
        FrameLayout grid = new FrameLayout(activity);

        View cell = adapter.getView(0, null, grid).findViewById(R.id.tv_device_item);
        cell.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(XMgerCtrlAirConditionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("127.0.0.3", opened.getStringExtra("ip"));
        assertEquals(8080, opened.getIntExtra("port", 0));
        adapter.getView(1, null, grid).findViewById(R.id.tv_device_item).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(XMgerDeviceTypesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("客厅", opened.getStringExtra("roomName"));

        // The same position-0 cell is long-pressed; the dialog's positive button confirms, and
        // idling the looper lets posted work run before the count is read.
        cell.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, adapter.getCount());
        // Reopened because it was closed after the save; finding the row with operType -1 shows
        // the delete marks the row instead of removing it.
        db = XMgerConstants.getDataBaseInstance(activity);
        assertEquals(-1, db.findAll(XMgerControlDevice.class).get(0).getOperType());
        db.close();
    }
}
