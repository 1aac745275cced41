/*
 * Lets the user choose a router Wi-Fi network and a device Wi-Fi network from scan dialogs, then
 * starts XMgerHiLinkConfigActivity with the router and device settings as extras. Each pick runs
 * XMgerWifiSelectTask, which switches the phone onto the chosen network and reads its gateway, DNS
 * servers and a free-looking local IP into fields not declared here. initComponentData, the task
 * and validInput all write those fields, and the start button reads them. currentSelectType, set
 * by whichever dialog opened last, tells onItemClick which field a pick belongs to.
 */
package com.alterel.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.constans.XMgerConstants;
import com.alterel.task.XMgerAsyncTask;
import com.alterel.widget.XMgerListViewDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import java.net.InetAddress;
import java.util.Map;

public class XMgerNetworkIndoorFragment extends XMgerNetworkFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Milliseconds passed to isReachable in checkIpUsable, so each probe of a silent address can
	 * block for up to six seconds.
	 */
	public final static int TIME_OUT = 6000; // 超时等待6秒
	
	private static final String TAG = "XMgerNetworkIndoorFragment";
	
	@ViewInject(R.id.et_route_ssid)
	private EditText et_route_ssid;

	@ViewInject(R.id.et_route_pwd)
	private EditText et_route_pwd;

	@ViewInject(R.id.et_ilight_ssid)
	private EditText et_ilight_ssid;

	@ViewInject(R.id.et_ilight_pwd)
	private EditText et_ilight_pwd;

	@ViewInject(R.id.btn_start_config)
	private Button btn_start_config;

	private XMgerListViewDialog dialog;

	// 当前选择框的类型--0代表路由器wifi设置、1代表家居wifi设置
	private int currentSelectType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is stored in this.view before the base call runs, and that same view is
		// returned.
		this.view = inflater.inflate(R.layout.xmger_network_indoor_mode, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		return this.view;
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		
		// With TYPE_NULL no keyboard input is taken, so the two SSID fields are filled only
		// through the selection dialogs opened on click or focus.
		et_route_ssid.setInputType(InputType.TYPE_NULL);
		et_ilight_ssid.setInputType(InputType.TYPE_NULL);
	}

	@Override
	protected void initComponentData(Bundle savedInstanceState) {
		super.initComponentData(savedInstanceState);
		
		//  设置路由器的ssid和密码
		et_route_ssid.setText(routeSSID);
		et_route_pwd.setText(routePwd);
		
		// 显示上次的密码设置
		et_ilight_ssid.setText(ilightOldSSID);
		et_ilight_pwd.setText(ilightOldPwd);
		
		// When Wi-Fi is connected with a non-empty SSID, the current network replaces the
		// routeSSID text set above, and its gateway and DNS are read at once.
		if (networkMgr.isWifiConnected()) {
			String currentSSID = networkMgr.getCurrentSSID();
			if (null != currentSSID && currentSSID.length() > 0) {
				// 如果已经连接上wifi，则首先显示当前WiFi
				et_route_ssid.setText(currentSSID);
				routeCapability = networkMgr.formatCapability(networkMgr.getCapabilityBySSID(currentSSID));
				routeGatewayIp = networkMgr.getGatewayIpAddress();
				
				// 访问路由器的DNS服务器
				routeDNS1 = networkMgr.getDNS1IpAddress();
				routeDNS2 = networkMgr.getDNS2IpAddress();
				
				// 为嗨炬灯获取一个可用IP
				new Thread() {
					@Override
					public void run() {
						ilightLocalIp = requestUsableIp();
					}
				}.start();
			}
		} else {
			xContext.toastShow(R.string.alert_no_usable_network);
		}
	}

	@OnClick({ R.id.et_route_ssid, R.id.et_ilight_ssid, R.id.btn_start_config })
	public void onCompClick(View v) {
		switch (v.getId()) {
		case R.id.et_route_ssid: // 选择WiFi
			createSSIDSelectDialog();
			break;
		case R.id.et_ilight_ssid:
			createILightSelectDialog();
			break;
		case R.id.btn_start_config: // 建立连接
			// validInput also copies the text boxes into routeSSID, routePwd, ilightWifiSSID and
			// ilightWifiPwd, so the extras below carry what the user last typed.
			if (validInput()) {
				Intent intent = new Intent(getActivity(), XMgerHiLinkConfigActivity.class);
				intent.putExtra("routeSSID", routeSSID);
				intent.putExtra("routePwd", routePwd);
				intent.putExtra("routeCapability", routeCapability);
				intent.putExtra("routeGatewayIp", routeGatewayIp);
				intent.putExtra("routeDNS1", routeDNS1);
				intent.putExtra("routeDNS2", routeDNS2);

				intent.putExtra("ilightSSID", ilightWifiSSID);
				intent.putExtra("ilightPwd", ilightWifiPwd);
				intent.putExtra("ilightMode", 0);
				intent.putExtra("ilightGatewayIp", ilightGatewayIp);
				intent.putExtra("ilightLocalIp", ilightLocalIp);
				startActivityForResult(intent, 0);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reacts only to gaining focus, opening the same dialog as a click on that field.
	 */
	@OnFocusChange(value = {R.id.et_route_ssid, R.id.et_ilight_ssid})
	public void onCompFocus(View view, boolean hasFocus) {
		if (hasFocus) {
			switch (view.getId()) {
				case R.id.et_route_ssid:
					createSSIDSelectDialog();
					break;
				case R.id.et_ilight_ssid:
					createILightSelectDialog();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 检测是否存在已经被配置过的嗨炬灯
	 */
	public void searchIlightDevice() {
		// 首先尝试读取上次输入的灯的名称
		if(checkExistIlight(ilightOldSSID)) {
			// The field is filled only when checkExistIlight reports that the previously saved
			// device SSID exists.
			et_ilight_ssid.setText(ilightOldSSID);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a toast and focuses the
	 * failing field; the result is true only when all five pass, though the values read so far
	 * stay stored in the fields.
	 */
	protected boolean validInput() {
		boolean flag = false;
		// 1、校验路由器ssid
		routeSSID = et_route_ssid.getText().toString();
		if (TextUtils.isEmpty(routeSSID)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.alert_empty_ssid), Toast.LENGTH_SHORT).show();
			et_route_ssid.requestFocus();
		} else {
			// 2、校验路由器密码
			routePwd = et_route_pwd.getText().toString();
			if (TextUtils.isEmpty(routePwd)) {
				xContext.toastShow(R.string.alert_empty_password);
				et_route_pwd.requestFocus();
			} else {
				// 3、校验灯设备名称不能为空
				ilightWifiSSID = et_ilight_ssid.getText().toString();
				if (TextUtils.isEmpty(ilightWifiSSID)) {
					xContext.toastShow(R.string.alert_empty_ssid);
					et_ilight_ssid.requestFocus();
				} else {
					// 4、验证路由器的名称和即将设置的灯SSID是否一样，如果一样不允许
					if (routeSSID.equals(ilightWifiSSID) || routeSSID.equals(ilightOldSSID)) {
						xContext.toastShow(R.string.alert_ssid_error_setting);
						et_route_ssid.requestFocus();
					} else {
						// 5、验证灯设配密码不为空
						ilightWifiPwd = et_ilight_pwd.getText().toString();
						if (TextUtils.isEmpty(ilightWifiPwd)) {
							xContext.toastShow(R.string.alert_empty_password);
							et_ilight_pwd.requestFocus();
						} else {
							flag = true;
						}
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 创建路由器选择窗口
	 */
	private void createSSIDSelectDialog() {
		// Recorded before the dialog shows so onItemClick fills the router field; the dialog field
		// is replaced on each open and only the latest one is dismissed.
		currentSelectType = 0;
		
		// Each row is a map whose "ssid" value fills R.id.ssid; for router picks onItemClick also
		// reads its "capabilities" value.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), scanWifiList(""), R.layout.xmger_network_ssid_scan_list_item, new String[] { "ssid" }, new int[] { R.id.ssid }) ;
		dialog = new XMgerListViewDialog(getActivity(), adapter, getResources().getString(R.string.network_please_select_ssid));
		dialog.setOnItemClickListener(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 创建灯选择窗体
	 */
	private void createILightSelectDialog() {
		// Marks the dialog as the device list, so onItemClick fills the device field and connects
		// with the default device password.
		currentSelectType = 1;
		
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), scanIlightDevices(), R.layout.xmger_network_ssid_scan_list_item, new String[] { "ssid" }, new int[] { R.id.ssid }) ;
		dialog = new XMgerListViewDialog(getActivity(), adapter, getResources().getString(R.string.network_please_select_ilight));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnItemClickListener(this);
		dialog.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Rows are the maps handed to the SimpleAdapter in the dialog methods, so the unchecked
		// cast matches them.
		Map<String, String> dataMap = (Map<String, String>) item;

		String selectedSSID = dataMap.get("ssid").toString();
		dialog.dismiss();
		
		switch (currentSelectType) {
		case 0:
			et_route_ssid.setText(selectedSSID);
			
			// Stores the router security as a short label such as wpa2_aes produced by
			// formatCapability.
			routeCapability = networkMgr.formatCapability(dataMap.get("capabilities").toString());
			
			// 启动异步任务
			XMgerWifiSelectTask task = new XMgerWifiSelectTask(getActivity(), getString(R.string.network_is_switching_title), getString(R.string.please_waiting));
			// A one-element array tells doInBackground this is a router pick; the device pick
			// below passes a second element, the default password.
			task.execute(new String[] {selectedSSID}); 
			break;
		case 1:
			et_ilight_ssid.setText(selectedSSID);
			
			XMgerWifiSelectTask ilightTask = new XMgerWifiSelectTask(getActivity(), getString(R.string.network_is_switching_iLight_title), getString(R.string.please_waiting));
			// 嗨炬灯的默认密码设置
			ilightTask.execute(new String[] {selectedSSID, XMgerConstants.ILIGHT_WIFI_PASSWORD});
			break;
		default:
			break;
		}
	}

	/**
	 * Runs one network switch per pick: doInBackground tells router from device by the number of
	 * params, connects if needed and collects addresses, and onPostExecute reports the outcome and
	 * clears fields.
	 */
	class XMgerWifiSelectTask extends XMgerAsyncTask<String, Void, Boolean> {
		
		private XMgerWifiSwitchBroadcastReceiver wifiSwitch; 
		private String ssid;
		private int type; // type 0-路由器，1-灯设备

		public XMgerWifiSelectTask(Context mContext, String title, String message) {
			super(mContext, title, message);
			
			// A new switch receiver is made for each task, bound to the given context and the
			// shared network manager, and the task is marked not cancelable.
			wifiSwitch = new XMgerWifiSwitchBroadcastReceiver(mContext, networkMgr);
			setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.d(TAG, "------------室内模式WiFi切换--------------");
			boolean flag = true;
			// Kept on the task so onPostExecute can name the network in its toast.
			ssid = params[0];
			
			if (params.length == 1) { // 说明是路由器
				type = 0;
				// Switches only when the phone is not already on the chosen network; the
				// one-second pause and update() refresh the cached connection info before the SSID
				// is read again.
				if (!ssid.equals(networkMgr.getCurrentSSID())) {
					Log.d(TAG, "------------开始切换--------------" + ssid);
					wifiSwitch.setSwitchToSSID(ssid);
					flag = wifiSwitch.switchToWifi(networkMgr.getWifiConfigurationId(ssid));
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					networkMgr.update();
					Log.d(TAG, "------------切换后WiFi--------------" + networkMgr.getCurrentSSID());
				}
				// Whatever switchToWifi returned, the router pick fails unless the phone now
				// reports the chosen SSID.
				if (!params[0].equals(networkMgr.getCurrentSSID())) {
					return false;
				}
				
				// 获取路由器的网关
				routeGatewayIp = networkMgr.getGatewayIpAddress();
				// Each address must be non-empty; the first empty one ends the task with false.
				if (TextUtils.isEmpty(routeGatewayIp)) {
					return false;
				}
				
				// 访问路由器的DNS服务器
				routeDNS1 = networkMgr.getDNS1IpAddress();
				if (TextUtils.isEmpty(routeDNS1)) {
					return false;
				}
				routeDNS2 = networkMgr.getDNS2IpAddress();
				if (TextUtils.isEmpty(routeDNS2)) {
					return false;
				}
				
				// 为嗨炬灯获取一个可用IP
				ilightLocalIp = requestUsableIp();
				if (TextUtils.isEmpty(ilightLocalIp)) {
					return false;
				}
			} else { // 灯设备
				type = 1;
				// The field text was set to this same SSID by onItemClick before the task started,
				// so this compares the chosen device network with the current one.
				if (!et_ilight_ssid.getText().toString().equals(networkMgr.getCurrentSSID())) {
					flag = wifiSwitch.switchToWifi(ssid, params[1]);
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					networkMgr.update();
				}
				// Saved before the gateway check, so the saved device SSID and password change
				// even when that check fails; validInput later compares the router SSID against
				// this value.
				ilightOldSSID = et_ilight_ssid.getText().toString();
				ilightOldPwd = et_ilight_pwd.getText().toString();
				
				// 获取嗨炬灯的网关
				ilightGatewayIp = networkMgr.getGatewayIpAddress();
				if (TextUtils.isEmpty(ilightGatewayIp)) {
					return false;
				}
			}

			// flag is the switchToWifi result, or stays true when no switch was needed.
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// After a successful router pick the device field is cleared, so a device must be
			// picked after the router; on failure only the field of the failed kind is cleared.
			if (result) {
				xContext.toastShow(String.format(getString(R.string.alert_network_chooice), ssid));
				if (type == 0) { // 如果是路由器
					et_ilight_ssid.setText("");
				}
			} else {
				if (type == 0) {
					et_route_ssid.setText("");
				} else {
					et_ilight_ssid.setText("");
				}
				// 不可用wifi
				xContext.toastShow(String.format(getString(R.string.alert_network_chooice_unusable), ssid));
			}
		}
	}
	
	/**
	 * 请求局域网内可用IP
	 * @return 当前可用IP
	 */
	public String requestUsableIp() {
		String localIp = networkMgr.getCurrentIpAddressConnected();
		String newIp = "";
		int distance = 1;
		String frontIp = localIp.substring(0, localIp.lastIndexOf(".")+1);
		int afterIp = Integer.parseInt(localIp.substring(localIp.lastIndexOf(".")+1));
		boolean flag = false;
		while (!flag) {
			String biggerIp = frontIp + (afterIp + distance);
			String littleIp = frontIp + (afterIp - distance);
			
			// Only addresses from .1 to .254 are probed; the search widens until one does not answer.
			if ((afterIp + distance < 255) && !checkIpUsable(biggerIp)) {
				newIp = biggerIp;
				break;
			}
			if ((afterIp - distance > 0) && !checkIpUsable(littleIp)) {
				newIp = littleIp;
				break;
			}
			// Ends when both directions are out of range, returning ""; from .1 that takes 253
			// steps upward.
			if (afterIp + distance >= 255 && afterIp - distance <= 0) {
				break;
			}
			distance++;
		}
		return newIp;
	}
	
	/**
	 * 测试当前IP是否可用
	 * @return
	 */
	public boolean checkIpUsable(String host) {
		// True only when the host answers within TIME_OUT; any exception, such as an unresolvable
		// name, returns false, so requestUsableIp treats that host as free.
		boolean flag = false;
		try {
			flag = InetAddress.getByName(host).isReachable(TIME_OUT);
		} catch (Exception e) {
			e.printStackTrace();
			return flag;
		}
		return flag;
	}
	
}
