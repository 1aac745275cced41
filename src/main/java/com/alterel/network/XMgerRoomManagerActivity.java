/*
 * Lets the user bind a configured iLight, passed in as a room parcel, to a room. loadData lists
 * the standard room names that are not yet saved with operType 0 or 1. Choosing one saves the room
 * and a default light device, reports both to the server on a background thread and broadcasts
 * that Wi-Fi configuration finished. Choosing the custom entry opens
 * XMgerRoomCustomDefineActivity, and the name it returns is inserted into the list. Backing out
 * asks for confirmation and, for iLight mode 0, sends a factory reset to the device.
 */
package com.alterel.network;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.activity.XMgerBaseActivity;
import com.alterel.adapters.XMgerDynamicListViewAdapter;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerResultCode;
import com.alterel.db.XMgerDataSync;
import com.alterel.utils.XMgerColorsUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.common.message.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 房间管理
 */
public class XMgerRoomManagerActivity extends XMgerBaseActivity {
	@ViewInject(R.id.simple_list_view)
	private ListView custom_room_list;

	/**
	 * Each row map holds title, icon (a drawable id, or 0) and iconUri; the click handler reads
	 * the same keys by position.
	 */
	private ArrayList<Map<String, Object>> dataList;// 房间的相关数据集合
	private BaseAdapter adapter;
	/**
	 * Set in loadData from the ROOM_PARCEL extra; its room supplies the MAC, IP, mode and Wi-Fi
	 * settings used below.
	 */
	private XMgerRoomParcel networkBean;
	private String TAG = XMgerRoomManagerActivity.class.getSimpleName();// log日志使用
	private RelativeLayout immersive_com;  //沉浸式布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_simple_list);
		
