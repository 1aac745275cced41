/*
 * Collects the router's SSID and password and the iLight's SSID and password, then hands them to
 * XMgerHiLinkConfigActivity inside an XMgerRoomParcel. Setup switches Wi-Fi on if needed and
 * pre-fills the fields from an incoming ROOM_PARCEL or from the current connection. Tapping either
 * SSID field opens a list dialog built from scan results, and currentSelectType tells onItemClick
 * which field the chosen entry fills. Picking an iLight runs XMgerWifiSelectTask in the background
 * to join that network and check its gateway. The start button runs validInput, which writes the
 * fields into networkBean before the next screen starts.
 */
package com.alterel.network;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.activity.XMgerBaseActivity;
import com.alterel.bean.XMgerRoom;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.XMgerConstants;
import com.alterel.task.XMgerAsyncTask;
import com.alterel.utils.XMgerCompUtils;
import com.alterel.widget.XMgerImageEditText;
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
import java.util.regex.Pattern;

/**
 * Handles the list dialog's callbacks and the show/hide toggles of the custom edit texts, so one
 * activity serves both SSID dialogs and all three toggle fields.
 */
public class XMgerNetworkConfigSimpleActivity extends XMgerBaseActivity implements XMgerListDialog.XMgerOnListDialogButtonClickListener, XMgerImageEditText.XMgerOnCheckedListener {
	/** debug标识 */
	private static final String TAG = "XMgerNetworkConfigActivity";
	
	/** 请求超时6秒 */
	public static final int TIME_OUT = 6000;
	
	/** 网络管理 */
	private XMgerNetworkManager networkMgr;


	/**
	 * Turns the Wi-Fi card on and starts scans, while networkMgr reads the connection state and
	 * the scan results.
	 */
	private XMgerWifiAdmin mwifiAdmin;
	
	/** 对话框 */
	private XMgerListDialog listDialog;
	
	/** 当前选择对话框 */
	private int currentSelectType;
	
	/** ssid输入框 */
	@ViewInject(R.id.et_route_ssid)
	private EditText et_route_ssid;
	
	/** 路由器密码框 */
	@ViewInject(R.id.et_route_pwd)
	private XMgerImageEditText et_route_pwd;
	
	/** iLight密码框 */
	@ViewInject(R.id.et_ilight_pwd)
	private XMgerImageEditText et_ilight_pwd;
	
	/** iLightSSID输入框 */
	@ViewInject(R.id.et_ilight_ssid)
	private XMgerImageEditText et_ilight_ssid;
		
	/** 路由器SSID能力 */
	private String routeCapability;
	
	/** iLightIP地址 */
	private String ilightLocalIp;
	
	/** 是否新建灯组 */
	private boolean isNewCreate;
	
	/** iLight能编辑 */
	private boolean isEditable;
	
	/**
	 * Header bar that is shown only on KitKat and above, together with the immersive styling.
	 */
	private RelativeLayout immersive_com;
	
	/** 网络配置Bean */
	private XMgerRoomParcel networkBean;

	
	@ViewInject(R.id.indoor_config_linearLayout)
	private LinearLayout indoor_config_linearLayout;

