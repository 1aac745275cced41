/*
 * Finds Hi-Link modules on the local network by broadcasting a short UDP probe to port 988 and
 * treating each datagram that answers as a module at the sender's address. Each wait for a
 * datagram lasts up to 3 seconds, and the first wait that times out ends the search. For each
 * responder it queries the module over TCP port 80 through XMgerHiLinkManager. createConnection
 * must run first to build the probe packet and socket, and close releases them.
 */
package com.alterel.network;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XMgerHiLinkScan {

	/**
	 * DEBUG TAG
	 */
	private static final String TAG = "XMgerHiLinkScan";
	/**
	 * DatagramsSocket 发送数据包
	 */
	private DatagramPacket atPacket;
	/**
	 * socket监听
	 */
	private DatagramSocket socket;
	/**
	 * 发送的广播IP
	 */
	private static final String IP = System.getProperty("ilight.hub.ip", "255.255.255.255");

	/**
	 * 发送的端口
	 */
	private static final int PORT = 988;
	/**
	 * 发送AT指令的报文
	 */
	private static final byte[] HLK = "HLK".getBytes();

	/**
	 * 创建UDP连接
	 * 
	 * @return
	 */
	public boolean createConnection() {
		boolean flag = false;
		try {
			atPacket = new DatagramPacket(HLK, HLK.length, InetAddress.getByName(IP), PORT);
			socket = new DatagramSocket();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * @param mac
	 *            通过一个MAC地址获取到 当然对应设备的IP
	 * @return
	 */
	public String getHwIp(String mac) {

		Log.d(TAG, "-----------------------" + "getHwIp" + "-------------------");

		String hwIp = "";
		boolean connectionflag = false;

		try {
			XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
			// 广播发送
			socket.send(atPacket);
			DatagramPacket recvPacket;

			// 设定连接时间
			while ((recvPacket = this.receivePacket(3000)) != null) {

				// hwIp is overwritten for every responder, so after a loop with no match it holds
				// the last sender's address; connectionflag decides what is returned.
				hwIp = recvPacket.getAddress().getHostAddress();
				Log.d(TAG, "hwIp:  " + hwIp);
				// 传递IP过去进行socket连接
				if (hiLinkManager.createConnection(hwIp, 80)) {
					String tmpMac = hiLinkManager.getMAC();
					Log.d(TAG, "tmpMac: " + tmpMac);
					// Requires an exact, case-sensitive match with the module's reported MAC. The
					// first match stops the search.
					if (tmpMac != null && tmpMac.equals(mac)) {
						// 跳出连接
						connectionflag = true;
						hiLinkManager.closeConnection();
						break;
					}
					// 关闭后 在开启下一个TCP监听
					hiLinkManager.closeConnection();
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (connectionflag)
			return hwIp;
		else
			return "";

	}

	/**
	 * 发现网络设备，获取设备网络设备
	 * 
	 * @return 返回网络ip地址和mac地址
	 */
	public List<Map<String, String>> getHwInfo() {

		// Holds one map per responder that accepted a TCP connection; responders that refused are
		// left out, and a failed probe send returns an empty list.
		List<Map<String, String>> hwList = new ArrayList<Map<String, String>>();

		try {
			socket.send(atPacket);
			DatagramPacket recvPacket;
			XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
			// 设定连接时间
			while ((recvPacket = this.receivePacket(3000)) != null) {

				// 所有的设备mac 和 ip
				String hwIp = recvPacket.getAddress().getHostAddress();
				Log.d(TAG, "hwIp: " + hwIp);
				if (hiLinkManager.createConnection(hwIp, 80)) {
					Map<String, String> wifiConfigs = hiLinkManager.getHwInfo();
					Log.d(TAG, "wifiConfigs:" + wifiConfigs.toString());
					hwList.add(wifiConfigs);
					// 关闭后 在开启下一个TCP监听
					hiLinkManager.closeConnection();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return hwList;
	}

	/**
	 * udp监听
	 * 
	 * @return 包裹
	 */
	public DatagramPacket receivePacket(int waitingTime) {
		DatagramPacket recvPacket = null;
		try {
			// A 30-byte buffer truncates longer replies; callers use only the sender address.
			byte[] data = new byte[30];
			recvPacket = new DatagramPacket(data, data.length);
			// The timeout is set before each receive. A timeout or any other failure returns null,
			// which ends both callers' loops.
			this.socket.setSoTimeout(waitingTime);
			socket.receive(recvPacket);
		} catch (Exception e) {
			recvPacket = null;
			e.printStackTrace();
		}
		return recvPacket;
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		if (socket != null && !socket.isClosed())
			socket.close();
		atPacket = null;
	}

}
