/*
 * Keeps one TCP connection to a room's device on a dedicated HandlerThread and runs it as a state
 * machine keyed by SocketState codes. Callers queue messages through processRequest. The Callback
 * handleMessage first does the blocking socket work and rewrites msg.what to the outcome.
 * XMgerCallbackHandler.handleMessage then acts on that outcome: it loops into follow-up states,
 * re-queues the message, or reports to the subclass through responseToUser. Received frames are
 * filled into a pool of ten reusable XMgerPackage objects, which consumers must hand back with
 * recyclePackage.
 */
package com.alterel.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alterel.bean.XMgerRoom;
import com.alterel.constans.XMgerConstants;
import com.alterel.network.XMgerHiLinkManager;
import com.alterel.network.XMgerHiLinkScan;
import com.lidroid.xutils.DbUtils;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;

/**
 * All socket I/O and every responseToUser call run on the "TCP Service" thread, not on the
 * caller's thread.
 */
@SuppressLint("HandlerLeak")
public abstract class XMgerTcpHandler implements Callback {

	/** 对TCP连接的操作 */
	public static class SocketState {
		public static final int EMPTY = 0;
		/** 尝试连接 */
		public static final int CONNECT = 1;
		/** 连接成功 */
		public static final int SUCCESS_CONNECT = 2;
		/** 连接失败 */
		public static final int FAILED_CONNECT = 3;
		/** 发送XMgerRequest类型的请求 */
		public static final int REQUEST = 4;
		/** 请求发送成功 */
		public static final int REQUEST_SUCCESS = 5;
		/** 请求发送失败 */
		public static final int REQUEST_ERROR = 6;
		/** 接收一个报文 */
		public static final int RESPONSE = 7;
		/** 接收成功 */
		public static final int RESPONSE_SUCCESS = 8;
		/** 接收失败 */
		public static final int RESPONSE_ERROR = 9;
		/** 网络断开(网络连接是否有效) */
		public static final int NET_DISCONNECT = 10;
		/** 服务器无响应 */
		public static final int SERVER_DEAD = 11;
		/** 请求超时 */
		public static final int TIMEOUT = 12;
		/** 关闭TCP连接失败 */
		public static final int FAILED_CLOSE = 13;
		/** 系统TCP空闲中 */
		public static final int SOCKET_IDLE = 14;

		/** 尝试关闭TCP连接 */
		public static final int CLOSE_CONNECT = 15;
		
		public static final int TRY_CONNECT = 16;
	}

	/** 请求 - 字面意思 */
	class XMgerRequest {
		/** 接收类型 */
		public int recvType;
		/** 请求的数据 */
		public Object requestData;
	}

	/** TCP处理句柄 */
	class XMgerCallbackHandler extends Handler {

		/**
		 * Set when one state passes straight to another, so the while loop handles the new
		 * requestType in the same call without re-queueing.
		 */
		private boolean flag;
		private int requestType;
		
		public XMgerCallbackHandler(Looper looper, Callback callback) {
			super(looper, callback);
		}

