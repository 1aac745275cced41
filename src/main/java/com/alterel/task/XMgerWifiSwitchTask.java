/*
 * Joins a given Wi-Fi network in the background behind a progress dialog whose title and message
 * the worker can change through updateDialogMessage. doInBackground takes an SSID and an optional
 * password and skips connecting when already on that SSID. The listener's afterBackgroundAction
 * then runs on the worker thread and may replace the result. onPostExecute shows a toast naming
 * the SSID and calls the success or failure callback.
 */
package com.alterel.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.network.XMgerNetworkManager;
import com.alterel.network.XMgerWifiSwitchBroadcastReceiver;

public class XMgerWifiSwitchTask extends XMgerAsyncTask<String, String, Boolean> {

	private static final String TAG = "XMgerWifiSwitchTask";

	private String ssid;
	
	private String password;

	private XMgerNetworkManager networkMgr;

	private XMgerWifiSwitchBroadcastReceiver wifiSwitch;

	private XMgerWifiSwitchListener listener;

	public XMgerWifiSwitchTask(Context context) {
		this(context, context.getString(R.string.network_is_switching_iLight_title),
				String.format(context.getString(R.string.alert_network_switching)));
	}

	protected XMgerWifiSwitchTask(Context context, String title, String message){
		super(context, title, message);
		networkMgr = XMgerNetworkManager.getNetworkManager(context);
		wifiSwitch = new XMgerWifiSwitchBroadcastReceiver(context, networkMgr);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// values[0] is the title and values[1] the message, the order updateDialogMessage passes
		// them in.
		this.setTitle(values[0]);
		this.setMessage(values[1]);
	}

	@Override
	protected Boolean doInBackground(String... args) {
		boolean flag = true;
		Log.d( TAG, "------------WiFi切换--------------");
		ssid = args[0];
		// Only exactly two arguments set a password; one argument, or three, leaves it empty.
		if (args.length == 2) {
			password = args[1];
		} else {
			password = "";
		}
		Log.d(TAG, "------------开始切换--------------" + ssid);
		//如果当前路由器已经链接，就不执行连接动作
		if(!networkMgr.getCurrentSSID().equals(ssid)){
			flag = wifiSwitch.switchToWifi(ssid, password);
			// 等待1秒后，刷新NetworkInfo使wifiswitch工作
			if(flag){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				networkMgr.update();
			}
		}
		// The listener's return value replaces flag, so it can turn a connected result into a
		// failure or the reverse before onPostExecute sees it.
		if (listener != null)
			flag = listener.afterBackgroundAction(this, flag);
		return flag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			Toast.makeText(
					context,
					String.format(
							context.getString(R.string.alert_network_chooice),
							ssid), Toast.LENGTH_SHORT).show();
			if (listener != null)
				listener.successSwitch(ssid, password);
		} else {
			Toast.makeText(
					context,
					String.format(
							context.getString(R.string.alert_network_chooice_unusable),
							ssid), Toast.LENGTH_SHORT).show();
			if (listener != null)
				listener.failedSwitch(ssid, password);
		}
	}

	/**
	 * publishProgress hands both strings to onProgressUpdate on the UI thread, title first.
	 */
	public void updateDialogMessage(String title, String message) {
		publishProgress(title, message);
	}

	public void setOnWifiSwitchListener(XMgerWifiSwitchListener listener) {
		this.listener = listener;
	}

	public interface XMgerWifiSwitchListener {

		public void successSwitch(String ssid, String password);

		public void failedSwitch(String ssid, String password);

		public boolean afterBackgroundAction(XMgerWifiSwitchTask task,
				boolean result);

	}

}
