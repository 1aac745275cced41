/*
 * Fetches one room's settings from a web service for the user id and room MAC given as the two
 * parameters. New rooms and their light device are stored in the local database, and the app is
 * told by a broadcast. doInBackground only hands a POST to the HTTP library and returns at once,
 * so the inherited dialog closes before the reply arrives; the callbacks do the real work and show
 * toasts. A room whose MAC is already stored is left untouched.
 */
package com.alterel.task;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerResultCode;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.normetor.juheapi.demo.MyApplication;
import com.umeng.common.message.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通过二维码获取房间数据线程类
 * 
 * @see XMgerAsyncTask
 */
public class XMgerFetchRoomInfoByQRCode extends
		XMgerAsyncTask<String, Integer, Void>
{
	/**
	 * Holds the single new room once it is saved and stays null otherwise. It is set from the HTTP
	 * callback, so it may still be null after onPostExecute.
	 */
	public List<XMgerRoom> rooms;
	private MyApplication xContext;
	public XMgerFetchRoomInfoByQRCode(Context context, String title,
			String message)
	{
		super(context, title, message);
		xContext = (MyApplication) context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(String... kv)
	{
		// kv[0] is the user id and kv[1] the room MAC; both are inserted into the query as given.
		String url = "http://api.example:8080/sport/get_light?user_id=" + kv[0] + "&room_mac=" + kv[1]
				+ "&oper_type=1";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					JSONObject objJson = new JSONObject(responseInfo.result.toString());
					// Any code other than 0 is ignored without a message, while parse or database
					// errors fall to the catch and show a network hint.
					if(objJson.getInt("code") == 0)
					{
						if(objJson.getJSONArray("infos").length() > 0)
						{
							// Only the first entry of infos is used.
							JSONObject roomInfo = (JSONObject) objJson.getJSONArray("infos").get(0);
							rooms = new ArrayList<>();
							List<XMgerControlDevice> lights = new ArrayList<>();
							DbUtils dbUtils = XMgerConstants.getDataBaseInstance(xContext);
							// Duplicates are detected by MAC, the same value the new room is
							// stored under.
							List<XMgerRoom> exitRooms = dbUtils.findAll(Selector.from(XMgerRoom.class)
										        .where("mac", "=", roomInfo.getString("room_mac")));
							if(exitRooms.size() == 0)
							{
								XMgerRoom xMgerRoom = null;
								int i = 0; 
								if(i == 0){
									xMgerRoom = new XMgerRoom();
								}
								xMgerRoom.setIconUri(roomInfo.getString("icon_url"));
								xMgerRoom.setIconResId(roomInfo.getInt("icon_res_id"));
								xMgerRoom.setiLightPwd(roomInfo.getString("ilight_pwd"));
								xMgerRoom.setiLightSSID(roomInfo.getString("ilight_ssid"));
								xMgerRoom.setIp(roomInfo.getString("room_ip"));
								xMgerRoom.setMac(roomInfo.getString("room_mac"));
								// Rooms added from a code get user right 0 and oper type 1.
								xMgerRoom.setUser_right(0);
								// An empty port string falls back to the default TCP port. Any
								// other value must parse as an integer, or the exception ends in
								// the catch toast.
								if("".equals(roomInfo.getString("port")))
								{
									xMgerRoom.setPort(XMgerConstants.ILIGHT_TCP_PORT);
								}else
								{
									xMgerRoom.setPort(Integer.parseInt(roomInfo.getString("port")));
								}
								xMgerRoom.setRoomName(roomInfo.getString("room_name"));
								Log.d("caoDan89", xMgerRoom.getRoomName());
								xMgerRoom.setRoutePwd(roomInfo.getString("route_pwd"));
								xMgerRoom.setRouteSSID(roomInfo.getString("route_ssid"));
								xMgerRoom.setOperType(1);
								rooms.add(xMgerRoom);
								// The light is looked up by room name and the device name 灯光, so
								// an existing row that matches is reused and only its oper type
								// changes.
								XMgerControlDevice light = dbUtils.findFirst(Selector.from(XMgerControlDevice.class)
								    .where("roomName", "=", xMgerRoom.getRoomName()).and("devName","=","灯光"));
							    if(light==null){
								  light = new XMgerControlDevice();
								  light.setRoomName(xMgerRoom.getRoomName());
								  light.setDevExistIrcode(0);
								  light.setDevName("灯光");
								  light.setDevNum("0");
								  light.setDevSettings(""); 
								  light.setDevType(0);
							    }
								light.setOperType(1);
								lights.add(light);
								// Room and light are saved together only when the room is new, and
								// the database handle is closed afterwards.
								dbUtils.saveOrUpdateAll(rooms);
								dbUtils.saveOrUpdateAll(lights);
								dbUtils.close();
								//通知表数据发生改变
								Configs.getInstance().setRoomTableChangeStatus(true);
								Configs.getInstance().setDeviceTableChangeStatus(true);
								// The broadcast carries a result code so listeners can tell that
								// this fetch succeeded.
								Intent intent = new Intent("com.renlerix.app");
								intent.putExtra("resultCode", XMgerResultCode.SUCCESS_FETCHED_ROOM_INFO_BY_QRCODE);
								xContext.sendBroadcast(intent);
								Toast.makeText(context, R.string.alert_success_fetch_room_info, Toast.LENGTH_SHORT).show();
							}else{
							    Toast.makeText(
							    		context,"该房间信息已存在!",Toast.LENGTH_SHORT).show();;
										// Returns from the callback only; nothing follows in
										// either branch.
										return;
							}
						}else{
							Toast.makeText(context, R.string.alert_failed_fetch_room_info, Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception e){
					Toast.makeText(context, "请检查网络配置。", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onStart() {
				
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
					// A failed HTTP request shows the same message as an empty infos list.
					Toast.makeText(context,R.string.alert_failed_fetch_room_info, Toast.LENGTH_SHORT).show();
				
				
			}
		});
		// Returns at once, so the request's outcome never reaches onPostExecute.
		return null;
	}
}