		//初始化布局
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_list);
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
			immersive_com.setVisibility(View.VISIBLE);
			setImersiveExpersive(this);
		}
		
		super.onCreate(savedInstanceState);

		setPageTitle(R.string.network_select_ilight_position);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, null);
	}

	@Override
	protected void loadData(Intent data) {
		networkBean = data.getParcelableExtra("ROOM_PARCEL");
		dataList = new ArrayList<Map<String, Object>>();
		// Icons are matched to room names by index, so the string array must not be longer than
		// this one; for example, the third name gets pic_study_3x.
		int[] standared_room_icons = { R.drawable.pic_sittingroom,
				R.drawable.pic_bedroom_3x, R.drawable.pic_study_3x,
				R.drawable.pic_kitchen_3x, R.drawable.pic_bathroom_3x,
				R.drawable.setting_pic_custom_3x };
		String[] standared_rooms = getResources().getStringArray(
				R.array.standared_rooms);
		DbUtils db = XMgerConstants.getDataBaseInstance(this);
		try {
			List<XMgerRoom> hasAddedRooms = db.findAll(Selector
					.from(XMgerRoom.class).where("operType", "=", 0)
					.or("operType", "=", "1"));
			// The connection is closed right after the query; the click handler and saveNewRoom
			// each fetch their own instance.
			db.close();// 关闭数据库
			if (hasAddedRooms == null) {
				// A null result is treated as no saved rooms, so every standard room gets listed.
				hasAddedRooms = new ArrayList<XMgerRoom>();
			}

			// A standard name is skipped when any saved room has exactly that name, so each
			// standard name can be bound only once.
			for (int i = 0; i < standared_rooms.length; i++) {
				boolean hasAdded = false;// 默认是没有添加的
				for (int j = 0; j < hasAddedRooms.size(); j++) {
					if (standared_rooms[i].equals(hasAddedRooms.get(j).getRoomName())) {
						hasAdded = true;// 如果集合中有数据集合中的元素相等就不在让其添加，以减少各种逻辑处理
						break;
					}
				}
				if (!hasAdded) { // 添加除集合外的元素
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("title", standared_rooms[i]);
					dataMap.put("icon", standared_room_icons[i]);
					dataMap.put("iconUri", "");
					dataList.add(dataMap);
				}
			}
		} catch (DbException e) {
			// On a query failure the list keeps whatever was already added and the adapter is
			// still set, so the screen shows that partial or empty list.
			e.printStackTrace();
		}
		adapter = new XMgerDynamicListViewAdapter(this,
				R.layout.xmger_simple_list_item_2, dataList);
		custom_room_list.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initComponentListener() {
		custom_room_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> itemData = dataList.get(position);
				String roomName = (String) itemData.get("title");
				if (!getString(R.string.network_custom_define).equals(roomName)) {// 非自定义房间
					DbUtils db = XMgerConstants
							.getDataBaseInstance(XMgerRoomManagerActivity.this);
					try {
						// Counts active rooms (operType 0 or 1) with this name that belong to
						// another MAC, so the device's own record never blocks rebinding it to the
						// same name.
						long roomNumsWithSameName = db.count(Selector
								.from(XMgerRoom.class)
								.where("roomName", "=", roomName)
								.and("mac", "!=", networkBean.room.getMac())
								.and(WhereBuilder.b("operType", "=", 0).or(
										"operType", "=", "1")));
						if (roomNumsWithSameName > 0) {
							Toast.makeText(
									XMgerRoomManagerActivity.this,
									R.string.alert_room_exist,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The casts rely on loadData and onActivityResult storing an Integer icon
						// and a String iconUri in every row.
						saveNewRoom(roomName, (Integer) itemData.get("icon"),
								(String) itemData.get("iconUri"));// 保存新添加的房间并设置官方房间名
						finish(); // 关闭当前的页面返回到之前的页面
					} catch (DbException e) {
						e.printStackTrace();
					}
				} else {
					Intent intent = new Intent(XMgerRoomManagerActivity.this,
							XMgerRoomCustomDefineActivity.class);
					// The custom name comes back through onActivityResult, which checks only the
					// result code and ignores this request code 0.
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	@Override
	protected void onBackButtonClick() {
		// super.onBackButtonClick() runs once the user confirms; cancel stays on this screen.
		new AlertDialog.Builder(this)
				.setTitle(R.string.alert_giveup_settings)
				.setMessage(R.string.alert_giveup_binding_room)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Only mode 0 devices get the reset; it runs on its own thread because it
						// opens a socket, and the screen closes without waiting for it.
						if (networkBean.room.getiLightMode() == 0) {
							new Thread("Network config reset thread") {
								@Override
								public void run() {
									XMgerHiLinkManager manager = new XMgerHiLinkManager();
									// Connects to port 80 on the room's IP; the reset and the
									// close happen only when that connection opened.
									boolean isSocketConnected = manager
											.createConnection(
													networkBean.room.getIp(),
													80);
									if (isSocketConnected) {
										manager.factoryReset();
										manager.closeConnection();
									}
								}
							}.start();
						}
						XMgerRoomManagerActivity.super.onBackButtonClick();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接受自定位义房间回调返回的值
		if (resultCode == XMgerResultCode.FINISHED_CREATE_ROOM_INFO) {
			String roomName = data.getStringExtra("roomName");
			Log.d("caoDan", roomName.toString());
			String roomIconUri = data.getStringExtra("roomIconUri");
			if (!XMgerColorsUtils.isEmptyString(roomName)) {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("title", roomName);
				dataMap.put("icon", 0);
				dataMap.put("iconUri", roomIconUri);
				// Inserted before the current last row, so the entry that was last stays last; the
				// new row has icon 0 and the returned URI.
				dataList.add(dataList.size() - 1, dataMap);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/*
	 * 为保存新添加的房间
	 */
	public void saveNewRoom(String selectedRoom, int selectedRoomIcon,
			String selectedRoomIconUri) {
		DbUtils db = XMgerConstants.getDataBaseInstance(xContext);
		boolean needAdd = false;// 默认是更新操作而不是添加
		try {
			// The room is looked up by MAC alone, so a device already stored is updated rather
			// than saved a second time.
			XMgerRoom addedRoom = db.findFirst(Selector.from(XMgerRoom.class)
					.where("mac", "=", networkBean.room.getMac()));
			if (addedRoom == null) {// 如果查询结果为空则需要添加而不是更新
				addedRoom = networkBean.room;
				addedRoom.setRoomName(selectedRoom);
				addedRoom.setIconResId(selectedRoomIcon);
				addedRoom.setIconUri(selectedRoomIconUri);
				needAdd = true;
			} else {
				// An existing record keeps its stored name and icons; only the Wi-Fi credentials
				// and router capability are copied from the parcel.
				addedRoom.setiLightSSID(networkBean.room.getiLightSSID());
				addedRoom.setiLightPwd(networkBean.room.getiLightPwd());
				addedRoom.setRouteSSID(networkBean.room.getRouteSSID());
				addedRoom.setRouteCapability(networkBean.room
						.getRouteCapability());
				addedRoom.setRoutePwd(networkBean.room.getRoutePwd());
			}

			// Both paths mark the record with operType 1, the fixed TCP port and a changed-Wi-Fi
			// flag before it is written.
			addedRoom.setOperType(1);
			addedRoom.setPort(XMgerConstants.ILIGHT_TCP_PORT);
			addedRoom.setWifiChanged(true);

			// 添加新数据或者更新数据
			if (needAdd) {
				db.save(addedRoom);
			} else {
				db.update(addedRoom);
			}
			boolean needAddBulb = false;
			// The default device named 灯光 is keyed on the selected name, even when an existing
			// room record kept a different stored name.
			XMgerControlDevice initBulb = db.findFirst(Selector
					.from(XMgerControlDevice.class)
					.where("roomName", "=", selectedRoom).and("devName", "=", "灯光"));
			if (initBulb == null) {
				initBulb = new XMgerControlDevice();
				needAddBulb = true;
			}
			initBulb.setRoomName(selectedRoom);
			initBulb.setDevExistIrcode(0);
			initBulb.setDevName("灯光");
			initBulb.setDevNum("0");
			initBulb.setDevType(0);
			initBulb.setDevSettings("");
			initBulb.setOperType(1);
			if (needAddBulb) {
				db.save(initBulb);// 保存数据库
			} else {
				db.update(initBulb);
			}
			// Both change flags are set before the report thread starts, so the sync sees this
			// room and device as changed.
			Configs.getInstance().setRoomTableChangeStatus(true);
			Configs.getInstance().setDeviceTableChangeStatus(true);
			new Thread("Data Report Thread") {
				@Override
				public void run() {
					XMgerDataSync sync = new XMgerDataSync(xContext, xContext
							.getUserInfo().getUserId());
					// The device report runs only after the room report succeeds, and the outcome
					// is only logged.
					boolean isRoomSyncSuccess = sync.reportNativeRoom(1);
					if (isRoomSyncSuccess) {
						boolean isDeviceSyncSuccess = sync
								.reportNativeDevice(1);
						if (isDeviceSyncSuccess) {
							Log.d("hehehehe", "上传房间信息至服务器成功!");
						} else {
							Log.d("hehehehe", "上传房间信息至服务器失败!");
						}
					}
				}
			}.start();
			// Receivers of this action get resultCode FINISHED_WIFI_CONFIG; the broadcast is sent
			// without waiting for the report thread.
			Intent intent = new Intent("com.renlerix.app");
			intent.putExtra("resultCode", XMgerResultCode.FINISHED_WIFI_CONFIG);
			sendBroadcast(intent);
		} catch (Exception e) {
			// Any exception skips the remaining steps, including the broadcast, while finally
			// still closes the connection.
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
