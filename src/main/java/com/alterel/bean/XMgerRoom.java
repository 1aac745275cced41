/*
 * Mutable holder for one room's icon, device address, router and light Wi‑Fi credentials,
 * connection mode and port, read and written only through plain accessors. A new instance starts
 * with wifiChanged true and user_right 1, and every other field keeps its Java default (0 or null)
 * until set. XMgerRoomParcel copies most of these fields across an Android Parcel. toString is the
 * only method with logic and builds a one-line dump of the fields for logging.
 */
package com.alterel.bean;

public class XMgerRoom {

	/**
	 * 图标资源ID
	 */
	private int iconResId;
	/**
	 * 房间ID
	 */
	private int id;

	/**
	 * 房间图标地址
	 */
	private String iconUri;

	/**
	 * 设备ip
	 */
	private String ip;

	/**
	 * 设备mac
	 */
	private String mac;

	/**
	 * 操作类型
	 */
	private int operType;

	/**
	 * 路由器的ssid
	 */
	private String routeSSID;

	/**
	 * 路由器密码
	 */
	private String routePwd;

	/**
	 * 灯ssid
	 */
	private String iLightSSID;

	/**
	 * 灯密码
	 */
	private String iLightPwd;

	/**
	 * 房间名称
	 */
	private String roomName;

	/**
	 * 连接模式
	 */
	private int iLightMode;

	/**
	 * Stored as a String, unlike iconResId, which is an int; toString omits it, and
	 * XMgerRoomParcel does not write it, so a room rebuilt from a parcel has it null.
	 */
	private String routeResId;
	/**
	 * 路由器能力
	 */
	private String routeCapability;

	/**
	 * 端口
	 */
	private int port;
	/**
	 * Wifi配置改变
	 */
	private boolean wifiChanged = true;

	/**
	 * Starts at 1 for every new instance; because XMgerRoomParcel does not write it, a room
	 * rebuilt from a parcel also reads 1 whatever the sender held.
	 */
	private int user_right = 1;

	public int getUser_right() {
		return user_right;
	}

	public void setUser_right(int user_right) {
		this.user_right = user_right;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getRouteSSID() {
		return routeSSID;
	}

	public void setRouteSSID(String routeSSID) {
		this.routeSSID = routeSSID;
	}

	public String getRoutePwd() {
		return routePwd;
	}

	public String getRouteResId() {
		return routeResId;
	}

	public void setRouteResId(String routeResId) {
		this.routeResId = routeResId;
	}

	public void setRoutePwd(String routePwd) {
		this.routePwd = routePwd;
	}

	public String getiLightSSID() {
		return iLightSSID;
	}

	public void setiLightSSID(String iLightSSID) {
		this.iLightSSID = iLightSSID;
	}

	public String getiLightPwd() {
		return iLightPwd;
	}

	public void setiLightPwd(String iLightPwd) {
		this.iLightPwd = iLightPwd;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public int getiLightMode() {
		return iLightMode;
	}

	public void setiLightMode(int iLightMode) {
		this.iLightMode = iLightMode;
	}

	public String getRouteCapability() {
		return routeCapability;
	}

	public void setRouteCapability(String routeCapability) {
		this.routeCapability = routeCapability;
	}

	/**
	 * Lists every field except routeResId and user_right, each as "name:value" followed by a
	 * space; a fresh room prints "[id:0 roomName:null iconResId:0 routeCapability:null ... port:0
	 * operType:0 wifiChanged:true]".
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append("id:" + id + " ");
		buffer.append("roomName:" + roomName + " ");
		buffer.append("iconResId:" + iconResId + " ");
		buffer.append("routeCapability:" + routeCapability + " ");
		buffer.append("iconUri:" + iconUri + " ");
		buffer.append("ip:" + ip + " ");
		buffer.append("mac:" + mac + " ");
		buffer.append("routeSSID:" + routeSSID + " ");
		buffer.append("routePwd:" + routePwd + " ");
		buffer.append("iLightSSID:" + iLightSSID + " ");
		buffer.append("iLightPwd:" + iLightPwd + " ");
		buffer.append("iLightMode:" + iLightMode + " ");
		buffer.append("port:" + port + " ");
		// No trailing space here because the next append supplies its own leading space before
		// wifiChanged.
		buffer.append("operType:" + operType);
		buffer.append(" wifiChanged:" + wifiChanged);
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Reports true for a new room until setWifiChanged(false) is called; across a parcel it
	 * travels as a single byte, 1 or 0.
	 */
	public boolean isWifiChanged() {
		return wifiChanged;
	}

	public void setWifiChanged(boolean wifiChanged) {
		this.wifiChanged = wifiChanged;
	}
}
