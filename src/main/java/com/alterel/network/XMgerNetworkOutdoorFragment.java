/*
 * Handles outdoor-mode setup of an iLight device: the user picks a device network from a scanned
 * list, the phone joins it on a background task, and the typed credentials plus router settings go
 * to the HiLink configuration screen. Picking a list item runs XMgerWifiSelectTask, which writes
 * ilightGatewayIp and ilightLocalIp into inherited fields. validInput writes ilightWifiSSID and
 * ilightWifiPwd. The start button reads all of these when it builds the intent, so the values it
 * sends depend on a successful switch having happened first.
 */
package com.alterel.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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

import java.util.Map;

public class XMgerNetworkOutdoorFragment extends XMgerNetworkFragment implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.et_ilight_ssid)
	private EditText et_ilight_ssid;

	@ViewInject(R.id.et_ilight_pwd)
	private EditText et_ilight_pwd;

	@ViewInject(R.id.btn_start_config)
	private Button btn_start_config;

	private XMgerListViewDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inherited view field is assigned before the superclass call, so that call sees this
		// fragment's layout.
		view = inflater.inflate(R.layout.xmger_network_outdoor_mode, container,
				false);
		super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	protected void initComponentData(Bundle savedInstanceState) {
		super.initComponentData(savedInstanceState);
		et_ilight_ssid.setText(ilightOldSSID);
		et_ilight_pwd.setText(ilightOldPwd);
		et_ilight_ssid.setInputType(InputType.TYPE_NULL);// 设置为只读，不能手动编辑设备SSID

	}

	@OnClick({ R.id.et_ilight_ssid, R.id.btn_start_config })
	public void onCompClick(View v) {
		switch (v.getId()) {
		case R.id.et_ilight_ssid:// 弹框选择iLight设备
			createILightSelectDialog();
			break;
		case R.id.btn_start_config:// 开始配置
			// validInput also copies the field texts into ilightWifiSSID and ilightWifiPwd, which
			// the extras below read, so it must run before they are built.
			if (validInput()) {
				Intent intent = new Intent(getActivity(),
						XMgerHiLinkConfigActivity.class);
				intent.putExtra("routeSSID", routeSSID);
				intent.putExtra("routePwd", routePwd);
				intent.putExtra("routeGatewayIp", routeGatewayIp);
				intent.putExtra("routeDNS1", routeDNS1);
				intent.putExtra("routeDNS2", routeDNS2);
				intent.putExtra("ilightSSID", ilightWifiSSID);
				intent.putExtra("ilightPwd", ilightWifiPwd);
				// The fixed mode value 3 is sent for every configuration started from this screen.
				intent.putExtra("ilightMode", 3);
				intent.putExtra("ilightGatewayIp", ilightGatewayIp);
				intent.putExtra("ilightLocalIp", ilightLocalIp);
				startActivityForResult(intent, 0);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 创建iLight设备选择器
	 */
	private void createILightSelectDialog() {
		// Each map from scanIlightDevices must hold an "ssid" entry, which is bound to the row's
		// ssid text view and read back in onItemClick.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(),
				scanIlightDevices(), R.layout.xmger_network_ssid_scan_list_item,
				new String[] { "ssid" }, new int[] { R.id.ssid });

		// The dialog is kept in a field so that onItemClick can dismiss it after a choice.
		dialog = new XMgerListViewDialog(getActivity(), adapter,
				getResources().getString(R.string.network_please_select_ilight));
		dialog.setOnItemClickListener(this);
		dialog.show();
	}

	public void searchIlightDevice() {
		// The field is filled only when checkExistIlight accepts the previous SSID; otherwise its
		// text is left as it is.
		if (checkExistIlight(ilightOldSSID)) {
			et_ilight_ssid.setText(ilightOldSSID);
		}
	}

	/*
	 * 户外模式iLight配置参数检查
	 */
	protected boolean validInput() {
		// Fields are checked in order and only the first empty one is reported; with both empty,
		// only the SSID toast appears.
		boolean result = false;

		ilightWifiSSID = et_ilight_ssid.getText().toString();
		if (TextUtils.isEmpty(ilightWifiSSID)) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.alert_empty_ssid),
					Toast.LENGTH_SHORT).show();
			return result;
		}

		ilightWifiPwd = et_ilight_pwd.getText().toString();
		if (TextUtils.isEmpty(ilightWifiPwd)) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.alert_empty_password),
					Toast.LENGTH_SHORT).show();
			return result;
		}
		result = true;
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Object item = adapterView.getItemAtPosition(position);
		Map<String, String> selectItem = (Map<String, String>) item;
		String selectSSID = selectItem.get("ssid").toString();
		et_ilight_ssid.setText(selectSSID);
		dialog.dismiss();

		// The switch uses the fixed device password constant, not the text typed in the password
		// field.
		XMgerWifiSelectTask task = new XMgerWifiSelectTask(getActivity(),
				getString(R.string.network_is_switching_iLight_title),
				getString(R.string.please_waiting));
		task.execute(selectSSID, XMgerConstants.ILIGHT_WIFI_PASSWORD);
	}

	/*
	 * Wifi切换异步任务
	 */
	class XMgerWifiSelectTask extends XMgerAsyncTask<String, Void, Boolean> {
		/**
		 * The receiver performs the actual network switch using the enclosing fragment's
		 * networkMgr.
		 */
		private XMgerWifiSwitchBroadcastReceiver wifiSwitch;
		private String ssid;

		public XMgerWifiSelectTask(Context context, String title, String message) {
			super(context, title, message);
			wifiSwitch = new XMgerWifiSwitchBroadcastReceiver(context,
					networkMgr);
			setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Starts true, so when the phone is already on the chosen network no switch runs and
			// only the checks below decide the result.
			Boolean result = true;
			ssid = params[0];
			if (!networkMgr.getCurrentSSID().equals(params[0])) {
				result = wifiSwitch.switchToWifi(ssid, params[1]);
				try {
					// The one-second pause gives the connection time to settle before
					// networkMgr.update refreshes the current SSID and gateway.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				networkMgr.update();
			}

			// Checked again after switching: the result is false if the phone is still not on the
			// chosen network, even when switchToWifi returned true.
			if (!networkMgr.getCurrentSSID().equals(params[0])) {
				return false;
			}
			ilightGatewayIp = networkMgr.getGatewayIpAddress();
			if (TextUtils.isEmpty(ilightGatewayIp)) {
				return false;
			}
			// The device's local address is taken to be the gateway address of the network just
			// joined.
			ilightLocalIp = ilightGatewayIp;

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				xContext.toastShow(String.format(
						getString(R.string.alert_network_chooice), ssid));
			} else {
				// Clearing the field makes validInput reject a start attempt until a device has
				// been switched to successfully.
				et_ilight_ssid.setText("");
				xContext.toastShow(String.format(
						getString(R.string.alert_network_chooice_unusable),
						ssid));
			}
		}
	}

}
