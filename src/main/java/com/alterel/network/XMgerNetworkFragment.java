/*
 * Base fragment that holds router and iLight network settings as protected string fields for
 * subclasses to fill. loadDatas creates networkMgr, which every scan method below needs, so it
 * must run first. checkExistIlight scans for a matching iLight, picks its old SSID and password
 * from the scan and the stored rooms, and records the result in existILight. networkConfig goes on
 * only when that flag is set, and passes every field to XMgerHiLinkConfigActivity as named extras.
 */
package com.alterel.network;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.renlerix.app.R;
import com.alterel.bean.XMgerRoom;
import com.alterel.constans.XMgerConstants;
import com.alterel.fragment.XMgerFragment;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络相关操作<br>
 * 保存路由器和iLight的SSID、密码、能力、网关地址等<br>
 * 提供：<br>
 * 	scanWifiList 扫描WiFi SSID列表<br>
 * 	scanIlightDevices 扫描iLight设备列表<br>
 * 	checkExistIlight 检测iLight设备是否存在<br>
 * 	networkConfig 网络配置<br>
 *
 */
public class XMgerNetworkFragment extends XMgerFragment {
	/** 网络管理 */
	protected XMgerNetworkManager networkMgr;
	
	/** 路由器SSID */
	protected String routeSSID = "";
	
	/** 路由器密码 */
	protected String routePwd = "";
	
	/** 路由器SSID能力 */
	protected String routeCapability = "";
	
	/** 路由器网关IP */
	protected String routeGatewayIp = "";
	
	/** 路由器DNS */
	protected String routeDNS1 = "";
	
	/** 路由器DNS */
	protected String routeDNS2 = "";
	
	/** iLight配网SSID */
	protected String ilightWifiSSID = "";
	
	/** iLight配网密码 */
	protected String ilightWifiPwd = "";
	
	/** iLight旧SSID */
	protected String ilightOldSSID = "";
	
	/** iLight旧密码 */
	protected String ilightOldPwd = "";
	
	/** iLight能力 */
	protected String ilightCapability = "";
	
	/** iLight网关地址 */
	protected String ilightGatewayIp = "";
	
	/** iLight本地IP */
	protected String ilightLocalIp = "";
	
	/** 是否存在iLight */
	protected boolean existILight;
	
	/** 扫描后WiFi列表 */
	protected List<ScanResult> ssidList;
	
	@Override
	protected void loadDatas(Bundle savedInstanceState) {
		networkMgr = XMgerNetworkManager.getNetworkManager(getActivity());
		// Refreshed once here so the first scan or connection query sees current state.
		networkMgr.update();
	}
	
