package com.alterel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renlerix.app.R;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.Configs;
import com.alterel.db.XMgerDataManager;
import com.alterel.utils.XMgerColorsUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * Shows one room and renames it; the room's devices follow the new name.
 */
public class XMgerRoomInfoActivity extends XMgerBaseActivity {

	@ViewInject(R.id.input_room_name)
	private EditText input_room_name;
	private XMgerRoom room;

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
		room = XMgerDataManager.getRoomByRoomName(this, roomParcel.room.getRoomName());
	}

	@Override
	protected void initComponentData(Intent intent) {
		input_room_name.setText(room.getRoomName());
	}

	@OnClick(R.id.btn_confirm)
	public void onCompClick(View v) {
		String newName = input_room_name.getText().toString();
		if (XMgerColorsUtils.isEmptyString(newName)) {
			return;
		}
		String oldName = room.getRoomName();
		room.setRoomName(newName);
		room.setOperType(1);
		if (XMgerDataManager.saveOrUpdateRoom(this, room)) {
			renameDevices(oldName, newName);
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
			for (XMgerControlDevice device : devices) {
				device.setRoomName(newName);
				device.setOperType(1);
			}
			db.saveOrUpdateAll(devices);
			Configs.getInstance().setDeviceTableChangeStatus(true);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			XMgerDataManager.closeDataBase(db);
		}
	}
}
