/*
 * Loads the room from the database by the name in the passed parcel and shows its name and icon.
 * The user can pick a new icon from a dialog and type a new name. Confirming requires a non-empty
 * name that no other room uses, then saves the room. It then moves every device filed under the
 * old name to the new one and reports room and devices on a background thread. iconResId carries
 * the picked icon from the dialog to the confirm click.
 */
package com.alterel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.renlerix.app.R;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.Configs;
import com.alterel.db.XMgerDataManager;
import com.alterel.db.XMgerDataSync;
import com.alterel.adapters.XMgerDynamicListViewAdapter;
import com.alterel.utils.XMgerColorsUtils;
import com.alterel.utils.XMgerCompUtils;
import com.alterel.widget.XMgerListDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one room and changes its name and icon (one of the standard rooms' pictures); the room's devices follow the new name.
 */
public class XMgerRoomInfoActivity extends XMgerBaseActivity {

	@ViewInject(R.id.input_room_name)
	private EditText input_room_name;
	@ViewInject(R.id.iv_room_icon)
	private ImageView iv_room_icon;
	private XMgerRoom room;
	/**
	 * Icon shown now; it starts as the room's own, so confirming without opening the dialog keeps
	 * that icon.
	 */
	private int iconResId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_room_info);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.room_info_title);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, R.string.app_ilight);
	}

	@Override
	protected void loadData(Intent intent) {
		// 以数据库中的记录为准（parcel 不带 user_right）
		XMgerRoomParcel roomParcel = intent.getParcelableExtra("ROOM_PARCEL");
		// Null when no room has the parcel's name, and initComponentData would then throw.
		room = XMgerDataManager.getRoomByRoomName(this, roomParcel.room.getRoomName());
	}

	@Override
	protected void initComponentData(Intent intent) {
		input_room_name.setText(room.getRoomName());
		showIcon(room.getIconResId());
	}

	private void showIcon(int resId) {
		iconResId = resId;
		iv_room_icon.setImageResource(resId);
	}

	/** Offers the standard rooms' pictures, as the room picker shows them after a hub is set up. */
	@OnClick(R.id.iv_room_icon)
	public void onIconClick(View v) {
		// Row i pairs names[i] with icons[i], so standared_rooms must hold at least five names or
		// this throws.
		String[] names = getResources().getStringArray(R.array.standared_rooms);
		final int[] icons = { R.drawable.pic_sittingroom, R.drawable.pic_bedroom_3x, R.drawable.pic_study_3x,
				R.drawable.pic_kitchen_3x, R.drawable.pic_bathroom_3x };
		ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < icons.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("title", names[i]);
			row.put("icon", icons[i]);
			row.put("iconUri", "");
			rows.add(row);
		}
		XMgerListDialog dialog = XMgerCompUtils.createNoButtonListDialog(this, R.string.room_choose_icon,
				new XMgerDynamicListViewAdapter(this, R.layout.xmger_simple_list_item_2, rows));
		dialog.setOnListDialogButtonClickListener(new XMgerListDialog.XMgerOnListDialogButtonClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking only changes the preview and iconResId; nothing is saved until the
				// confirm button.
				showIcon(icons[position]);
			}

			@Override
			public void onConfirmClick(int which) {
			}

			@Override
			public void onCancelClick(int which) {
			}
		});
		dialog.show();
	}

	@OnClick(R.id.btn_confirm)
	public void onCompClick(View v) {
		String newName = input_room_name.getText().toString();
		// An empty name does nothing and shows no message.
		if (XMgerColorsUtils.isEmptyString(newName)) {
			return;
		}
		XMgerRoom sameName = XMgerDataManager.getRoomByRoomName(this, newName);
		// Keeping the same name, or changing only the icon, finds this room itself and passes the
		// check.
		if (sameName != null && sameName.getId() != room.getId()) {
			// 房间名须唯一：设备按房间名归属
			xContext.toastShow(R.string.alert_room_exist);
			return;
		}
		String oldName = room.getRoomName();
		room.setRoomName(newName);
		room.setIconResId(iconResId);
		room.setOperType(1);
		if (XMgerDataManager.saveOrUpdateRoom(this, room)) {
			renameDevices(oldName, newName);
			// Devices are renamed before the broadcast, so receivers see them already under the
			// new name.
			Intent intent = new Intent("com.renlerix.app");
			intent.putExtra("resultCode", 5);
			sendBroadcast(intent);
			xContext.toastShow(R.string.alert_success_update);
			finish();
		} else {
			xContext.toastShow(R.string.alert_failed_update);
		}
	}

	private void renameDevices(String oldName, String newName) {
		DbUtils db = XMgerDataManager.openDataBase(this);
		try {
			List<XMgerControlDevice> devices = db.findAll(Selector.from(XMgerControlDevice.class)
					.where("roomName", "=", oldName));
			// Read before the loop below renames the first list; this list is what the report
			// thread passes to deleteDevices.
			final List<XMgerControlDevice> oldRows = db.findAll(Selector.from(XMgerControlDevice.class)
					.where("roomName", "=", oldName));
			for (XMgerControlDevice device : devices) {
				device.setRoomName(newName);
				device.setOperType(1);
			}
			// Trace: renaming Bedroom to Study with two devices saves both rows with roomName
			// Study and operType 1. After the room report succeeds, the devices are reported, and
			// the two old rows are sent for deletion.
			db.saveOrUpdateAll(devices);
			Configs.getInstance().setDeviceTableChangeStatus(true);
			// The server keys devices by room name: the room and the renamed rows are reported as a room
			// save does, then, when the name changed, the old rows as deleted.
			new Thread("Data Report Thread") {
				@Override
				public void run() {
					XMgerDataSync dataSync = new XMgerDataSync(xContext, xContext.getUserInfo().getUserId());
					// Devices are reported only when the room report returns true; deletions
					// follow whatever either result was.
					if (dataSync.reportNativeRoom(1)) dataSync.reportNativeDevice(1);
					// For an icon-only change the names are equal, so nothing is deleted.
					if (!oldName.equals(newName)) for (XMgerControlDevice device : oldRows) dataSync.deleteDevices(device);
				}
			}.start();
		} catch (DbException e) {
			// A database error is only printed; the room is already saved by then, and no report
			// thread starts.
			e.printStackTrace();
		} finally {
			// The thread holds no reference to db, which closes here as soon as the thread has
			// started.
			XMgerDataManager.closeDataBase(db);
		}
	}
}
