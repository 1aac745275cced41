/*
 * Reads a room parcel from the launching intent. In a background task it reads a Hi-Link module's
 * MAC over TCP, sends it an AT configuration built from the room's fields, waits for the module to
 * restart and switches the phone to the router's Wi-Fi. The state field carries the outcome from
 * doInBackground to onPostExecute. A negative code may show a toast, while success either opens
 * the room manager for a new room or marks the stored room as Wi-Fi changed; the activity finishes
 * either way.
 */
package com.alterel.network;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.activity.XMgerLoadingActivity;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.constans.XMgerConstants;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class XMgerHiLinkConfigActivity extends XMgerLoadingActivity<Void, Integer, Void> {

	private static final String TAG = "XMgerHiLinkConfigActivity";

	/**
	 * Negative codes mean failure and 0 means success, and onPostExecute treats any negative value
	 * as failure. Only the config, Wi-Fi and working codes have a toast.
	 */
	private static final int ILIGHT_FAILED_CONNECT = -7;
	private static final int ILIGHT_FAILED_CONFIG = -5;
	private static final int ILIGHT_SUCCESS_CONFIG = 0;
	private static final int ILIGHT_IS_WORKING = -8;
	private static final int WIFI_UNUSEABLE = -1;

	/**
	 * 创建房间的bean
	 */
	private XMgerRoomParcel networkBean;

	/**
	 * 如果是新建正常跳转
	 */
	private boolean isNewCreate;

	/**
	 * Set to ILIGHT_SUCCESS_CONFIG in loadData; networkConfig only ever moves it to
	 * ILIGHT_FAILED_CONFIG or ILIGHT_FAILED_CONNECT.
	 */
	private int state;

	/**
	 * 配置 Hi-Link模块的 wifi信息
	 */
	private XMgerHiLinkManager hiLinkManager;

	@Override
	protected void loadData(Intent intent) {
		networkBean = intent.getParcelableExtra("ROOM_PARCEL");
		// Defaults to true when the extra is absent, so a caller that omits it gets the new-room
		// path.
		isNewCreate = intent.getBooleanExtra("isNewCreate", true);
		state = ILIGHT_SUCCESS_CONFIG;
		// networkBean and state must be set before the task starts, because doInBackground and
		// onPostExecute both read them.
		this.startLoadingTask();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs only when both the router SSID and password are non-empty; otherwise nothing is
		// sent, state stays at success and onPostExecute takes the success path. When they are
		// set, the phone switches to the router even after networkConfig has recorded a failure.
		if (!TextUtils.isEmpty(networkBean.room.getRouteSSID()) && !TextUtils.isEmpty(networkBean.room.getRoutePwd())) {

			// 把硬件模块的配置信息给配置好
			networkConfig();

			// wifi切换广播,切换WIFI、移动连接
			XMgerWifiSwitchBroadcastReceiver wifiSwitch = new XMgerWifiSwitchBroadcastReceiver(this, XMgerNetworkManager.getNetworkManager(this));

			// 切换手机的连接
			wifiSwitch.switchToWifi(networkBean.room.getRouteSSID(), networkBean.room.getRoutePwd());
		}
		return null;
	}

	/**
	 * 连接硬件 更新 硬件模块的参数
	 * 
	 */
	private void networkConfig() {

		Log.d(TAG, "---------------networkConfig---------------");

		hiLinkManager = new XMgerHiLinkManager();

		// With no module IP there is nothing to connect to, and state becomes
		// ILIGHT_FAILED_CONNECT.
		if (!TextUtils.isEmpty(networkBean.room.getIp())) {

			if (hiLinkManager.createConnection(networkBean.room.getIp(), 80)) {
				Log.d(TAG, "---------------获取MAC地址---------------");
				String iLightMac = hiLinkManager.getMAC();
				// A null or blank MAC reply counts as a configuration failure and returns before
				// any configuration order is sent.
				iLightMac = iLightMac == null ? "" : iLightMac.trim();
				Log.d(TAG, "---------------成功获取MAC地址------" + iLightMac + "---------");
				if ("".equals(iLightMac)) {
					state = ILIGHT_FAILED_CONFIG;
					hiLinkManager.closeConnection();
					return;

				}

				// The MAC goes on the room first, so the parcel passed on or updated in
				// onPostExecute carries it.
				networkBean.room.setMac(iLightMac);
				hiLinkManager.closeConnection();

			}else {
				state = ILIGHT_FAILED_CONNECT;
			}

			// A second connection is opened for the configuration order even when the first
			// attempt failed; each connection serves a single exchange.
			if (hiLinkManager.createConnection(networkBean.room.getIp(), 80)) {
				hiLinkManager.sendAtOrder(this.getConfigParams());
				// With a null key list, getResponse stops after reading one reply line. It retries
				// up to three times on read errors, such as the 6-second socket timeout.
				hiLinkManager.getResponse(null, 3);
				Log.d(TAG, "---------------成功发送AT指令---------------");
				// 等待硬件重启
				try {
					// Blocks this background thread for 40 000 ms, and onPostExecute cannot run
					// until it returns.
					Thread.sleep(40 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 先挂断
				hiLinkManager.closeConnection();
				
			} else {
				state = ILIGHT_FAILED_CONNECT;
			}

		} else {
			state = ILIGHT_FAILED_CONNECT;

		}
	}

	/**
	 * 获取用于参数配置的AT指令参数字符串
	 * 
	 * @return
	 */
	public String getConfigParams() {

		// Builds an &-separated key=value string. Mode 0, router SSID S, capability C, password P,
		// module SSID M and module password Q give
		// ROperMode=0&RstaWIFI=S,C,P&RapWIFI=M,wpa2_aes,Q&Rdhcpd=0&RBrDhcpc=1&RCommit=1.
		StringBuffer strparam = new StringBuffer();

		// 1.ROperMode
		// 操作模式
		strparam.append("ROperMode=").append(networkBean.room.getiLightMode());

		// 2.RstaWIFI
		strparam.append("&RstaWIFI=").append(networkBean.room.getRouteSSID()).append(",").append(networkBean.room.getRouteCapability()).append(",").append(networkBean.room.getRoutePwd());

		// 3.RapWIFI
		strparam.append("&RapWIFI=").append(networkBean.room.getiLightSSID()).append(",").append("wpa2_aes").append(",").append(networkBean.room.getiLightPwd());

		// 4.Rdhcpd
		if (networkBean.room.getiLightMode() == 0) {
			// Only mode 0 gets Rdhcpd=0; every other mode gets 1.
			strparam.append("&Rdhcpd=0");
		} else {
			strparam.append("&Rdhcpd=1");
		}

		// 5.RBrdhcpc
		// Base Station dhcp client enable
		// 默认开启
		strparam.append("&RBrDhcpc=1");

		// 6.RCommit
		strparam.append("&RCommit=1");

		Log.d(TAG, strparam.toString());
		return strparam.toString();
	}

	@Override
	protected void onPostExecute(Void result) {
		// 配置成功的切换提示
		if (state < 0) {
			switch (state) {
			case ILIGHT_FAILED_CONFIG:
				Toast.makeText(this, R.string.alert_network_failed_config, Toast.LENGTH_SHORT).show();
				break;
			case WIFI_UNUSEABLE:
				Toast.makeText(this, String.format(getString(R.string.alert_network_failed_config_info), getString(R.string.alert_wifi_unuseable)), Toast.LENGTH_SHORT).show();
				break;
			case ILIGHT_IS_WORKING:
				Toast.makeText(this, String.format(getString(R.string.alert_network_failed_config_info), getString(R.string.alert_ilight_is_working)), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		} else {
			if (isNewCreate) {
				// 跳转到控制房间之grid
				Intent intent = new Intent(this, XMgerRoomManagerActivity.class);

				intent.putExtra("ROOM_PARCEL", networkBean);

				startActivity(intent);
			} else {
				// For an existing room, the Wi-Fi change is flagged in the database. A failed
				// update is only printed, and the handle is closed either way.
				DbUtils db = XMgerConstants.getDataBaseInstance(this);
				networkBean.room.setWifiChanged(true);
				try {
					db.update(networkBean.room);
				} catch (DbException e) {
					e.printStackTrace();
				}
				db.close();
			}
		}
		this.finish();
	}
}