		@Override
		public void handleMessage(Message msg) {
			flag = true;
			requestType = msg.what;

			while (flag) {
				flag = false;
				switch (requestType) {
				case SocketState.CONNECT:
					// Re-queues the same msg.obj, so the next step runs through the Callback's
					// blocking connect on a later pass.
					processRequest(requestType, msg.obj);
					break;
				case SocketState.SUCCESS_CONNECT:
					// Resetting the counter gives a later failure one fresh rescan attempt.
					tryConnect = 0;
					responsePkg.what = SocketState.SUCCESS_CONNECT;
					responseToUser(room.getIp(), responsePkg);
					break;

				case SocketState.FAILED_CONNECT:
					// - 01.如果连接失败
					// - 02.先关闭连接
					// - 03.检查路由是否断开 并尝试再次连接
					// - 04.如果还是失败 -> 通知连接失败 并执行break

					closeConnection();

					// Example: on the first failure tryConnect is 0, so the loop moves to
					// TRY_CONNECT and the count becomes 1. If the rescan or reconnect fails again,
					// tryConnect is 1, so failure is reported with obj 1 and the counter goes back
					// to 0.
					if (tryConnect == 0) {
						flag = true;
						requestType = SocketState.TRY_CONNECT;
						tryConnect++;
					} else {
						responsePkg.obj = tryConnect;
						responsePkg.what = SocketState.FAILED_CONNECT;
						responseToUser(room.getIp(), responsePkg);
						tryConnect = 0;
					}

					break;

				case SocketState.REQUEST:
					processRequest(requestType, msg.obj);
					break;

				case SocketState.REQUEST_SUCCESS:

					if (emergencyRequest > 0) {
						emergencyRequest--;
					}

					flag = true;
					requestType = SocketState.RESPONSE;
					break;

				case SocketState.RESPONSE:
					request = (XMgerRequest) msg.obj;
					// Reading is queued only when the request expects replies (recvType > 0) and
					// no emergency sends are counted as pending.
					if (request.recvType > 0
							&& emergencyRequest == 0) {
						processRequest(requestType, msg.obj);
					}
					break;

				case SocketState.RESPONSE_SUCCESS:
					
					pkg.what = SocketState.RESPONSE_SUCCESS;
					responseToUser(room.getIp(), pkg);

					request = (XMgerRequest) msg.obj;
					// recvType is never decremented, so 1 reads a single frame, while any larger
					// value keeps re-queuing RESPONSE with the same request after every frame.
					if (request.recvType > 1) {
						flag = true;
						requestType = SocketState.RESPONSE;
					}
					break;

				case SocketState.NET_DISCONNECT:
					closeConnection();
					flag = true;
					responsePkg.what = SocketState.NET_DISCONNECT;
					responseToUser(room.getIp(), responsePkg);
					
					// After reporting the disconnect, the loop goes straight to CONNECT and
					// reconnects on its own.
					requestType = SocketState.CONNECT;
					break;

				// Unlike NET_DISCONNECT, this only reports and does not reconnect.
				case SocketState.SERVER_DEAD:
					closeConnection();

					responsePkg.what = SocketState.SERVER_DEAD;
					responseToUser(room.getIp(), responsePkg);
					break;

				case SocketState.TRY_CONNECT:
					processRequest(requestType, msg.obj);
					break;

				default:
					break;
				}
			}

		}
	}

	private Context context;
	private HandlerThread handlerThread;
	/** TCP线程的处理句柄 */
	private XMgerCallbackHandler callbackHandler;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	/** 路由所在房间 - 提供IP/MAC */
	private XMgerRoom room;
	/** 服务器端口 */
	private int port;

	/**
	 * One shared object carries every connection-state report, so its what and obj are overwritten
	 * on each notification.
	 */
	private XMgerPackage responsePkg;
	private XMgerPackage pkg;
	/**
	 * Written by processRequest on the caller's thread and read on the TCP thread.
	 */
	private XMgerRequest request;

	/** 0 - 无紧急请求
	 * > 0 - 当前有多少紧急情况 */
	private int emergencyRequest;
	/** 尝试连接次数 */
	protected int tryConnect;

	/**
	 * When all ten packages are out, RESPONSE reads nothing and keeps re-queuing until one is
	 * recycled.
	 */
	private final int PKG_SIZE = 10;
	private LinkedList<XMgerPackage> idlePkgs;

	public XMgerTcpHandler(Context context, XMgerRoom room, int port) {
		this.context = context;
		this.room = room;

		handlerThread = new HandlerThread("TCP Service");
		handlerThread.start();

		callbackHandler = new XMgerCallbackHandler(handlerThread.getLooper(),
				this);

		this.port = port;
		responsePkg = new XMgerPackage();

		initPackages();
	}

	/**
	 * 循环使用数据报文
	 */
	private void initPackages() {
		idlePkgs = new LinkedList<XMgerPackage>();
		for (int i = 0; i < PKG_SIZE; i++) {
			// response() stores at most data.length values, so a frame longer than this capacity
			// is rejected.
			idlePkgs.add(new XMgerPackage(5));
		}
	}