	/**
	 * While checked, indoor_config_linearLayout is visible; while unchecked, it is GONE.
	 */
	@ViewInject(R.id.cb_rem_config111)
	private CheckBox cb_rem_config;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the views already exist when the base
		// class's onCreate runs.
		setContentView(R.layout.xmger_network_indoor_mode_simple);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_indoorMode);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			immersive_com.setVisibility(View.VISIBLE);
			setImersiveExpersive(this);
		}
		super.onCreate(savedInstanceState);
		this.setPageTitle(R.string.network_title_0);
		// 返回键
		this.showBackButton(this.getNavContainer(), R.drawable.btn_menubar_back,
				R.string.app_ilight);

	}

	@Override
	protected void initComponent() {
		// The auto-connect manager is created here because initComponentData may call
		// createILightConnect. Wi-Fi is switched on only when it is not already connected.
		networkMgr = XMgerNetworkManager.getNetworkManager(this);
		mwifiAutoConnectManager = new XMgerWifiAutoConnectManager(this);
		mwifiAdmin = new XMgerWifiAdmin(this);
		if(!networkMgr.isWifiConnected()){
			mwifiAdmin.openNetCard();
		}
	}

	/**
	 * 扫描WiFi
	 */
	protected  void scan(){
		mwifiAdmin.scan();
	}

	@Override
	protected void initComponentData(Intent intent) {
		// A parcel means an existing room: its fields are pre-filled, its stored IP is kept and
		// isNewCreate is false. Without one, this is a new room and the default local IP is used.
		networkBean = intent.getParcelableExtra("ROOM_PARCEL");

		if(networkBean != null) {
			//设置路由器和iLight网络信息
			et_route_pwd.setText(networkBean.room.getRoutePwd());
			et_ilight_pwd.setText(networkBean.room.getiLightPwd());
			et_ilight_ssid.setText(networkBean.room.getiLightSSID());

			// Only when Wi-Fi is up does this start a scan and ask the auto-connect manager to
			// join the stored iLight SSID.
			if(networkMgr.isWifiConnected()){
				scan();
				createILightConnect(networkBean.room.getiLightSSID());
			}
			ilightLocalIp = networkBean.room.getIp();
			isNewCreate = false;
		} else {
			isNewCreate = true;
			ilightLocalIp = XMgerConstants.ILIGHT_WIFI_LOCAL_IP;
		}
		// The router SSID field is never typed into: the keyboard is hidden and touch focus is
		// off, so a tap only reaches onCompClick, which opens the SSID dialog.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(et_route_ssid.getWindowToken(), 0);
		et_route_ssid.setFocusableInTouchMode(false);
		// The current network fills the router SSID, with its capability string looked up by SSID
		// and then formatted. When there is no connection, the field stays empty and only a toast
		// is shown.
		if(networkMgr.isWifiConnected()){
			String currentSSID = networkMgr.getCurrentSSID();
			if (currentSSID != null && currentSSID.length() > 0) {
				et_route_ssid.setText(currentSSID);
				routeCapability = networkMgr.formatCapability(networkMgr.getCapabilityBySSID(currentSSID));
			}

		} else {
			xContext.toastShow(R.string.alert_no_usable_network);
		}
	}
	
	
	protected void createILightConnect(String ssid) {
		// Always uses the fixed iLight password and WPA, whatever the scan reported for that SSID.
		mwifiAutoConnectManager.connect(ssid, XMgerConstants.ILIGHT_WIFI_PASSWORD, XMgerWifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
	}

	protected void initComponentListener() {
		super.initComponentListener();
		et_ilight_ssid.setOnCheckedListener(this);
		et_route_pwd.setOnCheckedListener(this);
		et_ilight_pwd.setOnCheckedListener(this);
		
		cb_rem_config.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					indoor_config_linearLayout.setVisibility(View.VISIBLE);
				}else {
					indoor_config_linearLayout.setVisibility(View.GONE);
				}
			}
		});

	}
	
	@OnClick(value = {R.id.et_route_ssid, R.id.et_ilight_ssid, R.id.btn_start_config })
	public void onCompClick(View v) {
		switch (v.getId()) {
			case R.id.et_route_ssid:
				createSSIDSelectDialog();
				break;
			case R.id.et_ilight_ssid:
				// The SSID dialog opens only while isEditable is false. Once the field's toggle
				// sets isEditable, a tap leaves it as a plain text field.
				et_ilight_ssid.setFocusableInTouchMode(false);
				if(!isEditable) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_ilight_pwd.getWindowToken(), 0);
					createILightSelectDialog();
				}
				break;
			case R.id.btn_start_config:
				// validInput fills or creates networkBean, so the extra carries the typed values.
				// This screen then finishes, so Back does not return to it.
				if (this.validInput()) {
					Intent intent = new Intent(XMgerNetworkConfigSimpleActivity.this, XMgerHiLinkConfigActivity.class);
					intent.putExtra("ROOM_PARCEL", networkBean);
					intent.putExtra("isNewCreate", isNewCreate);
					startActivity(intent);
					finish();
				}
				break;
		}
	}
	
	/**
	 * 显示可搜索的SSID选择列表
	 */
	private void createSSIDSelectDialog() {
		// 0 marks the router dialog; onItemClick reads this value to choose which field to fill.
		currentSelectType = 0;
		
		// Only the "ssid" key is bound to the row view. The "capabilities" entry stays in each map
		// because onItemClick reads it.
		listDialog = XMgerCompUtils.createNoButtonListDialog(
				XMgerNetworkConfigSimpleActivity.this, 
				R.string.network_please_select_ssid, 
				new SimpleAdapter(
						XMgerNetworkConfigSimpleActivity.this, 
						scanWifiList(""), 
						R.layout.xmger_network_ssid_scan_list_item, 
						new String[] { "ssid"}, 
						new int[] {R.id.ssid}));
		listDialog.setOnListDialogButtonClickListener(this);
		
		listDialog.show();
	}

	/**
	 * 显示可选iLight设备列表
	 */
	private void createILightSelectDialog() {
		// 1 marks the iLight dialog, whose choice starts a network switch.
		currentSelectType = 1;
		
		listDialog = XMgerCompUtils.createNoButtonListDialog(
				XMgerNetworkConfigSimpleActivity.this, 
				R.string.network_please_select_ssid, 
				new SimpleAdapter(
						XMgerNetworkConfigSimpleActivity.this, 
						scanIlightDevices(), 
						R.layout.xmger_network_ssid_scan_list_item, 
						new String[] { "ssid"}, 
						new int[] {R.id.ssid}));
		listDialog.setOnListDialogButtonClickListener(this);
		
		listDialog.show();
	}

	/**
	 * Overwritten by every call to scanWifiList or scanIlightDevices with the latest scan results.
	 */
	protected List<ScanResult> ssidList;
	
	/**
	 * 扫描WiFi列表
	 * @param preffix SSID需包含的字符串，为空时不过滤
	 */
	protected List<Map<String, Object>> scanWifiList(String preffix) {
		// Networks with an empty SSID are skipped. The prefix may appear anywhere: "XY" keeps both
		// "XY_1" and "A_XY". An empty prefix keeps every named network.
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		
		//扫描后WiFi列表
		ssidList = networkMgr.getScanResults();
		for (int i = 0; i < ssidList.size(); i++) {
			ScanResult result = ssidList.get(i);
			if (TextUtils.isEmpty(result.SSID)) {
				continue;
			}
			if (!TextUtils.isEmpty(preffix) && result.SSID.indexOf(preffix) < 0)
				continue;
			
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("ssid", result.SSID);
			item.put("capabilities", result.capabilities);
			dataList.add(item);
		}
		
		return dataList;
	}
	
	/**
	 * 扫描新iLight设备<br>
	 * 除去数据记录中iLightMode为-1的iLight设备
	 * @return 返回新iLight设备列表
	 */
	protected List<Map<String, Object>> scanIlightDevices() {
		// Keeps only SSIDs that start with ILIGHT_WIFI_PREFFIX (indexOf must be 0, unlike
		// scanWifiList). It then drops any SSID that already has a stored room with iLightMode
		// "-1".
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		
		//扫描后WiFi列表
		ssidList = networkMgr.getScanResults();
		
		DbUtils db = XMgerConstants.getDataBaseInstance(this);
		
		for (int i = 0; i < ssidList.size(); i++) {
			ScanResult result = ssidList.get(i);
			if (TextUtils.isEmpty(result.SSID)
					|| result.SSID.indexOf(XMgerConstants.ILIGHT_WIFI_PREFFIX) != 0) {
				continue;
			}
			
			try {
				// Counts stored rooms with this SSID and mode "-1"; any match hides the device.
				long count = db.count(Selector.from(XMgerRoom.class).where("iLightSSID", "=", result.SSID).and("iLightMode", "=", "-1"));
				if (count > 0) {
					continue;
				}
			} catch (DbException e) {
				// When the query fails, the device is still listed.
				e.printStackTrace();
			}
			
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("ssid", result.SSID);
			item.put("capabilities", result.capabilities);
			dataList.add(item);
		}
		
		db.close();
		
		return dataList;
	}	

	/**
	 * 输入合法性验证
	 * @return true-合法， false-非法
	 */
	protected boolean validInput() {

		// Fields are checked in order: router SSID, router password, iLight SSID, SSID clash, then
		// iLight password. The first failure shows a toast, focuses that field and returns false
		// before networkBean is touched.
		String routeSSID = et_route_ssid.getText().toString();
		if (TextUtils.isEmpty(routeSSID)) {
			Toast.makeText(XMgerNetworkConfigSimpleActivity.this, getResources().getString(R.string.alert_empty_ssid), Toast.LENGTH_SHORT).show();
			et_route_ssid.requestFocus();
			return false;
		}

		String routePwd = et_route_pwd.getText().toString();
		if (TextUtils.isEmpty(routePwd)) {
			this.xContext.toastShow(R.string.alert_empty_password);
			et_route_pwd.requestFocus();
			return false;
		}

		String ilightWifiSSID = et_ilight_ssid.getText().toString();
		if (TextUtils.isEmpty(ilightWifiSSID)) {
			this.xContext.toastShow(R.string.alert_empty_ssid);
			et_ilight_ssid.requestFocus();
			return false;

		}
		// The router and the iLight cannot share one SSID; focus goes back to the router field.
		if(routeSSID.equals(ilightWifiSSID)){
			this.xContext.toastShow(R.string.alert_ssid_error_setting);
			et_route_ssid.requestFocus();
			return false;
		}
		String ilightWifiPwd = et_ilight_pwd.getText().toString();
		if (TextUtils.isEmpty(ilightWifiPwd)) {
			this.xContext.toastShow(R.string.alert_empty_password);
			et_ilight_pwd.requestFocus();
			return false;
		}

		// A new room gets a fresh parcel and room here, so networkBean is non-null whenever this
		// method returns true.
		if(networkBean == null) {
			networkBean = new XMgerRoomParcel();
			networkBean.room = new XMgerRoom();
		}
		networkBean.room.setRouteSSID(et_route_ssid.getText().toString());
		networkBean.room.setRouteCapability(routeCapability);
		networkBean.room.setRoutePwd(et_route_pwd.getText().toString());
		networkBean.room.setiLightSSID(et_ilight_ssid.getText().toString());
		networkBean.room.setiLightPwd(et_ilight_pwd.getText().toString());
		networkBean.room.setIp(ilightLocalIp);
		// Every accepted configuration is saved with iLightMode 0, whatever mode the room had
		// before.
		networkBean.room.setiLightMode(0);

		return true;
	}
	
	@Override
	public void onCheckedChanged(EditText view, boolean isChecked) {
		
		// For the two password fields, checked shows plain text and unchecked masks it. For the
		// iLight SSID field, the keyboard is shown and the field made focusable on every toggle,
		// while isEditable follows the checked state.
		switch (view.getId()) {
		case R.id.et_route_pwd:
		case R.id.et_ilight_pwd:
			if (isChecked) {
				view.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				view.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.et_ilight_ssid:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et_ilight_ssid, 0);
			view.setFocusableInTouchMode(true);
			isEditable = isChecked;
			break;
		}
	}
	
	@Override
	public void onConfirmClick(int position) {
		
	}

	@Override
	public void onCancelClick(int position) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Each item is the map built by scanWifiList or scanIlightDevices, so "ssid" and
		// "capabilities" are both present.
		Object item = parent.getItemAtPosition(position);
		@SuppressWarnings("unchecked")
		Map<String, String> dataMap = (Map<String, String>) item;
		
		String selectedSSID = dataMap.get("ssid").toString();
		switch (currentSelectType) {
		case 0:
			// Router choice: only the field and the formatted capability are updated, and no
			// network switch happens.
			et_route_ssid.setText(selectedSSID);
			routeCapability = networkMgr.formatCapability(dataMap.get("capabilities").toString());
			break;
		case 1:
			et_ilight_ssid.setText(selectedSSID);
			// Passing two parameters (SSID and the fixed password) sends doInBackground down the
			// iLight branch.
			new XMgerWifiSelectTask(this, getString(R.string.network_is_switching_iLight_title), 
					String.format(getString(R.string.network_is_switching_title), selectedSSID))
				.execute(selectedSSID, XMgerConstants.ILIGHT_WIFI_PASSWORD);
			break;
		default:
			break;
		}
		
	}

	protected XMgerWifiAutoConnectManager mwifiAutoConnectManager;

	/**
	 * WiFi切换任务
	 */
	class XMgerWifiSelectTask extends XMgerAsyncTask<String, Void, Boolean> {
		private XMgerWifiSwitchBroadcastReceiver wifiSwitch; 
		
		public XMgerWifiSelectTask(Context context, String title, String message) {
			super(context, title, message);
			// The broadcast receiver does the actual switching and works with the same networkMgr.
			wifiSwitch = new XMgerWifiSwitchBroadcastReceiver(context, networkMgr);
		}
		
		/**
		 * 0：路由器，1：iLight
		 */
		private int type;
		
		/**
		 * 选择的SSID
		 */
		private String ssid;
		
		@Override
		protected Boolean doInBackground(String... params) {
			Log.d(TAG, "------------WiFi切换--------------");
			boolean result = false;
			
			ssid = params[0];
			if (params.length == 1) {
				type = 0;
				
				// Switches only if the phone is not already on this SSID, using its saved
				// configuration id. A failed switch returns false at once. Otherwise the task
				// waits one second and refreshes networkMgr before reading the SSID again.
				if (!ssid.equals(networkMgr.getCurrentSSID())) {
					Log.d(TAG, "------------开始切换--------------" + ssid);
					wifiSwitch.setSwitchToSSID(ssid);
					if (!wifiSwitch.switchToWifi(networkMgr.getWifiConfigurationId(ssid))) {
						return false;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					networkMgr.update();
					Log.d(TAG, "------------切换后WiFi--------------" + networkMgr.getCurrentSSID());
				}
				
				if (!params[0].equals(networkMgr.getCurrentSSID())) {
					result = false;
				} else {
					String routeGatewayIp = networkMgr.getGatewayIpAddress();
					Log.d(TAG, "route gateway ip------->" + routeGatewayIp);
					result = Pattern.matches("((192\\.168|172\\.([1][6-9]|[2]\\d|3[01]))(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){2}|10(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){3})$",
							routeGatewayIp);
				}
				
			} else {
				type = 1;
				// 已连接到目标SSID时视为可用
				result = true;
				
				if (!ssid.equals(networkMgr.getCurrentSSID())) {
					// After joining with the given password and refreshing, the gateway must both
					// be a private address and equal ilightLocalIp exactly, for the device to
					// count as reached.
					if (!wifiSwitch.switchToWifi(ssid, params[1])) {
						return false;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					networkMgr.update();
					
					String ilightGatewayIp = networkMgr.getGatewayIpAddress();
					result = Pattern.matches("((192\\.168|172\\.([1][6-9]|[2]\\d|3[01]))(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){2}|10(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){3})$",
							ilightGatewayIp)
							&& ilightLocalIp.equals(ilightGatewayIp);
				}
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// On success, a router choice clears the iLight SSID field. On failure, the field for
			// that type is cleared and an "unusable" toast names the SSID.
			if (result) {
				xContext.toastShow(String.format(
							getString(R.string.alert_network_chooice), ssid));
				if (type == 0) {
					et_ilight_ssid.setText("");
				}
			} else {
				if (type == 0) {
					et_route_ssid.setText("");
					
				} else {
					et_ilight_ssid.setText("");
				}
				
				xContext.toastShow(String.format(
						getString(R.string.alert_network_chooice_unusable), ssid));
			}
		}
	}

}
