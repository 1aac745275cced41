/*
 * Drives a blocking Wi-Fi switch. switchToWifi enables a configured network, registers this
 * receiver for network-state broadcasts and parks the caller on a shared lock. The caller wakes
 * when onReceive sees the target SSID connected, when a 40-second timer fires, or when cancel is
 * called. Each of these three wakers unregisters the receiver, clears registered and calls
 * notifyAll on the same lock, and the flag it leaves becomes the return value.
 * switchToWifi(String, String) records the previous network so restoreWifi can switch back the
 * same way. The receiver is registered without a handler, so its callbacks arrive on the main
 * thread, and a caller blocked there is woken only by the timer or cancel.
 */
package com.alterel.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.alterel.utils.XMgerNetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * WIFI状态切换广播监听（异步逻辑封装）
 */
public class XMgerWifiSwitchBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "XMgerWifiSwitch";

	private Context context;

	private IntentFilter intentFilter;

	private XMgerNetworkManager networkManager;

	/**
	 * switchToSSID is the name matched against connected-network broadcasts; oldWifiSSID is the
	 * name to go back to in restoreWifi.
	 */
	private String switchToSSID, oldWifiSSID;

	private Timer timer;

	/**
	 * -1 means nothing to restore; it is set from the current connection in switchToWifi(String,
	 * String) and reset after restoreWifi.
	 */
	private int oldNetworkId;

	/**
	 * Result of the last switch: true only when onReceive matched the target SSID before the timer
	 * or cancel woke the waiter.
	 */
	private boolean flag;

	/** 是否已注册广播 */
	private boolean registered;

	/**
	 * Guards the registration state and is the monitor the switching caller waits on.
	 */
	private Object lock;

	public XMgerWifiSwitchBroadcastReceiver(Context context, XMgerNetworkManager networkManager)
	{
		// Starts with an empty target, so setSwitchToSSID or the two-argument switchToWifi has to
		// supply the real name before a switch.
		this(context, networkManager, "");
		Log.d(TAG, "-------------XMgerWifiSwitchBroadcastReceiver(this)------------------");
	}

	/**
	 * 构造函数
	 */
	public XMgerWifiSwitchBroadcastReceiver(Context context, XMgerNetworkManager networkManager, String switchToSSID)
	{
		super();
		Log.d(TAG, "-------------XMgerWifiSwitchBroadcastReceiver(init)------------------");
		this.context = context;
		this.networkManager = networkManager;
		this.intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		this.switchToSSID = switchToSSID;
		// No previous network is recorded yet, so restoreWifi does nothing until the two-argument
		// switchToWifi runs.
		this.oldNetworkId = -1;
		this.lock = new Object();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "----------------onReceive-----------------");
		String action = intent.getAction();
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
		{
			Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			Log.d(TAG, "NETWORK_STATE_CHANGED_ACTION:  " + parcelable.toString());
			if (parcelable != null)
			{
				NetworkInfo networkInfo = (NetworkInfo) parcelable;
				State state = networkInfo.getState();
				String ssid = networkInfo.getExtraInfo();
				// The SSID may arrive quoted, so quotes are stripped before it is compared with
				// the plain target name.
				ssid = XMgerNetworkUtil.removeSSIDQuotes(ssid);

				if (state == State.CONNECTED)
				{
					// When the network info carries no name, the WifiInfo extra of the same
					// broadcast is used instead.
					if (ssid == null)
					{
						Parcelable wifiInfoExtra = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
						if (wifiInfoExtra != null)
						{
							WifiInfo wifiInfo = (WifiInfo) wifiInfoExtra;
							Log.d(TAG, "current wifi state: " + wifiInfo.toString());
							ssid = wifiInfo.getSSID();
							ssid = XMgerNetworkUtil.removeSSIDQuotes(ssid);
						}
					}

					// Calling equals on switchToSSID keeps a null ssid from throwing, and only the
					// exact target network counts as success.
					if (switchToSSID.equals(ssid))
					{
						Log.d(TAG, "current network state: " + networkInfo.toString());
						Log.d(TAG, "switch to ssid: " + switchToSSID);
						Log.d(TAG, "current ssid: " + ssid);
						// Unregistering and setting flag under the lock means the waiter in
						// switchToWifi sees true as soon as it wakes. Cancelling the timer stops
						// the timeout from unregistering a second time.
						synchronized (lock)
						{
							context.unregisterReceiver(this);
							registered = false;
							networkManager.update();
							this.flag = true;
							if (timer != null)
								timer.cancel();
							lock.notifyAll();
						}
					}
				}
			}
		}
	}

	public void setSwitchToSSID(String switchToSSID)
	{
		Log.d(TAG, "setSwitchToSSID: " + switchToSSID);
		this.switchToSSID = switchToSSID;
	}

	/**
	 * 切换WIFI（根据网络链接编号）
	 * 
	 * @param networkId
	 *            网络链接编号
	 * @return 是否切换成功
	 */
	public boolean switchToWifi(int networkId)
	{
		// flag is cleared up front, so a negative id returns false without registering or waiting.
		flag = false;
		if (networkId >= 0)
		{
			synchronized (lock)
			{
				// The network is enabled before the receiver is registered, and the caller still
				// holds the lock, so onReceive cannot finish its update until wait() releases the
				// lock.
				networkManager.getWifiManager().enableNetwork(networkId, true);
				context.registerReceiver(this, intentFilter);
				registered = true;
				timer = new Timer();
				// Timeout after 40000 ms: unregisters the receiver, wakes the waiter and leaves
				// flag false.
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						Log.d(TAG, "--------------time out--------------");
						synchronized (lock)
						{
							context.unregisterReceiver(XMgerWifiSwitchBroadcastReceiver.this);
							registered = false;
							lock.notifyAll();
						}
						XMgerWifiSwitchBroadcastReceiver.this.flag = false;
						timer.cancel();
					}
				}, 40000);
				try
				{
					// wait() releases the lock so onReceive, the timer task or cancel can take it.
					// An interrupt just falls through and returns whatever flag holds.
					lock.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * 切换WIFI（根据SSID和PWD）
	 * 
	 * @param ssid
	 *            目标SSID
	 * @param pwd
	 *            WIFI密码
	 * @return 是否切换成功
	 */
	public boolean switchToWifi(String ssid, String pwd)
	{
		// Records the network in use before switching so restoreWifi can return to it.
		oldNetworkId = networkManager.getWifiInfo().getNetworkId();
		oldWifiSSID = networkManager.getCurrentSSID();
		switchToSSID = ssid;
		// The configuration id from the manager is passed straight on; a negative id ends the
		// switch at once with false.
		switchToWifi(networkManager.getWifiConfigurationId(ssid, pwd));
		return flag;
	}

	/**
	 * 还原WIFI（根据原有网络链接编号与SSID）
	 */
	public void restoreWifi()
	{
		if (oldNetworkId >= 0)
		{
			// The old SSID becomes the target so onReceive recognises the restored connection. The
			// record is then cleared, so a second call does nothing.
			switchToSSID = oldWifiSSID;
			switchToWifi(oldNetworkId);
			oldNetworkId = -1;
			oldWifiSSID = "";
		}
	}

	/**
	 * Wakes a blocked switchToWifi with flag false. It unregisters only while still registered, so
	 * a receiver already removed by onReceive or the timer is not unregistered again.
	 */
	public void cancel()
	{
		if (timer != null)
			timer.cancel();
		synchronized (lock)
		{
			if (registered)
				context.unregisterReceiver(this);
			registered = false;
			this.flag = false;
			lock.notifyAll();
		}
	}
}