	/**
	 * Runs first for every message because the handler was built with this as its Callback.
	 * Returning false lets XMgerCallbackHandler.handleMessage act on the rewritten msg.what.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case SocketState.CONNECT:
			try {
				if (isConnectionValid()) {
					msg.what = SocketState.SUCCESS_CONNECT;
				} else {

					// A room already flagged as changed gets its IP rediscovered before the socket
					// is opened.
					if (room.isWifiChanged()) {
						checkHwIpChanged();
					}

					createConnection();
					msg.what = SocketState.SUCCESS_CONNECT;
				}
			} catch (Exception e) {
				try {

					// 连接失败, 可能是路由IP已经变化
					// 设置为路由IP变换状态
					if (!room.isWifiChanged()) {
						DbUtils dm = XMgerConstants
								.getDataBaseInstance(context);
						room.setWifiChanged(true);
						dm.update(room);
						dm.close();
					}
					
					Thread.sleep(2000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				msg.what = SocketState.FAILED_CONNECT;
			}
			break;

		case SocketState.REQUEST:
			try {
				// A closed socket becomes NET_DISCONNECT, which reconnects. A write exception
				// becomes SERVER_DEAD, which does not.
				if (isConnectionValid()) {
					request((XMgerRequest) msg.obj);
					msg.what = SocketState.REQUEST_SUCCESS;
				} else {
					msg.what = SocketState.NET_DISCONNECT;
				}

			} catch (Exception ex) {
				msg.what = SocketState.SERVER_DEAD;
				ex.printStackTrace();
			}
			break;

		case SocketState.RESPONSE:

			try {
				
				if (isConnectionValid()) {
					// If the pool is empty or the frame is invalid, msg.what stays RESPONSE, so
					// the callback handler queues another read. An invalid frame's package is
					// first returned to the pool.
					if (!idlePkgs.isEmpty()) {
						pkg = idlePkgs.poll();

						if (response(pkg)) {
							msg.what = SocketState.RESPONSE_SUCCESS;
						} else {
							idlePkgs.offer(pkg);
						}
					}
				} else {
					// 无效连接
					msg.what = SocketState.NET_DISCONNECT;
				}

			} catch (Exception e) {
				/* 接收出错时检查服务器是否仍在线 - 在线则重新接收, 否则视为服务器断开 */
				e.printStackTrace();

