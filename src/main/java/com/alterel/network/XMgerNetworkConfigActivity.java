/*
 * Collects the home router's Wi‑Fi name and password and the device's Wi‑Fi name and password,
 * then hands them to XMgerHiLinkConfigActivity. The router name is filled in from the current
 * connection or picked from a scan list. The device name is picked from scanned networks whose
 * SSID starts with the device prefix, which also switches the phone onto that network through
 * XMgerWifiSelectTask. A checkbox on the device SSID field can make it typeable instead. Pressing
 * start runs validInput, which copies the fields into networkBean before the intent is built.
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

public class XMgerNetworkConfigActivity extends XMgerBaseActivity implements
		XMgerListDialog.XMgerOnListDialogButtonClickListener, XMgerImageEditText.XMgerOnCheckedListener {

	private static final String TAG = "XMgerNetworkConfigActivity";

	@ViewInject(R.id.indoor_config_linearLayout)
    private LinearLayout  indoor_config_linearLayout;
	@ViewInject(R.id.et_route_ssid)
	private EditText et_route_ssid;

	@ViewInject(R.id.et_route_pwd)
	private XMgerImageEditText et_route_pwd;

	@ViewInject(R.id.et_ilight_ssid)
	private XMgerImageEditText et_ilight_ssid;

	@ViewInject(R.id.et_ilight_pwd)
	private XMgerImageEditText et_ilight_pwd;

	private XMgerNetworkManager networkMgr;

	/**
	 * Formatted security type of the chosen router, set from the connected network on start and
	 * from the "capabilities" entry when a router is picked.
	 */
	private String routeCapability;

	/**
	 * Room being configured: supplied by the caller when editing, otherwise created by validInput
	 * on the first valid submission.
	 */
	private XMgerRoomParcel networkBean;
	/**
	 * True when no room parcel arrived, so the next screen treats the room as new.
	 */
	private boolean isNewCreate;
	/**
	 * Address the device is expected to report as gateway: the saved room's IP when editing,
	 * otherwise the fixed default.
	 */
	private String ilightLocalIp;

	private XMgerListDialog listDialog;

	private RelativeLayout immersive_com;

	/**
	 * Values for currentSelectType, which tells onItemClick which field the open list dialog
	 * fills.
	 */
	private static final int SELECT_ROUTE = 0;
	private static final int SELECT_ILIGHT = 1;
	private int currentSelectType;

	/**
	 * Set from the device SSID field's checkbox; while true, tapping that field lets the user type
	 * rather than opening the scan dialog.
	 */
	private boolean isEditable;

	public static final int TIME_OUT = 6000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_network_indoor_mode);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_indoorMode);
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
			immersive_com.setVisibility(View.VISIBLE);
			//immersion mode
			setImersiveExpersive(this);
		}
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.network_title_0);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back,
				R.string.app_ilight);
	}

	@Override
	protected void initComponentData(Intent intent) {
		networkMgr = XMgerNetworkManager.getNetworkManager(this);
		networkBean = intent.getParcelableExtra("ROOM_PARCEL");
		if (networkBean != null) {
			// Only the router SSID, router password and device password are restored; the device
			// SSID field stays empty and must be chosen again.
			et_route_ssid.setText(networkBean.room.getRouteSSID());
			et_route_pwd.setText(networkBean.room.getRoutePwd());// auto recover
			// routePWD
			et_ilight_pwd.setText(networkBean.room.getiLightPwd());
			ilightLocalIp = networkBean.room.getIp();
			isNewCreate = false;
		} else {
			isNewCreate = true;
			ilightLocalIp = XMgerConstants.ILIGHT_WIFI_LOCAL_IP;
		}
		//hiden keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_route_ssid.getWindowToken(), 0);
		// The router SSID field is not typeable by touch; its value comes from the current
		// connection or from the selection dialog.
		et_route_ssid.setFocusableInTouchMode(false);
		// When connected, the current network overwrites any router SSID restored above, and its
		// capability is looked up from the scan results by that SSID.
		if (networkMgr.isWifiConnected()) {
			String currentSSID = networkMgr.getCurrentSSID();
			if (currentSSID != null && currentSSID.length() > 0) {
				et_route_ssid.setText(currentSSID);

				routeCapability = networkMgr
						.formatCapability(networkMgr
								.getCapabilityBySSID(currentSSID));
			}
		} else {
			xContext.toastShow(R.string.alert_no_usable_network);
		}

	}

	@Override
	protected void initComponentListener() {
		super.initComponentListener();
        // Set checked listener
        et_ilight_ssid.setOnCheckedListener(this);
		et_route_pwd.setOnCheckedListener(this);
		et_ilight_pwd.setOnCheckedListener(this);
	}

	@OnClick({ R.id.et_route_ssid, R.id.et_ilight_ssid,
        R.id.btn_start_config })
	public void onCompClick(View v) {
		switch (v.getId()) {

			case R.id.et_route_ssid:
				createSSIDSelectDialog();
				break;

			case R.id.et_ilight_ssid:
				// Focus is dropped on each tap; onCheckedChanged turns it back on when the
				// checkbox enables typing.
				et_ilight_ssid.setFocusableInTouchMode(false);
				if(!isEditable){
					//hiden keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_ilight_pwd.getWindowToken(), 0);
					createILightSelectDialog();
				}
				break;

			case R.id.btn_start_config:
				// validInput both checks the fields and fills networkBean, so it has to run before
				// networkBean goes into the intent.
				if (validInput()) {
                    //Start Hi-Link configuration
					Intent intent = new Intent(XMgerNetworkConfigActivity.this,
							XMgerHiLinkConfigActivity.class);
					intent.putExtra("ROOM_PARCEL", networkBean);
					intent.putExtra("isNewCreate", isNewCreate);
					startActivity(intent);
					finish();
				}
				break;
		}
	}

	private void createSSIDSelectDialog() {
		// Scans with an empty prefix, so every network with a non-empty SSID is listed.
		currentSelectType = SELECT_ROUTE;
		listDialog = XMgerCompUtils.createNoButtonListDialog(
				XMgerNetworkConfigActivity.this,
				R.string.network_please_select_ssid, new SimpleAdapter(
						XMgerNetworkConfigActivity.this,
						scanWifiList(""),
						R.layout.xmger_network_ssid_scan_list_item,
						new String[] { "ssid" }, new int[] { R.id.ssid }));
		listDialog.setOnListDialogButtonClickListener(this);
		listDialog.show();
	}

	private void createILightSelectDialog() {
		currentSelectType = SELECT_ILIGHT;
		listDialog = XMgerCompUtils.createNoButtonListDialog(
				XMgerNetworkConfigActivity.this,
				R.string.network_please_select_ssid, new SimpleAdapter(
						XMgerNetworkConfigActivity.this, scanIlightDevices(),
						R.layout.xmger_network_ssid_scan_list_item,
						new String[] { "ssid" }, new int[] { R.id.ssid }));
		listDialog.setOnListDialogButtonClickListener(this);
		listDialog.show();
	}

	/**
	 * Switches the phone onto a given Wi‑Fi network off the UI thread and reports whether the
	 * network is usable. One parameter means switching through the saved configuration for that
	 * SSID; two parameters mean the SSID plus a password. onPostExecute clears the matching field
	 * on failure.
	 */
	class XMgerWifiSelectTask extends
			XMgerAsyncTask<String, Void, Boolean> {

		public XMgerWifiSelectTask(Context context, String title, String message) {
			super(context, title, message);
			wifiSwitch = new XMgerWifiSwitchBroadcastReceiver(context,
					networkMgr);
		}

		private String ssid;
		private int type;
		private XMgerWifiSwitchBroadcastReceiver wifiSwitch;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.d(TAG, "------------WiFi切换--------------");
			boolean result = true;
			ssid = params[0];

			// 为零：切换到某个WiFi，不需要密码
			if (params.length == 1) {
				// type records which branch ran so onPostExecute knows which field to clear.
				type = 0;
				if (!networkMgr.getCurrentSSID().equals(ssid)) {
					Log.d(TAG, "------------开始切换--------------" + ssid);
					wifiSwitch.setSwitchToSSID(ssid);
					// The saved configuration id for the SSID is used, so this branch depends on
					// the network already being known to the phone.
					int configId = networkMgr.getWifiConfigurationId(ssid);
					if (!wifiSwitch.switchToWifi(configId)) {
						return false;
					}
					try {
						// Gives the new connection a moment before networkMgr.update refreshes the
						// current SSID and gateway.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					networkMgr.update();
					Log.d(TAG, "------------切换后WiFi--------------"
							+ networkMgr.getCurrentSSID());
				}
				// Succeeds only if the phone ended up on the requested SSID and its gateway lies
				// in the 192.168, 172.16–172.31 or 10 private ranges.
				if (!networkMgr.getCurrentSSID().equals(params[0])) {
					result = false;
				} else {
					String routeGatewayIp = networkMgr.getGatewayIpAddress();
					Log.d(TAG, "route gateway ip------->" + routeGatewayIp);
					result = Pattern.matches("((192\\.168|172\\.([1][6-9]|[2]\\d|3[01]))(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){2}|10(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){3})$",
							routeGatewayIp);
				}

			}
			// 为一：切换到某个WiFi，需要密码
			else {
				type = 1;
				// If the phone is already on this SSID, nothing is switched and result stays true
				// without a gateway check.
				if (!networkMgr.getCurrentSSID().equals(ssid)) {
					result = wifiSwitch.switchToWifi(ssid, params[1]);
					if (result == false) {
						return result;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					networkMgr.update();

                    String ilightGatewayIp = networkMgr.getGatewayIpAddress();
                    // After switching, the gateway must be a private-range address and equal
                    // ilightLocalIp, confirming the device itself answered at its expected
                    // address.
                    if(Pattern.matches("((192\\.168|172\\.([1][6-9]|[2]\\d|3[01]))(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){2}|10(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){3})$", ilightGatewayIp)&&ilightLocalIp.equals(ilightGatewayIp)){
                        result = true;
                    }else{
                        result = false;
                    }
				}
			}
			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				xContext.toastShow(String.format(
						getString(R.string.alert_network_chooice), ssid));
				// A successful type 0 switch clears the device SSID so it has to be picked again.
				if (type == 0) {
					et_ilight_ssid.setText("");
				}
			} else {
				// On failure the field for the attempted network is cleared, which also makes
				// validInput reject submission until a new pick.
				if (type == 0) {
					et_route_ssid.setText("");
				} else {
					et_ilight_ssid.setText("");
				}
				xContext.toastShow(String.format(
						getString(R.string.alert_network_chooice_unusable),
						ssid));
			}
		}

	}

	protected List<ScanResult> ssidList;

	/**
	 * Builds SimpleAdapter rows from the current scan results; each row holds "ssid" for display
	 * and "capabilities" for onItemClick. Blank SSIDs are skipped, and a non-empty preffix keeps
	 * only SSIDs containing it, so "ab" keeps "xabc" but not "xyz".
	 */
	protected List<Map<String, Object>> scanWifiList(String preffix) {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		ssidList = networkMgr.getScanResults();
		for (int i = 0; i < ssidList.size(); i++) {
			ScanResult result = ssidList.get(i);
			if (!TextUtils.isEmpty(result.SSID)
					&& (TextUtils.isEmpty(preffix) || result.SSID
							.indexOf(preffix) >= 0)) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("ssid", result.SSID);
				item.put("capabilities", result.capabilities);
				dataList.add(item);
			}
		}
		return dataList;
	}

	protected List<Map<String, Object>> scanIlightDevices() {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		// Same row format as scanWifiList, but only SSIDs that start with the device prefix, with
		// a database lookup per candidate.
		ssidList = networkMgr.getScanResults();
		DbUtils db = XMgerConstants.getDataBaseInstance(this);
		for (int i = 0; i < ssidList.size(); i++) {

			ScanResult result = ssidList.get(i);
			if (!TextUtils.isEmpty(result.SSID)
					&& result.SSID.indexOf(XMgerConstants.ILIGHT_WIFI_PREFFIX) == 0) {
				// 添加过的iLightDevice不再显示
				try {
					// Hides a device already stored as a room with this SSID and iLightMode "-1";
					// if the query fails, the device is still listed.
					long count = db.count(Selector.from(XMgerRoom.class)
							.where("iLightSSID", "=", //$NON-NLS-1$
									result.SSID)
							.and("iLightMode", "=", //$NON-NLS-1$
									"-1"));
					if (count > 0) {
						continue;
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("ssid", result.SSID);
				item.put("capabilities", result.capabilities);
				dataList.add(item);
			}
		}
		// The database handle is opened once for the whole scan and closed after the loop.
		db.close();
		return dataList;
	}

	/**
	 * Checks, in order, router SSID, router password, device SSID, that the two SSIDs differ, and
	 * device password. The first failure shows a toast, focuses that field and returns false. On
	 * success it writes every field into networkBean, creating it if the screen started without
	 * one.
	 */
	protected boolean validInput() {
		boolean result = false;
		String routeSSID = et_route_ssid.getText().toString();
		if (TextUtils.isEmpty(routeSSID)) {
			Toast.makeText(this,
					getResources().getString(R.string.alert_empty_ssid),
					Toast.LENGTH_SHORT).show();
			et_route_ssid.requestFocus();
			return result;
		}
		String routePwd = et_route_pwd.getText().toString();
		if (TextUtils.isEmpty(routePwd)) {
			xContext.toastShow(R.string.alert_empty_password);
			et_route_pwd.requestFocus();
			return result;
		}
		String ilightWifiSSID = et_ilight_ssid.getText().toString();
		if (TextUtils.isEmpty(ilightWifiSSID)) {
			xContext.toastShow(R.string.alert_empty_ssid);
			et_ilight_ssid.requestFocus();
			return result;
		}
		if (routeSSID.equals(ilightWifiSSID)) {
			xContext.toastShow(R.string.alert_ssid_error_setting);
			et_route_ssid.requestFocus();
			return result;
		}
		String ilightWifiPwd = et_ilight_pwd.getText().toString();
		if (TextUtils.isEmpty(ilightWifiPwd)) {
			xContext.toastShow(R.string.alert_empty_password);
			et_ilight_pwd.requestFocus();
			return result;
		}
		result = true;
		if (networkBean == null) {
			networkBean = new XMgerRoomParcel();
			networkBean.room = new XMgerRoom();
		}
		networkBean.room.setRouteSSID(routeSSID);
		networkBean.room.setRouteCapability(routeCapability);
		networkBean.room.setRoutePwd(routePwd);

		networkBean.room.setiLightSSID(ilightWifiSSID);
		networkBean.room.setiLightPwd(ilightWifiPwd);// wifi password
		networkBean.room.setIp(ilightLocalIp);// fixed local ip address
		// New and edited rooms alike are saved with iLightMode 0 here.
		networkBean.room.setiLightMode(0);

		return result;
	}

	@Override
	public void onCheckedChanged(EditText view,boolean isChecked) {
		switch (view.getId()) {

		case R.id.et_route_pwd:
			// Checked shows the password as plain text; unchecked masks it again.
			if (isChecked) {
				view.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				view.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			break;
		case R.id.et_ilight_pwd:
			if (isChecked) {
				view.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				view.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}

			break;
        case R.id.et_ilight_ssid:
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_ilight_ssid, 0);
			view.setFocusableInTouchMode(true);
			// Makes the field typeable and records the state so onCompClick skips the scan dialog
			// while it is checked.
			isEditable = isChecked;
            break;

		default:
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
		Object item = parent.getItemAtPosition(position);
		@SuppressWarnings("unchecked")
		Map<String, String> dataMap = (Map<String, String>) item;
		// Rows come from scanWifiList or scanIlightDevices, so both "ssid" and "capabilities" are
		// present.
		String selectedSSID = dataMap.get("ssid").toString(); //$NON-NLS-1$
		switch (currentSelectType) {
		case SELECT_ROUTE:
			et_route_ssid.setText(selectedSSID);
			// Keeps the router's security type with the chosen SSID for validInput to store.
			routeCapability = networkMgr.formatCapability(dataMap.get(
					"capabilities").toString()); //$NON-NLS-1$
			break;
		case SELECT_ILIGHT:
			et_ilight_ssid.setText(selectedSSID);
			// Choosing a device immediately switches the phone onto its network using the fixed
			// device password; the text set just above is cleared again if the switch fails.
			new XMgerWifiSelectTask(
					this,getString(R.string.network_is_switching_iLight_title),
					String.format(getString(R.string.network_is_switching_title),selectedSSID))
					.execute(selectedSSID, XMgerConstants.ILIGHT_WIFI_PASSWORD); //$NON-NLS-1$
			break;
		}
	}
}
