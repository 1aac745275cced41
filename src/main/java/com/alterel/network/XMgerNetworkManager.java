/*
 * Wraps the platform WifiManager and ConnectivityManager to read the current connection (SSID, IP,
 * DHCP gateway and DNS), to scan and label security types, and to find or add saved network
 * configurations. getNetworkManager hands out one shared instance and refreshes it on each call,
 * while getNewNetworkManager makes a separate one. Connection values come from a cached WifiInfo
 * that only update() refreshes, so callers must call update() after switching networks before
 * reading SSID or IP.
 */
package com.alterel.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alterel.utils.XMgerNetworkUtil;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

@SuppressLint("DefaultLocale")
public class XMgerNetworkManager {
	private WifiManager mWifiManager = null;
	/**
	 * Snapshot of the connection; getBSSID, getSSID, IP and MAC reads use it until update()
	 * replaces it.
	 */
	private WifiInfo mWifiInfo = null;
	private Context mContext = null;
	private static XMgerNetworkManager mgr;

	// 单例模式
	private XMgerNetworkManager(Context mContext) {
		this.mContext = mContext;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/**
	 * Not synchronized; the context of the first call is kept in the singleton and later contexts
	 * are ignored, though each call refreshes the connection snapshot.
	 */
	public static XMgerNetworkManager getNetworkManager(Context mContext) {
		if (mgr == null) {
			mgr = new XMgerNetworkManager(mContext);
		}
		mgr.update();
		return mgr;
	}
	
	public static XMgerNetworkManager getNewNetworkManager(Context mContext) {
		return new XMgerNetworkManager(mContext);
	}

	/**
	 * 更新 wifi 信息
	 */
	public void update() {
		// A null result keeps the previous snapshot instead of clearing it.
		WifiInfo tempWifiInfo = mWifiManager.getConnectionInfo();
		if (tempWifiInfo != null) {
			mWifiInfo = tempWifiInfo;
		}
	}
	
	/**
	 * 获取WifiManager
	 * @return
	 */
	public WifiManager getWifiManager() {
		return mWifiManager;
	}

	/**
	 * 获取WiFi信息
	 * 
	 * @return
	 */
	public WifiInfo getWifiInfo() {
		return mWifiInfo;
	}

	/**
	 * 获取当前WiFi的BSSID
	 * @return
	 */
	public String getBaseSSID() {
		return mWifiInfo.getBSSID();
	}
	
	/**
	 * 获取当前WiFi名称
	 * @return
	 */
	public String getCurrentSSID() {
		// Quotes are removed so the value compares equal to plain names such as Home rather than
		// "Home" in quotes.
		return XMgerNetworkUtil.removeSSIDQuotes(mWifiInfo.getSSID());
	}
	
	/**
	 * 局域网广播全网段，可以实现与局域网内部所有的主机通信
	 * 
	 * @return
	 * @throws SocketException
	 */
	@SuppressLint("NewApi")
	public static String getBroadcast() throws SocketException {
		/* 获取本机ip和子网掩码 */
		System.setProperty("java.net.preferIPv4Stack", "true");
		for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements();) {
			NetworkInterface ni = niEnum.nextElement();
			if (!ni.isLoopback()) {
				for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
					if (interfaceAddress.getBroadcast() != null) {
						return interfaceAddress.getBroadcast().toString().substring(1);
					}
				}
			}
		}
		return null;
	}

	/**
	 * 检测WiFi是否连接
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}

	/**
	 * 判断当前网络状态，可能为2G，3G或者WIFI
	 * 
	 * @return 是否已经链接
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return null != info && info.isConnected();
		
	}

	/**
	 * 获取当前连接IP
	 * @return
	 */
	public String getCurrentIpAddressConnected() {
		return XMgerNetworkUtil.intToIp(mWifiInfo.getIpAddress());
	}
	
	/**
	 * 获取网关地址
	 * @return
	 */
	public String getGatewayIpAddress() {
		// DHCP info is fetched fresh on every call rather than from the cached snapshot.
		return XMgerNetworkUtil.intToIp(mWifiManager.getDhcpInfo().gateway);
	}
	
	/**
	 * 获取DNS1地址
	 * @return
	 */
	public String getDNS1IpAddress() {
		return XMgerNetworkUtil.intToIp(mWifiManager.getDhcpInfo().dns1);
	}
	
	/**
	 * 获取DNS2地址
	 * @return
	 */
	public String getDNS2IpAddress() {
		return XMgerNetworkUtil.intToIp(mWifiManager.getDhcpInfo().dns2);
	}
	
	/**
	 * 获取当前获取的安全机制
	 * @param ssid
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public String getCapabilityBySSID(String ssid) {
		// Matches by substring, so "Home" also matches "Home_5G"; the first match wins, and ""
		// comes back when none matches, which formatCapability turns into "None".
		for (ScanResult result : mWifiManager.getScanResults()) {
			if (result.SSID.indexOf(ssid) >= 0) {
				return result.capabilities.toUpperCase();
			}
		}
		return "";
	}
	
	/**
	 * 检测当前网络是否可用
	 * @param ssid 路由器SSID
	 * @return 是否连接
	 */
	public boolean isSignalEnable(String ssid) {
		List<ScanResult> results = mWifiManager.getScanResults();
		boolean isConnect = false;
		ScanResult result;
		for (int i = 0; i < results.size(); i++) {
			result = results.get(i);
			if (result.SSID.equals(ssid)) {
				// Only a network with this exact SSID and a scaled level above zero counts as
				// present.
				if (XMgerNetworkUtil.calculateSignalLevel(result.level, 100) > 0) { // 当其信号强度大于0是，当前连接状态
					isConnect =  true;
					break;
				}
			}
		}
		return isConnect;
	}
	
	/**
	 * 获取当前WiFi的所有信息
	 * @return {@link ScanResult}
	 */
	public List<ScanResult> getScanResults() {
		// startScan only requests a scan; the list returned is whatever results are already
		// available, possibly from an earlier scan.
		mWifiManager.startScan();
		return mWifiManager.getScanResults();
	}
	
	/**
	 * 获取环境中所有WiFi的信息
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public List<String> getSSIDScanResults() {
		List<String> infos = new ArrayList<String>();
		List<ScanResult> wifiList = mWifiManager.getScanResults();
		for (ScanResult result : wifiList) {
			// Networks reporting an empty SSID are skipped; each entry is "name,label", e.g.
			// "Home,wpa2_aes".
			if (!("".equals(result.SSID))) { // 过滤掉SSID为空的WiFi
				infos.add(result.SSID + "," + formatCapability(result.capabilities.toUpperCase()));
			}
		}
		return infos;
	}
	
	/**
	 * 将获取到的安全机制格式化
	 * @param capability 传进来的安全机制
	 * @return
	 */
	public String formatCapability(String capability) {
		// Order matters: the WPA-only labels apply only when no WPA2-PSK tag is present, so
		// "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" yields wpa2_aes; matching is case-sensitive on uppercase
		// tags, and unknown types such as WPA2-EAP give "None".
		String capa = "None";
		if ((capability.indexOf("[WPA-PSK-CCMP") != -1 || capability.indexOf("[WPA-PSK-TKIP+CCMP]") != -1) && capability.indexOf("[WPA2-PSK-") == -1) {
			capa = "wpa_aes";
		} else if (capability.indexOf("[WPA-PSK-TKIP") != -1 && capability.indexOf("[WPA2-PSK-") == -1) {
			capa = "wpa_tkp";
		} else if (capability.indexOf("[WPA2-PSK-CCMP]") != -1 || capability.indexOf("[WPA2-PSK-CCMP+TKIP]") != -1 || capability.indexOf("[WPA2-PSK-TKIP+CCMP]") != -1) {
			capa = "wpa2_aes";
		}  else if (capability.indexOf("[WPA2-PSK-TKIP]") != -1) {
			capa = "wpa2_tkip";
		} else if (capability.indexOf("[WEP]") != -1) {
			capa = "wep";
		}
		return capa;
	}
	
	/**
	 * 删除指定的WiFi配置
	 * @param ssid
	 * @return
	 */
	public boolean removeWifi(String ssid, String password) {
		// If no saved configuration exists, the two-argument lookup first adds one, waiting six
		// seconds, and that new entry is then removed.
		int netId = getWifiConfigurationId(ssid, password);
		return (-1 != netId)? mWifiManager.removeNetwork(netId) : false;
	}

	/**
	 * 获取WifiConfiguration ID
	 * 
	 * @return
	 */
	public int getWifiConfigurationId(String ssid) {
		// getConfiguredNetworks may return null, which leaves the result at -1; otherwise the
		// first saved entry whose unquoted SSID equals ssid wins.
		List<WifiConfiguration> wifiConfigs = mWifiManager.getConfiguredNetworks();
		int networkId = -1;
		if (wifiConfigs != null) {
			for (int i = 0; i < wifiConfigs.size(); i++) {
				WifiConfiguration wifiConfig = wifiConfigs.get(i);
				if (XMgerNetworkUtil.removeSSIDQuotes(wifiConfig.SSID).equals(ssid)) {
					networkId = wifiConfig.networkId;
					break;
				}
			}
		}
		return networkId;
	}

	public int getWifiConfigurationId(String ssid, String password) {
		// An existing entry is reused whatever its password; only when none exists is a WPA-PSK
		// entry with quoted SSID and key added, and the six-second sleep blocks the calling
		// thread; addNetwork returns -1 on failure.
		int networkId = getWifiConfigurationId(ssid);
		if (-1 == networkId) {
			WifiConfiguration wifiConfig = new WifiConfiguration();
			wifiConfig.SSID = "\"" + ssid + "\"";
			wifiConfig.preSharedKey = "\"" + password + "\"";
			wifiConfig.hiddenSSID = true;
			wifiConfig.status = WifiConfiguration.Status.ENABLED;
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			networkId = mWifiManager.addNetwork(wifiConfig);
			try {
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return networkId;
	}

	/**
	 * 获取设备信息
	 * @param context
	 */
	public String getDeviceInfo(Context context) {
		// The device id falls back to the Wi-Fi MAC and then to ANDROID_ID; any exception leaves
		// the result as "".
		String info = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String devId = tm.getDeviceId();
			String mac = mWifiInfo.getMacAddress();
			if (TextUtils.isEmpty(devId)) {
				devId = mac;
			}
			if (TextUtils.isEmpty(devId)) {
				devId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			
			info = "{";
			info += "mac: " + mac;
			info += ", device_id" + devId;
			info += "}";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/** 释放连接管理类 */
	public void release() {
		// Only the static reference is cleared, so the next getNetworkManager call builds a new
		// instance while existing holders keep the old one.
		if (null != mgr) {
			mgr = null;
		}
	}
}
