/*
 * Runs a background switch of one room's device between mode 0 and mode 3. onPreExecute saves the
 * room's mode and writes the target mode into the same room object. doInBackground joins the
 * room's Wi-Fi when needed, finds the device's address by MAC, reads its info on port 80, and
 * sends the switch only when the reported mode differs from the target. onPostExecute puts the
 * saved mode back on failure, shows a toast and tells the optional listener.
 */
package com.alterel.task;

import android.content.Context;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.bean.XMgerRoom;
import com.alterel.network.XMgerHiLinkManager;
import com.alterel.network.XMgerHiLinkScan;
import com.alterel.network.XMgerNetworkManager;
import com.alterel.network.XMgerWifiSwitchBroadcastReceiver;

import java.util.Map;

/**
 * 离线和云端的切换功能
 */
public class XMgerWifiModeSwitchTask extends XMgerAsyncTask<XMgerRoom, Void, Boolean> {

	private String ip;

	private XMgerRoom room;

	/**
	 * Mode read before the toggle, written back into the room when the task fails.
	 */
	private int currentWifiMode;

	private XMgerWifiModeSwitchListener listener;

	public XMgerWifiModeSwitchTask(Context context, XMgerRoom room) {
		this(context,
				context.getString(R.string.network_wifi_mode_switch_title),
				String.format(context
						.getString(R.string.alert_wifi_mode_is_switching),
						(room.getiLightMode() == 0) ? "离线" : "云端"));
		this.room = room;
	}

	protected XMgerWifiModeSwitchTask(Context context, String title,
									  String message) {
		super(context, title, message);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Toggle rule: 0 becomes 3, and any other value becomes 0 (3 gives 0, and so does 1).
		currentWifiMode = room.getiLightMode();
		if (currentWifiMode == 0) {
			room.setiLightMode(3);
		} else {
			room.setiLightMode(0);
		}
		ip = com.alterel.constans.XMgerConstants.ILIGHT_WIFI_LOCAL_IP;
	}

	/**
	 * Returns true at once when the phone is already on the room's SSID, otherwise the result of
	 * switchToWifi. After a successful switch it sleeps 1 s and refreshes the network manager, so
	 * it must run off the UI thread.
	 */
	private boolean checkCurrentWifi() {
		boolean flag = true;
		XMgerNetworkManager networkMgr = XMgerNetworkManager
				.getNetworkManager(context);
		XMgerWifiSwitchBroadcastReceiver wifiSwitch = new XMgerWifiSwitchBroadcastReceiver(context, networkMgr);
		if(!networkMgr.getCurrentSSID().equals(room.getiLightSSID())){
			flag = wifiSwitch.switchToWifi(room.getiLightSSID(), room.getiLightPwd());
			if (flag) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				networkMgr.update();
			}
		}
		return flag;
	}

	@Override
	protected Boolean doInBackground(XMgerRoom... params) {
		boolean flag = checkCurrentWifi();
		if(flag){
			XMgerHiLinkScan hiLinkScan = new XMgerHiLinkScan();
			// If the scan connection cannot be created, flag keeps the value from checkCurrentWifi
			// and no address lookup is done.
			if(hiLinkScan.createConnection()){
				ip = hiLinkScan.getHwIp(room.getMac());
				// An empty address means the scan did not find the device, so the task fails.
				if(!"".equals(ip)){
					XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
					if(hiLinkManager.createConnection(ip, 80)){
						Map<String, String> dataMap = hiLinkManager.getHwInfo();
						hiLinkManager.closeConnection();
						// Success means the device was reached and, when it needs a switch, reached
						// again to send it.
						flag = true;
						// The room already holds the target mode, so its string form is compared
						// with the device's reported mode; for example target 3 against a reported
						// "0" sends the switch.
						if(!String.valueOf(room.getiLightMode()).equals(dataMap.get("at+ROperMode=?"))){
							if(hiLinkManager.createConnection(ip, 80)){
								hiLinkManager.switchMode(room);
								try {
									// Keeps the connection open for 40 s while the device changes
									// mode, then closes it.
									Thread.sleep(1000*40);
								} catch (Exception e) {
									e.printStackTrace();
								}
								hiLinkManager.closeConnection();
							}else {
								flag = false;
							}
						}else {
							// The device is already in the target mode, so only its current
							// address is taken: the text before the first comma, trimmed.
							ip = dataMap.get("at+RBrCurIp=?").split(",")[0].trim();
							room.setIp(ip);
						}
					}else {
						// The scan found the address but the device could not be reached.
						flag = false;
					}
				}else {
					flag = false;
				}
				hiLinkScan.close();
			}
		}
		return flag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			Toast.makeText(context,
					R.string.alert_wifi_success_mode_switch,
					Toast.LENGTH_SHORT).show();
			if (listener != null)
				listener.successModeSwitch(room);
		} else {
			// Undoes the toggle made in onPreExecute, so the room shows its old mode again.
			room.setiLightMode(currentWifiMode);
			Toast.makeText(context,
					R.string.alert_wifi_failed_mode_switch,
					Toast.LENGTH_SHORT).show();
			if (listener != null)
				listener.failedModeSwitch(room);
		}
	}

	public void setOnWifiModeSwitchListener(XMgerWifiModeSwitchListener listener) {
		this.listener = listener;
	}

	public interface XMgerWifiModeSwitchListener{

		public void successModeSwitch(XMgerRoom room);

		public void failedModeSwitch(XMgerRoom room);

	}

}