	@Override
	protected void initComponentData(Bundle savedInstanceState) {
		// With a room name, the stored room supplies the router and old iLight settings, and the
		// iLight capability is set to the fixed string "wpawpa2_aes". Without one, the old SSID
		// becomes the literal "XYY_" with the default iLight password.
		String roomName = savedInstanceState.getString("roomName");
		
		if (!TextUtils.isEmpty(roomName)) {
			try {
				DbUtils db = XMgerConstants.getDataBaseInstance(getActivity());
				XMgerRoom room = db.findFirst(Selector.from(XMgerRoom.class).where("roomName", "=", roomName));
				
				routeSSID = room.getRouteSSID();
				routePwd = room.getRoutePwd();
				ilightOldSSID = room.getiLightSSID();
				ilightOldPwd = room.getiLightPwd();
				ilightLocalIp = room.getIp();
				ilightCapability = "wpawpa2_aes";
				
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		} else {
			ilightOldSSID = "XYY_";
			ilightOldPwd = XMgerConstants.ILIGHT_WIFI_PASSWORD;
		}
	}	
	
	/**
	 * 扫描WiFi列表
	 * @param preffix SSID需包含的字符串，为空时不过滤
	 */
	protected List<Map<String, Object>> scanWifiList(String preffix) {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		
		//扫描后WiFi列表
		ssidList = networkMgr.getScanResults();
		for (int i = 0; i < ssidList.size(); i++) {
			ScanResult result = ssidList.get(i);
			if (TextUtils.isEmpty(result.SSID)) {
				continue;
			}
			if (!TextUtils.isEmpty(preffix) 
					&& result.SSID.indexOf(preffix) < 0)
				continue;
			
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("ssid", result.SSID);
			item.put("capabilities", result.capabilities);
			dataList.add(item);
		}
		
		return dataList;
	}
	
	/**
	 * 扫描iLight设备<br>
	 * @return 返回iLight设备列表
	 */
	protected List<Map<String, Object>> scanIlightDevices() {
		// Unlike the activity version, this applies no database filter, and the prefix is matched
		// anywhere in the SSID.
		List<Map<String, Object>> devList = scanWifiList(XMgerConstants.ILIGHT_WIFI_PREFFIX);
		
		return devList;
	}
	
	/**
	 * 检测iLight设备是否存在
	 * @param ssid 要查找的SSID
	 */
	protected boolean checkExistIlight(String ssid) {
		// First pass: the first scanned SSID that contains ssid becomes ilightOldSSID. Its
		// password comes from a stored room with that SSID, or the default password when none
		// exists. Second pass, only when nothing matched: any scanned SSID with a stored room
		// counts and supplies the password, but ilightOldSSID is left as it was.
		existILight = false;
		
		// 基于已扫描的WiFi列表中查找
		ssidList = networkMgr.getScanResults();
		for (int i = 0; i < ssidList.size(); i++) {
			ScanResult result = ssidList.get(i);
			// An empty ssid matches the first entry, because indexOf("") returns 0.
			if (result.SSID.indexOf(ssid) >= 0) {
				ilightOldSSID = result.SSID;
				existILight = true;
				break;
			}
		}
		
		if (!existILight) {
			// 基于已配置的记录中查找当前可用的iLight设备
			for (int i = 0; i < ssidList.size(); i++) {
				ScanResult result = ssidList.get(i);
				XMgerRoom room;
				try {
					DbUtils db = XMgerConstants.getDataBaseInstance(getActivity());
					room = db.findFirst(
							Selector.from(XMgerRoom.class)
							.where("iLightSSID", "=", result.SSID));
					db.close();
					
					if (room != null) {
						existILight = true;
						ilightOldPwd = room.getiLightPwd();
						break;
					}
					
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			
		} else {
			try {
				DbUtils db = XMgerConstants.getDataBaseInstance(getActivity());
				XMgerRoom room = db.findFirst(
						Selector.from(XMgerRoom.class)
						.where("iLightSSID", "=", ilightOldSSID));
				db.close();
				
				if (room != null) {
					ilightOldPwd = room.getiLightPwd();
				} else {
					// 默认新设备密码
					ilightOldPwd = XMgerConstants.ILIGHT_WIFI_PASSWORD;
				}
					
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		if (existILight) {
			xContext.toastShow(String.format(
					getString(R.string.alert_ilight_find_ilight), 
					ilightOldSSID));
			
		} else {
			xContext.toastShow(R.string.alert_ilight_not_exist);
		}
		
		return existILight;
	}

	/**
	 * 网络配置
	 * @param networkMode 配网模式，为0时需已连接WiFi
	 */
	protected void networkConfig(int networkMode) {
		// Proceeds only after checkExistIlight has set existILight. Mode 0 also requires a Wi-Fi
		// connection. The result comes back with request code 0.
		if (existILight) {
			if (networkMode == 0) {
				if (!networkMgr.isWifiConnected()) {
					xContext.toastShow(R.string.alert_no_usable_network);
					return;
				}
			}
			
			Intent intent = new Intent(getActivity(), XMgerHiLinkConfigActivity.class);
			intent.putExtra("routeSSID", routeSSID);
			intent.putExtra("routePwd", routePwd);
			intent.putExtra("routeCapability", routeCapability);
			intent.putExtra("ilightSSID", ilightWifiSSID);
			intent.putExtra("ilightPwd", ilightWifiPwd);
			intent.putExtra("ilightOldSSID", ilightOldSSID);
			intent.putExtra("ilightOldPwd", ilightOldPwd);
			intent.putExtra("ilightCapability", ilightCapability);
			intent.putExtra("ilightLocalIp", ilightLocalIp);
			intent.putExtra("ilightMode", networkMode);
			
			startActivityForResult(intent, 0);
			
		} else {
			xContext.toastShow(R.string.alert_ilight_not_exist);
		}
	}
}
