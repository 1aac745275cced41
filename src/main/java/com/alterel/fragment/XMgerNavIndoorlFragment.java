/*
 * Shows the stored rooms and their control devices in a list, and adds a room by joining one of
 * the light device's own Wi-Fi hotspots. initComponentData creates the shared rooms list and
 * devices map; loadDatasFromDB refills them from the database and the adapter renders them, and
 * onReceiver reloads and refreshes on the result codes it handles. The right nav button offers two
 * paths: position 0 opens network configuration (or login), position 1 runs the one-key flow. That
 * flow scans for prefixed hotspots, switches Wi-Fi with an XMgerWifiSwitchTask and reads the
 * device MAC on port 80. It then passes the result to createRoom, which checks for a name clash
 * before saveNewRoom writes the room and a default light device and broadcasts completion. The
 * Wi-Fi helpers are created in onCreateView, so the dialog flows rely on it having run first.
 */
package com.alterel.fragment;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.adapters.XMgerRoomManagerAdapter;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerResultCode;
import com.alterel.db.XMgerBusManager;
import com.alterel.network.XMgerHiLinkManager;
import com.alterel.network.XMgerNetworkConfigActivity;
import com.alterel.network.XMgerNetworkManager;
import com.alterel.network.XMgerRoomManagerActivity;
import com.alterel.network.XMgerWifiAdmin;
import com.alterel.network.XMgerWifiAutoConnectManager;
import com.alterel.task.XMgerWifiSwitchTask;
import com.alterel.utils.XMgerCompUtils;
import com.alterel.widget.XMgerAlertDialog;
import com.alterel.widget.XMgerListDialog;
import com.alterel.widget.XMgerReminderDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMgerNavIndoorlFragment extends XMgerFragment {
	
	@ViewInject(R.id.simple_list_view)
	private ListView room_info_details_list ;
	/**
	 * Injected string used as the name of the placeholder "add" entry appended to every room's
	 * device list.
	 */
	@ResInject(id = R.string.frag_add_control,type = ResType.String)
	private String btnAddTitle;
	/**
	 * The adapter holds these same instances, so loadDatasFromDB clears and refills them instead
	 * of replacing them; notifyDataSetChanged then shows the new content.
	 */
	private List<XMgerRoom> rooms = null;
	/**
	 * Device lists keyed by room name, filled by loadDatasFromDB.
	 */
	private Map<String,List<XMgerControlDevice>> devices;
	
	private XMgerRoomManagerAdapter adapter;
	protected List<ScanResult> ssidList;
	protected String[] ssid = null;
	protected String netGateway;

	protected XMgerWifiAdmin mWifiAdmin;
	protected XMgerNetworkManager networkManager;
	protected XMgerWifiAutoConnectManager mwifiAutoConnectManager;
	protected XMgerRoomParcel roomParcel;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout goes into the inherited view field before super.onCreateView is called; the
		// adapter later receives this same view.
		view = inflater.inflate(R.layout.xmger_network_configuration, container, false) ;
		super.onCreateView(inflater, container, savedInstanceState) ;
		setPageTitle(R.string.frag_smart_control);
		showBackButton(getNavContainer(), R.drawable.slidingmenu_fragment, null, getActivity().getApplication());
		showNavRightButton(R.string.ctrl_add, null);
        // These helpers are dereferenced by the dialog flows and scan methods, so those need this
        // method to have run first.
        mWifiAdmin = new XMgerWifiAdmin(getActivity());
        networkManager = XMgerNetworkManager.getNetworkManager(getActivity());
		mwifiAutoConnectManager = new XMgerWifiAutoConnectManager(getActivity());
		networkManager.update();
		return view;
	}
	
	@Override
	protected void initComponentData(Bundle savedInstanceState) {
		rooms = new ArrayList<XMgerRoom>();
		// rooms was just created, so the initial capacity is 0; the map grows as loadDatasFromDB
		// adds entries.
		devices = new HashMap<String, List<XMgerControlDevice>>(rooms.size());
		// Data is loaded before the adapter is built; with an empty room table this call also
		// swaps in the preview fragment.
		loadDatasFromDB();
		adapter = new XMgerRoomManagerAdapter(getActivity(), rooms, devices, view) ;	
		room_info_details_list.setAdapter(adapter);
	}
	
    /**
     * Reloads rooms and their device lists into the shared collections. A null database leaves
     * them untouched. On DbException they can be left cleared or part-filled: device lists are
     * added room by room, while rooms are only added at the end. The database is closed in
     * finally.
     */
    public void loadDatasFromDB(){
		DbUtils db = XMgerConstants.getDataBaseInstance(xContext);
		if(db != null){
			try {
				// Clearing first keeps repeated reloads from onReceiver from duplicating rows.
				if(!rooms.isEmpty())
					rooms.clear();
				if(!devices.isEmpty())
					devices.clear();
				List<XMgerRoom> _rooms = db.findAll(Selector.from(XMgerRoom.class));
				if(!_rooms.isEmpty()){				
					// One placeholder instance with type -1 is appended to every room's list. A
					// room with 2 stored devices therefore gets a list of 3, with the placeholder
					// last.
					XMgerControlDevice addDevice = new XMgerControlDevice();
					addDevice.setDevName(btnAddTitle);
					addDevice.setDevType(-1);
					for(int i = 0;i < _rooms.size();i ++){
						String roomName = _rooms.get(i).getRoomName();
						
						// Devices match on room name, so two rooms with the same name share one
						// map key and the later put replaces the earlier list.
						List<XMgerControlDevice> deviceList = db.findAll(Selector.from(XMgerControlDevice.class).where("roomName", "=", roomName));
						
						deviceList.add(addDevice);
						devices.put(roomName, deviceList);
					}
					
					// Rooms are added only after every device list is built.
					rooms.addAll(_rooms);
				}else{
					// 没有房间时切换到预览页面
					Log.d("hehehehe","到这了么?106");
					// With no rooms the list container is replaced by the preview fragment;
					// commitAllowingStateLoss lets this commit even after the activity state was
					// saved.
					parent.getSupportFragmentManager()
	    			.beginTransaction()
					.replace(R.id.root_simple_list_view, new XMgerNavCtrlPreviewFragment())
					.commitAllowingStateLoss();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}finally{
				if(db != null)
					db.close();
			}
		}
	}
    
	/**
	 * 新增时保存新加房间信息
	 * @param route
	 */
	private void saveNewRoom(XMgerRoomParcel route,String roomName,int roomIconResId,String packageName){
		// Upsert keyed by the room's MAC. A new row takes route.room with the given name, icon and
		// packageName as icon URI. An existing row keeps its name and icon and only takes the
		// hotspot and router credentials from route.
		DbUtils db = XMgerConstants.getDataBaseInstance(xContext);
		try {
			boolean isNewRow = false;
			XMgerRoom room = db.findFirst(Selector.from(XMgerRoom.class).where("mac", "=", route.room.getMac()));
			if(room == null){
				isNewRow = true;
				room = route.room;
				room.setRoomName(roomName);
				room.setIconResId(roomIconResId);
				room.setIconUri(packageName);		
			}else{//更新
				room.setiLightSSID(route.room.getiLightSSID());
				room.setiLightPwd(route.room.getiLightPwd());
				room.setRouteSSID(route.room.getRouteSSID());
				room.setRouteCapability(route.room.getRouteCapability());
				room.setRoutePwd(route.room.getRoutePwd());		
			}			
			// Set on both the new-row and update paths, so an updated room is also marked as
			// changed, with the fixed TCP port.
			room.setOperType(1);//新增记录
			room.setPort(XMgerConstants.ILIGHT_TCP_PORT);
			room.setWifiChanged(true);
			if(isNewRow){
				db.save(room);
			}
			else{
				db.update(room);
			}
						
			
			// The default light device is found by room name and its fixed device name. It is
			// created if absent and overwritten with fixed values otherwise, so saving the same
			// room twice leaves one such row.
			XMgerControlDevice dev = db.findFirst(Selector.from(XMgerControlDevice.class).where("roomName", "=", roomName).and("devName", "=", "灯光"));		
			isNewRow = false;
			if(dev == null){
				isNewRow = true;
				dev = new XMgerControlDevice();
			}			
			dev.setRoomName(roomName);
			dev.setDevExistIrcode(0);
			dev.setDevName("灯光");
			dev.setDevNum("0");
			dev.setDevType(0);
			dev.setDevSettings("");
			dev.setOperType(1);//新增记录	
			if(isNewRow){
				db.save(dev);
			}else{
				db.update(dev);
			}
			
			//标记数据已变更
			Configs.getInstance().setRoomTableChangeStatus(true);
			Configs.getInstance().setDeviceTableChangeStatus(true);	
			
			// onReceiver reloads the list when it gets FINISHED_WIFI_CONFIG.
			Intent newIntent = new Intent("com.renlerix.app");
			newIntent.putExtra("resultCode", XMgerResultCode.FINISHED_WIFI_CONFIG);
			xContext.sendBroadcast(newIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			db.close();
		}
	}
    
    /**
     * Counts rooms with the same name but a different MAC whose operType is 0 or 1. Re-adding the
     * same device (same MAC) under its old name counts 0 and proceeds as an update in saveNewRoom.
     */
    private void createRoom(XMgerRoomParcel room,String roomName,int roomIconResId){
    	//检测是否有相同房间名
    	DbUtils db = XMgerConstants.getDataBaseInstance(getActivity());
		try {
			//检测该名称是否存在
			long count = db.count(Selector.from(XMgerRoom.class)
					.where("roomName", "=", roomName)    				
					.and("mac","!=",room.room.getMac())
					.and(WhereBuilder.b("operType", "=", 0).or("operType", "=", "1")));
			// No clash: save with an empty string as the icon URI; a clash only shows a toast.
			if(count <= 0)
				saveNewRoom(room, roomName, roomIconResId, "");
			else {
				Toast.makeText(getActivity(), R.string.alert_room_exist, Toast.LENGTH_SHORT).show();
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
    }
    
    /**
     * One-key add. Without Wi-Fi it enables the card, starts a scan and asks the user to open
     * settings. With Wi-Fi it either auto-connects, when exactly one matching hotspot is found, or
     * lets the user pick one from a list.
     */
    private void createILightSelectDialogOneKey(){
    	if(!isWifiConnected()){ 
    		mWifiAdmin.openNetCard();    	
        	mWifiAdmin.scan();
    		final XMgerAlertDialog alertDialog = XMgerCompUtils.createCommonAlertDialog(getActivity(), getString(R.string.ctrl_open_wifi));
    		alertDialog.setOnDialogButtonClickListener(new XMgerAlertDialog.XMgerOnDialogButtonClickListener() {
    			
    			@Override
    			public void onConfirmClick() {
    				// Above API level 10 the Wi-Fi settings screen opens directly; older versions
    				// get the general settings screen.
    				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
    					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    				}else{
    					startActivity(new Intent(Settings.ACTION_SETTINGS));
    				}
    				networkManager.update();
    				alertDialog.cancel();
    			}
    			
    			@Override
    			public void onCancelClick() {
    				xContext.toastShow("正在打开WIFI开关,请等待大约15s！");
    				alertDialog.cancel();
    			}
    		});
    		alertDialog.show();
    	}else {
    		
    		// Exactly one matching hotspot takes the automatic path; zero or several show the
    		// selection list.
    		final int ILIGHT_SSID_SIZE = 1;
    		
			// scanIlightDevices queries scan results and the database on each call; the list path
			// calls it again when building the dialog adapter.
			if (scanIlightDevices().size() == ILIGHT_SSID_SIZE) {
				Log.d("test", "GateWay423Line:"
						+ networkManager.getGatewayIpAddress());
				mWifiAdmin.scan();
				// The SSID used here comes from mWifiAdmin through getScanResult, not from the
				// entry scanIlightDevices found.
				final String selectedSSID = getScanResult();			
				Log.d("test", "ssid:" + selectedSSID);
				XMgerWifiSwitchTask switchTask = new XMgerWifiSwitchTask(
						getActivity());

				final String password = XMgerConstants.ILIGHT_WIFI_PASSWORD;
				switchTask
						.setOnWifiSwitchListener(new XMgerWifiSwitchTask.XMgerWifiSwitchListener() {

							// Written by afterBackgroundAction and read by successSwitch on this
							// same listener instance.
							private String mac;

							@Override
							public void successSwitch(String ssid,
									String password) {

								XMgerRoomParcel networkBean = new XMgerRoomParcel();
								if (networkBean.room == null)
									networkBean.room = new XMgerRoom();

								networkBean.room.setIp(XMgerConstants.ILIGHT_WIFI_LOCAL_IP);
								networkBean.room.setMac(mac);
								networkBean.room.setiLightSSID(selectedSSID);
								networkBean.room.setiLightMode(3);
								networkBean.room.setiLightPwd(XMgerConstants.ILIGHT_WIFI_PASSWORD);
								networkBean.room.setRouteCapability("");
								networkBean.room.setRoutePwd("");
								networkBean.room.setRouteSSID("");

								// The room name is the SSID without its first four characters,
								// e.g. "ABC_Hall" gives "Hall". Mode 3 is used here, while
								// createILightSelectDialog uses 0.
								createRoom(networkBean,selectedSSID.substring(4, selectedSSID.length()), R.drawable.pic_sittingroom);
								
								// Shown after createRoom even when a name clash stopped the save.
								reminderToUser("\u4eb2,\u79bb\u7ebf\u6a21\u5f0f\u65e0\u6cd5\u8fdc\u7a0b\u63a7\u5236\u548c\u67e5\u770b\u5386\u53f2\u6570\u636e,\u4f46\u5207\u6362\u81f3\u4e91\u7aef\u6a21\u5f0f\u53ef\u4ee5!");
							}

							@Override
							public void failedSwitch(String ssid, String password) {
								reminderToUser("\u68c0\u6d4b\u5230\u8bbe\u5907\u5df2\u914d\u7f6e\uff0c\u8bf7\u957f\u6309\u590d\u4f4d\u952e8s\uff0c\u5c06\u8bbe\u5907\u6062\u590d\u81f3\u51fa\u5382\u72b6\u6001\u6216\u6253\u5f00\u4fa7\u6ed1\u4e8c\u7ef4\u7801\u626b\u63cf\u914d\u7f6e\u8be5\u8bbe\u5907\u4fe1\u606f");
							}

							// Updates the progress dialog, then only if the Wi-Fi switch succeeded
							// connects to the device's local IP on port 80 to read its MAC. An
							// empty MAC counts as failure, and the connection is closed only when
							// it was opened. The returned flag replaces the incoming one.
							@Override
							public boolean afterBackgroundAction(
									XMgerWifiSwitchTask task, boolean isSuccess) {
								task.updateDialogMessage(
										getString(R.string.network_config_title),
										getString(R.string.network_in_configuration));
								if (isSuccess) {
									XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
									isSuccess = hiLinkManager
											.createConnection(
													XMgerConstants.ILIGHT_WIFI_LOCAL_IP,
													80);
									if (isSuccess) {
										mac = hiLinkManager.getMAC();
										if ("".equals(mac))
											isSuccess = false;
										hiLinkManager.closeConnection();
									}
								}
								return isSuccess;
							}
						});
				
				// Runs the switch with the chosen SSID and the fixed hotspot password.
				switchTask.execute(selectedSSID, password);

			} else {
				
				mWifiAdmin.scan();

				final XMgerListDialog listDialog = XMgerCompUtils
						.createNoButtonListDialog(getActivity(),
								R.string.network_please_select_ssid,
								new SimpleAdapter(getActivity(),
										scanIlightDevices(),
										R.layout.xmger_network_ssid_scan_list_item,
										new String[] { "ssid" },
										new int[] { R.id.ssid }));
				listDialog
						.setOnListDialogButtonClickListener(new XMgerListDialog.XMgerOnListDialogButtonClickListener() {

							@Override
							public void onConfirmClick(int position) {

							}

							@Override
							public void onCancelClick(int position) {

							}

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// Items are the maps built by scanIlightDevices, so the "ssid" key
								// is present.
								Object selected = parent
										.getItemAtPosition(position);
								String ssid = ((Map<String, Object>) selected)
										.get("ssid").toString();

								// Starts an auto-connect to the chosen hotspot before the switch
								// task below runs for the same SSID.
								createILightConnect(ssid);

								final String selectedSSID = ssid;
								final String password = XMgerConstants.ILIGHT_WIFI_PASSWORD;

								XMgerWifiSwitchTask switchTask = new XMgerWifiSwitchTask(getActivity());
								switchTask.setOnWifiSwitchListener(new XMgerWifiSwitchTask.XMgerWifiSwitchListener() {

									private String mac;

									@Override
									public void successSwitch(String ssid, String password) {

										XMgerRoomParcel networkBean = new XMgerRoomParcel();
										if (networkBean.room == null)
											networkBean.room = new XMgerRoom();

										networkBean.room.setIp(XMgerConstants.ILIGHT_WIFI_LOCAL_IP);
										networkBean.room.setMac(mac);
										networkBean.room.setiLightSSID(selectedSSID);
										networkBean.room.setiLightMode(3);
										networkBean.room.setiLightPwd(XMgerConstants.ILIGHT_WIFI_PASSWORD);
										networkBean.room.setRouteCapability("");
										networkBean.room.setRoutePwd("");
										networkBean.room.setRouteSSID("");

										// Same naming rule as the automatic path: the first four
										// characters of the picked SSID are dropped.
										createRoom(networkBean, selectedSSID.substring(4, selectedSSID.length()), R.drawable.pic_sittingroom);
										
										reminderToUser("\u4eb2,\u79bb\u7ebf\u6a21\u5f0f\u65e0\u6cd5\u8fdc\u7a0b\u63a7\u5236\u548c\u67e5\u770b\u5386\u53f2\u6570\u636e,\u4f46\u5207\u6362\u81f3\u4e91\u7aef\u6a21\u5f0f\u53ef\u4ee5!");
									}

									@Override
									public void failedSwitch(String ssid, String password) {
										reminderToUser("\u68c0\u6d4b\u5230\u8bbe\u5907\u5df2\u914d\u7f6e\uff0c\u8bf7\u957f\u6309\u590d\u4f4d\u952e8s\uff0c\u5c06\u8bbe\u5907\u6062\u590d\u81f3\u51fa\u5382\u72b6\u6001\u6216\u6253\u5f00\u4fa7\u6ed1\u4e8c\u7ef4\u7801\u626b\u63cf\u914d\u7f6e\u8be5\u8bbe\u5907\u4fe1\u606f");
									}

									@Override
									public boolean afterBackgroundAction( XMgerWifiSwitchTask task, boolean isSuccess) {
										task.updateDialogMessage(
												getString(R.string.network_config_title),
												getString(R.string.network_in_configuration));
										if (isSuccess) {
											XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
											isSuccess = hiLinkManager
													.createConnection(
															XMgerConstants.ILIGHT_WIFI_LOCAL_IP,
															80);
											if (isSuccess) {
												mac = hiLinkManager.getMAC();
												if ("".equals(mac))
													isSuccess = false;
												hiLinkManager.closeConnection();
											}
										}
										return isSuccess;
									}
								});
								switchTask.execute(selectedSSID, password);
							}
						});

				listDialog.show();
				listDialog.show();
			}
		}
    }
    
    //创建无线连接
  	protected void createILightConnect(String SSID){
  		// Always uses WPA and the fixed hotspot password, whatever the hotspot advertises.
  		mwifiAutoConnectManager.connect(SSID,XMgerConstants.ILIGHT_WIFI_PASSWORD, XMgerWifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
  	}
  	
  	protected void scan(){
  		mWifiAdmin.scan();
  	}
  	
  	protected List<ScanResult> getScanResults(){
  		return networkManager.getScanResults();
  	}
  	
  	protected String getScanResult(){
    	// Asks mWifiAdmin for the value twice and returns it without its last character, e.g.
    	// "abcd" gives "abc".
    	return mWifiAdmin.getScanResultBySSID_XYY().substring(0, mWifiAdmin.getScanResultBySSID_XYY().length()-1);
    }
  	
    private boolean isWifiConnected(){
		return networkManager.isWifiConnected();
	}
    
    /**
     * The dialog is shown before title and message are set; its confirm listener does nothing
     * extra.
     */
    private void reminderToUser(String alertStr){
    	XMgerReminderDialog messageDialog = new XMgerReminderDialog(getActivity());
		messageDialog.show();		
		messageDialog.setTitle("温馨提示!");
		messageDialog.setMessage(alertStr);
		messageDialog.setOnMessageDialogClickListen(new XMgerReminderDialog.XMgerReminderDialogClickListener() {
			@Override
			public void onConfirmClick() {}
		});
    }
    
    /**
     * Builds SimpleAdapter rows with "ssid" and "capabilities" keys from the current scan results.
     * A hotspot is kept when its SSID is non-empty, starts with the hotspot prefix and matches no
     * stored room whose iLightSSID equals it with iLightMode -1. The database is closed after the
     * loop.
     */
    protected List<Map<String, Object>> scanIlightDevices() {
		List<Map<String, Object>> lstMap = new ArrayList<Map<String, Object>>();
		List<ScanResult> sResults = XMgerNetworkManager.getNetworkManager(getActivity()).getScanResults();
		DbUtils db = XMgerConstants.getDataBaseInstance(getActivity());
		for (int i = 0; i < sResults.size(); i++) {
			ScanResult scanResult = sResults.get(i);

			// 只保留以XYY_开头且未标记为iLightMode=-1的热点
			if (!TextUtils.isEmpty(scanResult.SSID)) {
				// indexOf equal to 0 means the prefix sits at the very start, not just anywhere in
				// the SSID.
				if (scanResult.SSID.indexOf(XMgerConstants.ILIGHT_WIFI_PREFFIX) == 0) {

					try {
						long count = db
								.count(Selector.from(XMgerRoom.class).where(
										"iLightSSID", "=", scanResult.SSID).and("iLightMode", "=", "-1"));
						// A stored room with this SSID and mode -1 hides the hotspot; if the count
						// query fails, the hotspot is kept.
						if (count > 0)
							continue;
					} catch (DbException e) {
					}
					// count不大于0的项
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ssid", scanResult.SSID);
					map.put("capabilities", scanResult.capabilities);
					lstMap.add(map);
				}
			}
		}
		db.close();
		return lstMap;
	}
    
    @Override
    protected void onRightButtonClick(View view) {    	
    	// Dialog positions follow R.array.network_config_type.
    	final XMgerListDialog listDialog = XMgerCompUtils.createNoButtonListDialog(getActivity(), R.string.network_please_select_config_type, R.array.network_config_type);
		listDialog.setOnListDialogButtonClickListener(new XMgerListDialog.XMgerOnListDialogButtonClickListener() {
			
			@Override
			public void onConfirmClick(int position) {
				
			}
			
			@Override
			public void onCancelClick(int position) {
				
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(position){
				case 0:{
					// Logged-in users go to network configuration; otherwise
					// XMgerBusManager.onConnect is called.
					if(xContext.isLogined()){
						Intent intent = new Intent(XMgerNavIndoorlFragment.this.getActivity(), XMgerNetworkConfigActivity.class);			
						XMgerNavIndoorlFragment.this.getActivity().startActivity(intent);
					}else{
						XMgerBusManager.onConnect(getActivity());
					}
				}
				break;
				case 1:
					createILightSelectDialogOneKey();	
					break;
				default:
					break;
				}
			}
		});
		listDialog.show();
    }
    
    /**
     * Selection-list variant: after a successful switch it uses mode 0 and opens
     * XMgerRoomManagerActivity with the parcel under "ROOM_PARCEL" instead of saving the room
     * here. failedSwitch does nothing.
     */
    private void createILightSelectDialog(){
    	XMgerListDialog listDialog = XMgerCompUtils.createNoButtonListDialog(getActivity(), 
				R.string.network_please_select_ssid, 
				new SimpleAdapter(getActivity(), scanIlightDevices(), 
						R.layout.xmger_network_ssid_scan_list_item, 
						new String[]{"ssid"}, 
						new int[]{R.id.ssid}));
		listDialog.setOnListDialogButtonClickListener(new XMgerListDialog.XMgerOnListDialogButtonClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Object selected = parent.getItemAtPosition(position);
				String ssid = ((Map<String,Object>)selected).get("ssid").toString();
										
				final String selectedSSID = ssid;
				final String password = XMgerConstants.ILIGHT_WIFI_PASSWORD;
				
				
				// The task gets the hosting activity, which must be attached when the item is
				// clicked.
				XMgerWifiSwitchTask switchTask = new XMgerWifiSwitchTask(XMgerNavIndoorlFragment.this.getActivity());
				switchTask.setOnWifiSwitchListener(new XMgerWifiSwitchTask.XMgerWifiSwitchListener() {
					
					private String mac;

					@Override
					public void successSwitch(String ssid,
							String password) {
						
						XMgerRoomParcel networkBean = new XMgerRoomParcel();
						if(networkBean.room == null)
							networkBean.room = new XMgerRoom();
						
						networkBean.room.setIp(XMgerConstants.ILIGHT_WIFI_LOCAL_IP);
						networkBean.room.setMac(mac);
						networkBean.room.setiLightSSID(selectedSSID);
						// Mode 0, unlike the 3 used by the one-key paths that save directly.
						networkBean.room.setiLightMode(0);
						networkBean.room.setiLightPwd(XMgerConstants.ILIGHT_WIFI_PASSWORD);
						networkBean.room.setRouteCapability("");
						networkBean.room.setRoutePwd("");
						networkBean.room.setRouteSSID("");
						
						Intent intent = new Intent(XMgerNavIndoorlFragment.this.getActivity(), XMgerRoomManagerActivity.class);
						intent.putExtra("ROOM_PARCEL", networkBean);
						XMgerNavIndoorlFragment.this.getActivity().startActivity(intent);
					}
					
					@Override
					public void failedSwitch(String ssid,
							String password) {
						
					}
					
					@Override
					public boolean afterBackgroundAction(XMgerWifiSwitchTask task, boolean isSuccess) {
						// Same MAC check as the one-key paths: success needs both the Wi-Fi switch
						// and a non-empty MAC from port 80.
						task.updateDialogMessage(getString(R.string.network_config_title), getString(R.string.network_in_configuration));
						if(isSuccess){
							XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
							isSuccess = hiLinkManager.createConnection(XMgerConstants.ILIGHT_WIFI_LOCAL_IP, 80);
							if(isSuccess){
								mac = hiLinkManager.getMAC();
								if("".equals(mac))
									isSuccess = false;
								hiLinkManager.closeConnection();
							}
						}
						return isSuccess;
					}
				});
				switchTask.execute(selectedSSID, password);
			}
			
			@Override
			public void onConfirmClick(int position) {
				
			}
			
			@Override
			public void onCancelClick(int position) {
				
			}
		});
		listDialog.show();
    }
    
    @Override
    public void onReceiver(int type, Intent intent) {
    	// Every handled code, including 21, reloads from the database and refreshes the adapter
    	// the same way.
    	switch (type) {
			case XMgerResultCode.FINISHED_CHOOSE_DEVICE:
				loadDatasFromDB();
				adapter.notifyDataSetChanged();
				break;
			case XMgerResultCode.FINISHED_LOGIN:
				loadDatasFromDB();
				adapter.notifyDataSetChanged();
				break;
			case XMgerResultCode.FINISHED_WIFI_CONFIG:
				//需要重新载入数据
				loadDatasFromDB();
				adapter.notifyDataSetChanged();
				break;
			case XMgerResultCode.SUCCESS_FETCHED_ROOM_INFO_BY_QRCODE:
				loadDatasFromDB();
				adapter.notifyDataSetChanged();
				break;
			case 21:{
				loadDatasFromDB();
				Log.d("hehehehe","到这了么?146");
				adapter.notifyDataSetChanged();
			}
			break;
			default:
				break;
        }
		// Called for every type, handled or not, after any reload.
		super.onReceiver(type, intent);
	}

}