				// Reached on EOF or any other read error. If the urgent-data probe succeeds, the
				// read is retried after 1 s; otherwise the server is treated as dead.
				if (checkServerAlive()) {
					msg.what = SocketState.RESPONSE;

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

				} else {
					msg.what = SocketState.SERVER_DEAD;
				}
			}

			break;

		case SocketState.TRY_CONNECT:
			try {

				// A rediscovered IP leads back to CONNECT. Otherwise FAILED_CONNECT follows, and
				// with tryConnect already 1 it reports the failure.
				if (checkHwIpChanged()) {
					msg.what = SocketState.CONNECT;
				} else {
					msg.what = SocketState.FAILED_CONNECT;
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = SocketState.FAILED_CONNECT;
			}

			break;

		case SocketState.CLOSE_CONNECT:
			// Quitting the looper means no message still queued afterwards is processed.
			release();
			closeConnection();
			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * 请求功能
	 * 
	 * @param state 接收报文-功能类型
	 * @param requestData
	 * @param recvType
	 */
	public void processRequest(int state, Object requestData, int recvType) {

		// Without a valid socket, every pending message and runnable is dropped before this
		// request is queued.
		if (!isConnectionValid()) {
			callbackHandler.removeCallbacksAndMessages(null);
		}

		request = new XMgerRequest();
		request.recvType = recvType;
		request.requestData = requestData;

		Message msg = callbackHandler.obtainMessage(state, request);
		msg.sendToTarget();
	}

	private void processRequest(int state, Object data) {
		// Removes earlier pending messages of the same state, so this path keeps at most one
		// queued message per state.
		callbackHandler.removeMessages(state);

		Message msg = callbackHandler.obtainMessage(state, data);
		msg.sendToTarget();
	}

	/**
	 * 请求功能 - 紧急指令
	 * 
	 * @param state
	 * @param requestData
	 * @param recvType
	 */
	public void processRequestEmergency(int state, Object requestData,
			int recvType) {

		if (!isConnectionValid()) {
			callbackHandler.removeCallbacksAndMessages(null);
		}

		final XMgerRequest request = new XMgerRequest();
		request.recvType = recvType;
		request.requestData = requestData;

		// Goes ahead of everything queued and writes directly, outside the state machine. Write
		// errors are only logged.
		callbackHandler.postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				try {
					request(request);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * 创建TCP连接
	 * @throws Exception 创建出错
	 */
	private void createConnection() throws Exception {

		socket = new Socket();
		// The connect attempt waits up to 10 s. The room's IP must be current, which is why
		// CONNECT may rescan first.
		socket.connect(new InetSocketAddress(room.getIp(), port),
				10 * 1000);
		socket.setKeepAlive(true);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	/**
	 * 检查路由IP - 如果获取到IP 修改DB & 房间Model
	 * 
	 * @return 是否获取到路由IP
	 * @throws Exception
	 */
	private boolean checkHwIpChanged() throws Exception {

		boolean flag = false;

		XMgerHiLinkScan hiLinkScan = new XMgerHiLinkScan();
		boolean canCreateConnect = hiLinkScan.createConnection();
		if (canCreateConnect) {
			String newIp = hiLinkScan.getHwIp(room.getMac());

			// An empty IP marks the room as changed in memory only; the database is not updated on
			// this path.
			if (!"".equals(newIp)) {

				// 获取路由模式, 并修改
				XMgerHiLinkManager hiLinkManager = new XMgerHiLinkManager();
				boolean canCreateconnect = hiLinkManager.createConnection(newIp, 80);
				if (canCreateconnect) {
					// A non-numeric mode makes parseInt throw, and the caller then treats the
					// whole check as failed.
					room.setiLightMode(Integer.parseInt(hiLinkManager.getHwROperMode()));
					hiLinkManager.closeConnection();
				}
				
				DbUtils dm = XMgerConstants.getDataBaseInstance(context);
				room.setIp(newIp);
				room.setWifiChanged(false);
				dm.update(room);
				dm.close();

				hiLinkScan.close();
				
				flag = true;
			} else {
				room.setWifiChanged(true);
			}
		}

		return flag;
	}

	/**
	 * 发出请求
	 * 
	 * @param request
	 * @throws Exception
	 */
	public void request(XMgerRequest request) throws Exception {
		// requestData must be a byte[]. When no connection exists, out is null and this throws.
		out.write((byte[]) request.requestData);
		out.flush();
	}

	/**
	 * 接收服务器回复
	 * 
	 * @param recvPack
	 * @return 数据包是否合法
	 * @throws Exception
	 */
	public boolean response(XMgerPackage recvPack) throws Exception {

		boolean check = false;

		// End of stream: the server closed its end. Thrown, so the caller checks whether it is alive.
		int head = in.read();
		if (head < 0) {
			throw new EOFException();
		}
		// 报文头 FF AA
		if (255 == head && 170 == in.read()) {

			recvPack.cmd = in.read();

			int lenHigh = in.read();
			int lenLow = in.read();

			// The length field counts bytes and is halved into 16-bit values. For example, lenLow
			// 0x0A gives len 5.
			recvPack.len = (((lenHigh << 8) & 0xFF) | (lenLow & 0xFF)) / 2;

			for (int i = 0; i < recvPack.len; i++) {
				// Each value is read as two big-endian bytes. Values past data.length are read and
				// discarded so the stream stays aligned for the trailer.
				int value = (in.read() << 8) | in.read();
				if (i < recvPack.data.length) {
					recvPack.data[i] = value;
				}
			}

			// 报文尾 FF 55
			if (255 == in.read() && 85 == in.read()
					&& recvPack.len <= recvPack.data.length) {
				check = true;
			}
		}

		return check;
	}

	/**
	 * 关闭TCP连接
	 */
	private void closeConnection() {
		try {
			if (out != null) {
				out.close();
				out = null;
			}

			if (in != null) {
				in.close();
				in = null;
			}

			if (socket != null && !socket.isClosed()) {
				socket.close();
			}

			// Nulling the fields makes isConnectionValid false, even if closing threw midway.
			socket = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void release() {
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
	}

	/**
	 * 获取TCP连接是否有效
	 * 
	 * @return
	 */
	private boolean isConnectionValid() {
		// Shows only whether the socket was closed locally. A peer that went away is found through
		// EOF and checkServerAlive.
		return (socket != null && !socket.isClosed());
	}

	/** 监测服务器是否断开 - true 还连接 - false 断开 */
	/**
	 * 获取服务器端是否断开
	 * 
	 * @return
	 */
	private boolean checkServerAlive() {
		boolean canAlive = true;

		try {
			// Sends one urgent byte, which throws once the connection is broken.
			socket.sendUrgentData(0xFF);
		} catch (Exception ex) {
			canAlive = false;
		}

		return canAlive;
	}

	/**
	 * Consumers of RESPONSE_SUCCESS packages must call this when done, or the pool drains.
	 */
	public void recyclePackage(XMgerPackage pkg) {
		idlePkgs.offer(pkg);
	}

	/**
	 * Called on the TCP thread: with responsePkg for state changes, or with a pooled package for
	 * RESPONSE_SUCCESS.
	 */
	public abstract void responseToUser(String ip, XMgerMessage msg);
}
