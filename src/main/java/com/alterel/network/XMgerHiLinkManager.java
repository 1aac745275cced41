/*
 * Talks to a Hi-Link module over a plain TCP socket by wrapping AT commands in a hand-built HTTP
 * POST and scanning reply lines for the requested keys. createConnection must run first, since it
 * sets the socket, streams, ip and isConnected. sendAtOrder and getResponse do nothing while
 * isConnected is false, and closeConnection clears it. Each query method pairs a send with a
 * getResponse keyed on the "at+" form of the same command.
 */
package com.alterel.network;

import android.util.Log;

import com.alterel.bean.XMgerRoom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class XMgerHiLinkManager {

	/**
	 * socket连接
	 */
	private Socket socket;

	/**
	 * socket输入
	 */
	private BufferedReader in;

	/**
	 * socket输出
	 */
	private OutputStream out;

	/**
	 * 发送AT指令的超时
	 */
	public static final int TIME_OUT = 3000 * 2;

	/**
	 * 是否已经连接
	 */
	private boolean isConnected;

	private String ip;

	/**
	 * 指令模板
	 */
	private static final String strAtOrder = new StringBuffer("POST /goform/ser2netconfigAT HTTP/1.1\r\n").append("Host: %s\r\n").append("Connection: keep-alive\r\n").append("Authorization: Basic YWRtaW46YWRtaW4=\r\n").append("Content-Length: %s\r\n\r\n").append("%s\r\n\r\n")
			.toString();

	/**
	 * 创建Tcp连接
	 * 
	 * @param ip
	 * @param port
	 */
	public boolean createConnection(String ip, int port) {
		boolean flag = false;
		try {
			// A null or empty ip returns false without touching any field, so earlier connection
			// state is left as it was.
			if (ip != null && !"".equals(ip)) {
				Log.d("XMgerHiLinkManager", "----------------create tcp ip: " + ip + "------------");
				socket = new Socket(ip, port);
				Log.d("XMgerHiLinkManager", "----------------create tcp ip: " + ip + "----success--------");
				socket.setSoTimeout(TIME_OUT);
				out = socket.getOutputStream();
				in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				flag = isConnected = true;
				this.ip = ip;
			}
		} catch (Exception e) {
			// Any failure, including the connect itself, leaves isConnected false, so later sends
			// and reads are skipped.
			isConnected = false;
			flag = false;
		}
		return flag;

	}

	/**
	 * 发送AT指令,默认的操作符是POST
	 * 
	 * @param params
	 *            AT指令的字符串，多个之间用&隔开
	 */
	public boolean sendAtOrder(String params) {
		boolean flag = false;
		if (isConnected) {
			try {

				// 包装参数
				String str = String.format(strAtOrder, ip, params.getBytes("UTF-8").length, params);

				// 发送AT指令
				out.write(str.getBytes("UTF-8"));
				out.flush();
				// True only means the bytes were written and flushed, not that the module accepted
				// them.
				flag = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 获取Hi-link的返回数据
	 * 
	 * @param regx
	 *            返回数据要解析的参数，如MAC等
	 * @return 以Map类型的数据返回解析的结果
	 */
	public Map<String, String> getResponse(String regx, int times) {

		// Keys split from regx must appear in the reply in the given order, because i advances
		// only when the current key matches. The value is the rest of the line after the key,
		// trimmed, so key "at+X=?" on line "at+X=?  v" gives "v". Reading stops at end of stream,
		// once every key is found, or at the first line when there are no keys. An IOException
		// uses one of the times attempts, while a finished pass sets times to 0.
		Map<String, String> map = new HashMap<String, String>();
		String[] strs = null;
		if (regx != null && !"".equals(regx)) {
			strs = regx.split(",");
		}
		String content;
		int i = 0;
		if (isConnected) {
			do {
				try {
					while ((content = in.readLine()) != null) {

						if (strs == null || i >= strs.length) {
							break;
						}
						if (content.indexOf(strs[i]) >= 0) {
							map.put(strs[i].trim(), content.substring(content.indexOf(strs[i]) + strs[i].length()).trim());
							i++;
						}
					}
					times = 0;
				} catch (IOException e) {
					e.printStackTrace();
					times--;
				}
			} while (times > 0);
		}

		return map;
	}

	/**
	 * 出厂设置
	 * 
	 * @return true 操作成功 false 操作失败
	 */
	public boolean factoryReset() {
		boolean flag = true;
		// 发送AT指令
		this.sendAtOrder("default=1&reboot=1");
		String reg = "at+reboot=1";
		// Success means a reply line containing "at+reboot=1" was found.
		if (this.getResponse(reg, 3).isEmpty())
			flag = false;
		else
			flag = true;

		return flag;
	}

	/**
	 * 模式切换
	 * 
	 * @param room
	 * @return 是否切换成功 true:成功 false:失败
	 */
	public boolean switchMode(XMgerRoom room) {
		String params = this.getAtOrderByRoom(room);
		return this.sendAtOrder(params);
	}

	public String getAtOrderByRoom(XMgerRoom room) {

		String iLightSSID = room.getiLightSSID();
		String routeSSID = room.getRouteSSID();
		String routePwd = room.getRoutePwd();
		String capability = room.getRouteCapability();
		int iLightMode = room.getiLightMode();
		String iLightPwd = room.getiLightPwd();
		StringBuffer buffer = new StringBuffer();

		// Only modes 0 and 3 build an order, and any other mode leaves the buffer empty. Mode 3
		// blanks the station Wi-Fi with ",," and sets a fixed LAN address and DHCP pool.
		switch (iLightMode) {
		case 0:
			buffer.append("ROperMode=").append(iLightMode).append("&Rdhcpd=0").append("&RstaWIFI=").append(routeSSID + "," + capability + "," + routePwd).append("&RapWIFI=").append(iLightSSID + "," + "wpa2_aes" + "," + iLightPwd)
					.append("&RBrDhcpc=1").append("&RCommit=1").toString();
			break;
		case 3:
			buffer.append("ROperMode=").append(iLightMode).append("&Rdhcpd=1").append("&RstaWIFI=").append(",,").append("&RapWIFI=").append(iLightSSID + "," + "wpa2_aes" + "," + iLightPwd).append("&RBrDhcpc=0")
					.append("&RLANIp=192.168.16.254,255.255.255.0").append("&Rdhcpd_ip=192.168.16.100,192.168.16.200,255.255.255.0,192.168.16.254").append("&RCommit=1").toString();
			break;

		}
		return buffer.toString();
	}

	/**
	 * 获取MAC地址
	 * 
	 * @return 当前的MAC地址
	 */
	public String getMAC() {
		String reg = "at+Get_MAC";
		this.sendAtOrder("Get_MAC=?");

		// Returns null when no reply line contains "at+Get_MAC=?", since the map then lacks that
		// key.
		return this.getResponse(reg + "=?", 6).get(reg + "=?");
	}

	/**
	 * 获取当前的Hi-Link的工作模式
	 * 
	 * @return 工作模式
	 */
	public String getHwROperMode() {
		String reg = "at+ROperMode";
		this.sendAtOrder("ROperMode=?");
		return this.getResponse(reg + "=?", 6).get(reg + "=?");
	}

	/**
	 * 获取Hi-Link的如下信息 MAC、RapWIFI、RstaWIFI、RBrCurIp、ROperMode
	 * 
	 * @return
	 */
	public Map<String, String> getHwInfo() {
		this.sendAtOrder("Get_MAC=?&RapWIFI=?&RstaWIFI=?&RBrCurIp=?&ROperMode=?");
		// The five keys must come back in this order to all be captured.
		Map<String, String> wifiConfigs = this.getResponse("at+Get_MAC=?,at+RapWIFI=?,at+RstaWIFI=?,at+RBrCurIp=?,at+ROperMode=?", 6);
		return wifiConfigs;
	}

	/**
	 * TCP结束
	 */
	public void closeConnection() {
		Log.d("XMgerHiLinkManager", "----------------close tcp------------");
		try {
			// isConnected is cleared first, so sends and reads are skipped afterwards even if a
			// close throws.
			isConnected = false;
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (socket != null && !socket.isClosed())
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
