/*
 * Moves room and control-device records between the local database and a web server for one user.
 * The two download methods POST the user id, read a JSON reply holding a "cnt" count and an
 * "infos" array, and build entity lists with operType 1, returning null when there are no records
 * or the request fails. The report methods run only while the Configs change flag for their table
 * is set, upload each local row, and clear the flag once every row gets code 0. deleteRoom and
 * deleteDevices send one record with oper_type -1. All methods except syncDeviceFromServer share
 * httpClient and clear its parameters before appending their own.
 */
package com.alterel.db;

import android.util.Log;

import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerWebConfig;
import com.alterel.http.SimpleSyncHttpClient;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.normetor.juheapi.demo.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XMgerDataSync {
	private static final String TAG = "XMgerDataSync";
	/**
	 * Sent as user_id on every request, in the query string for downloads and as a form argument
	 * for uploads.
	 */
	private String userId;

	private MyApplication xContext;
	/**
	 * Holds appended arguments until the next clearParams, so calls on one instance must not run
	 * at the same time.
	 */
	private SimpleSyncHttpClient httpClient;

	public XMgerDataSync(MyApplication xContext, final String userId) {
		this.xContext = xContext;
		this.userId = userId;
		httpClient = new SimpleSyncHttpClient();
	}

	/**
	 * 从服务器上下载房间灯光设备信息
	 */
	public List<XMgerRoom> syncRoomFromServer() {
		List<XMgerRoom> infos = null;
		JSONObject json;

		try {
			// Clears arguments left by an earlier report or delete, so this POST carries only the
			// query string.
			httpClient.clearParams();
			String url = XMgerWebConfig.WEB_GET_ROOM_URL + "?user_id="
					+ userId;
			String resposeStr = httpClient.post(url, "utf-8");
			json = new JSONObject(resposeStr);
			// A count of 0 returns null, not an empty list.
			if (json.getInt("cnt") == 0) {
				// no records
				return infos;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return infos;
		}

		// A parse failure partway through is caught below and returns the rows read so far; a bad
		// item at index 2 gives a list holding items 0 and 1.
		try {
			JSONArray roomInfo = json.getJSONArray("infos");
			infos = new ArrayList<XMgerRoom>();

			for (int i = 0; i < roomInfo.length(); i++) {
				JSONObject room = roomInfo.getJSONObject(i);
				XMgerRoom record = new XMgerRoom();

				record.setIconUri(room.getString("icon_url"));
				record.setIconResId(room.getInt("icon_res_id"));
				record.setiLightPwd(room.getString("ilight_pwd"));
				record.setiLightSSID(room.getString("ilight_ssid"));
				record.setIp(room.getString("room_ip"));
				record.setMac(room.getString("room_mac"));
				// An empty port falls back to ILIGHT_TCP_PORT; "8080" becomes 8080, and a
				// non-numeric value throws and ends the list at that item.
				if ("".equals(room.getString("port"))) {
					record.setPort(XMgerConstants.ILIGHT_TCP_PORT);
				} else {
					record.setPort(Integer.parseInt(room.getString("port")));
				}
				record.setRoomName(room.getString("room_name"));
				record.setRoutePwd(room.getString("route_pwd"));
				record.setRouteSSID(room.getString("route_ssid"));
				// Every downloaded room gets operType 1.
				record.setOperType(1);

				infos.add(record);
			}
		} catch (Exception e) {
			try {
				Log.e(TAG, "room error: " + e.getMessage());
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * 从服务器上下载控制设备信息
	 */
	public List<XMgerControlDevice> syncDeviceFromServer() {
		String roomUri = XMgerWebConfig.WEB_GET_ROOM_DEVICE_URL + "?user_id="
				+ userId;
		List<XMgerControlDevice> infos = null;
		{
			// Uses its own HttpUtils with a 5000 ms timeout instead of httpClient, so shared
			// arguments are not touched.
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(5 * 1000);
			try {
				ResponseStream rs = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
						roomUri);
				String resposeStr = rs.readString();
				if (resposeStr != null) {
					JSONObject json = new JSONObject(resposeStr);
					if (json.getInt("cnt") != 0) {
						JSONArray roomInfo = json.getJSONArray("infos");
						infos = new ArrayList<XMgerControlDevice>();

						for (int i = 0; i < roomInfo.length(); i++) {
							XMgerControlDevice controlDevice = new XMgerControlDevice();
							JSONObject roomInfoItem = roomInfo.getJSONObject(i);

							controlDevice.setDevExistIrcode(roomInfoItem
									.getInt("dev_ircode"));
							controlDevice.setDevName(roomInfoItem
									.getString("dev_name"));
							controlDevice.setDevNum(roomInfoItem
									.getString("dev_num"));
							controlDevice.setDevSettings(roomInfoItem
									.getString("dev_settings"));
							controlDevice.setDevType(roomInfoItem
									.getInt("dev_type"));
							controlDevice.setRoomName(roomInfoItem
									.getString("room_name"));
							controlDevice.setOperType(1);

							infos.add(controlDevice);
						}
					}
				}
			} catch (Exception e) {
				// Any failure is only logged; the result is null, or the partial list if parsing
				// stopped partway.
				Log.d(TAG + "$roomInfo", e.toString());
			}
		}
		return infos;
	}

	/**
	 * 把本地设备更新到服务器上
	 * 
	 * @param operType
	 */
	public boolean reportNativeDevice(int operType) {
		boolean result = false;
		// The flag is read once; when it is false nothing is sent and the method returns false.
		boolean status = Configs.getInstance().isDeviceTableChange();

		try {
			if (status) {
				DbUtils dbUtils = XMgerConstants
						.getDataBaseInstance(xContext);
				List<XMgerControlDevice> devices = dbUtils
						.findAll(Selector.from(XMgerControlDevice.class).where("operType", "!=", -1));
				dbUtils.close();
				int reported = 0;
				for (int i = 0; i < devices.size(); i++) {
					XMgerControlDevice device = devices.get(i);

					httpClient.clearParams();
					httpClient.appendArgs("user_id", userId);
					httpClient.appendArgs("dev_name", device.getDevName());
					httpClient.appendArgs("dev_num", device.getDevNum());
					httpClient.appendArgs("dev_type",
							device.getDevType() + "");
					httpClient.appendArgs("dev_settings",
							device.getDevSettings());
					httpClient.appendArgs("dev_ircode",
							device.getDevExistIrcode() + "");
					httpClient.appendArgs("room_name", device.getRoomName());
					// The same operType argument goes with every device, whatever each row holds.
					httpClient.appendArgs("oper_type", operType + "");
					String url = XMgerWebConfig.WEB_REPORT_ROOM_DEVICE_URL;
					String resposeStr = httpClient.post(url, "utf-8");
					// An empty reply or a nonzero code is not counted as a success.
					if (!"".equals(resposeStr)) {
						JSONObject json = new JSONObject(resposeStr);
						if (json.getInt("code") == 0) {
							result = true;
							// 更新完成，需要修改更新标志
							if (++reported == devices.size())
								Configs.getInstance().setDeviceTableChangeStatus(
										false);
							Log.d(TAG, "reportNativeDevice");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 把本地房间灯光更新到服务器上
	 * 
	 * @param operType
	 */
	public boolean reportNativeRoom(int operType) {
		boolean result = false;
		boolean status = Configs.getInstance().isRoomTableChange();

		try {
			if (status) {
				DbUtils dbUtils = XMgerConstants
						.getDataBaseInstance(xContext);
				// Unlike the device query, all rooms are read with no operType filter.
				List<XMgerRoom> rooms = dbUtils.findAll(Selector
						.from(XMgerRoom.class));
				dbUtils.close();

				int reported = 0;
				for (int i = 0; i < rooms.size(); i++) {
					XMgerRoom room = rooms.get(i);

					httpClient.clearParams();
					httpClient.appendArgs("user_id", userId);
					httpClient.appendArgs("room_name", room.getRoomName());
					httpClient.appendArgs("icon_res_id",
							room.getIconResId() + "");
					httpClient.appendArgs("icon_url", room.getIconUri());
					httpClient.appendArgs("room_ip", room.getIp());
					httpClient.appendArgs("room_mac", room.getMac());
					httpClient.appendArgs("ilight_ssid", room.getiLightSSID());
					httpClient.appendArgs("ilight_pwd", room.getiLightPwd());
					httpClient.appendArgs("route_ssid", room.getRouteSSID());
					httpClient.appendArgs("route_pwd", room.getRoutePwd());
					httpClient.appendArgs("port", room.getPort() + "");
					httpClient.appendArgs("user_right", room.getUser_right()
							+ "");
					httpClient.appendArgs("oper_type", operType + "");

					String url = XMgerWebConfig.WEB_REPORT_ROOM_URL;
					String resposeStr = httpClient.post(url, "utf-8");
					if (!"".equals(resposeStr)) {
						JSONObject json = new JSONObject(resposeStr);
						if (json.getInt("code") == 0) {
							result = true;
							// 更新完成，需要修改更新标志
							if (++reported == rooms.size())
								Configs.getInstance().setRoomTableChangeStatus(
										false);
							Log.d(TAG, "reportNativeRoom");
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception turns result to false even if earlier rooms were accepted.
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * delete a room
	 * @param room
	 */
	public boolean deleteRoom(XMgerRoom room){
		boolean result = false;
		try {
			// Only the four caught types below are handled; other runtime exceptions, such as from
			// a null room, reach the caller.
			String roomName = room.getRoomName();
			
			Log.d(TAG, room.toString());
			httpClient.clearParams();
			httpClient.appendArgs("user_id", userId);
			httpClient.appendArgs("room_name", roomName);
			httpClient.appendArgs("icon_res_id",room.getIconResId() + "");
			httpClient.appendArgs("icon_url", room.getIconUri());
			httpClient.appendArgs("room_ip", room.getIp());
			httpClient.appendArgs("room_mac", room.getMac());
			httpClient.appendArgs("ilight_ssid", room.getiLightSSID());
			httpClient.appendArgs("ilight_pwd", room.getiLightPwd());
			httpClient.appendArgs("route_ssid", room.getRouteSSID());
			httpClient.appendArgs("route_pwd", room.getRoutePwd());
			httpClient.appendArgs("port", room.getPort() + "");
			httpClient.appendArgs("user_right", room.getUser_right()
					+ "");
			// oper_type -1 on the room report URL marks this as a delete rather than an upload.
			httpClient.appendArgs("oper_type", "-1");
			String url = XMgerWebConfig.WEB_REPORT_ROOM_URL;
			String resposeStr = httpClient.post(url, "utf-8");
			if (!"".equals(resposeStr)) {
				JSONObject json = new JSONObject(resposeStr);
				if (json.getInt("code") == 0) {
					result = true;
					// 更新完成，需要修改更新标志
					Configs.getInstance().setRoomTableChangeStatus(
							false);
					Log.d(TAG, "reportNativeRoom");
				}
			}
			
		} catch (JSONException e) {
			Log.d(TAG, "JSONException: " + e.toString());
		} catch (IllegalStateException e) {
			Log.d(TAG, "IllegalStateException: " + e.toString());
		} catch (ClientProtocolException e) {
			Log.d(TAG, "ClientProtocolException: " + e.toString());
		} catch (IOException e) {
			Log.d(TAG, "IOException: " + e.toString());
		}
		
		
		return result;
	}
	/**
	 * Sends one device to the device report URL with oper_type -1; every exception is caught and
	 * logged, and the method returns false.
	 */
	public boolean deleteDevices(XMgerControlDevice device){
		boolean result = false;
		
		try {
			
			httpClient.clearParams();
			httpClient.clearParams();
			httpClient.appendArgs("user_id", userId);
			httpClient.appendArgs("dev_name", device.getDevName());
			httpClient.appendArgs("dev_num", device.getDevNum());
			httpClient.appendArgs("dev_type",
					device.getDevType() + "");
			httpClient.appendArgs("dev_settings",
					device.getDevSettings());
			httpClient.appendArgs("dev_ircode",
					device.getDevExistIrcode() + "");
			httpClient.appendArgs("room_name", device.getRoomName());
			httpClient.appendArgs("oper_type", "-1");
			httpClient.appendArgs("oper_type", "-1");
			String url = XMgerWebConfig.WEB_REPORT_ROOM_DEVICE_URL;
			String resposeStr = httpClient.post(url, "utf-8");
			if (!"".equals(resposeStr)) {
				JSONObject json = new JSONObject(resposeStr);
				if (json.getInt("code") == 0) {
					result = true;
					// 更新完成，需要修改更新标志
					Configs.getInstance().setDeviceTableChangeStatus(
							false);
					Log.d(TAG, "reportNativeRoom");
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "deleteDevices:"+e.toString());
		}
		
		return result;
	}
}
