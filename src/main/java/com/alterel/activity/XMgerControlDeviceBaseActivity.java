/*
 * Base activity for screens that control one room's device, either over a direct TCP link on the
 * device's Wi-Fi or remotely through XMgerRemoteControlHandler. loadData reads the room parcel and
 * builds the TCP handler, and initComponent builds the progress dialog and runs checkNetwork,
 * which needs both, so loadData must run first. checkNetwork sets networkType to 0 for local TCP,
 * 1 for remote or -1 for no network, possibly after offering a Wi-Fi switch, and sendCmdHandler
 * routes each command by that value. The TCP handler's replies are posted to the UI Handler, which
 * updates the connection flags and passes every message to handleResponseMessage for subclasses.
 */
package com.alterel.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.connection.XMgerMessage;
import com.alterel.connection.XMgerRemoteControlHandler;
import com.alterel.connection.XMgerTcpHandler;
import com.alterel.connection.XMgerTcpHandler.SocketState;
import com.alterel.constans.XMgerConstants;
import com.alterel.network.XMgerNetworkManager;
import com.alterel.task.XMgerWifiSwitchTask;
import com.alterel.utils.XMgerCompUtils;
import com.alterel.widget.XMgerAlertDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.json.JSONObject;

public class XMgerControlDeviceBaseActivity extends XMgerBaseActivity implements XMgerRemoteControlHandler.RouteCtrlCallBack {

	protected XMgerRoomParcel roomParcel;
	
	protected XMgerTcpHandler tcpHandler;
	
	private XMgerNetworkManager networkManager;
	
	/**
	 * Set to true after any connect failure, network loss or server loss, and to false after a
	 * successful connect.
	 */
	protected Boolean isRouteCtrl = false;
	
	protected boolean isConnected = false;
	
	/**
	 * -1 means no usable path, 0 means local TCP and 1 means remote control.
	 */
	protected int networkType = -1;
	
	protected ProgressDialog progressDialog;
	
	/**
	 * Records whether progressDialog is showing, so the Handler hides it only once for each wait.
	 */
	protected boolean showLoading;
	
	protected XMgerWifiSwitchTask switchTask;

	/**
	 * The Handler is bound to the thread that builds the activity, so handleMessage runs there
	 * even though responseToUser is called from the TCP handler.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The first incoming message of any kind ends the loading wait.
			if (showLoading) {
				progressDialog.hide();
				showLoading = false;
			}
			switch (msg.what) {
			case SocketState.SUCCESS_CONNECT:
				isRouteCtrl = false;
				isConnected = true;
				xContext.toastShow(R.string.alert_success_connect_ilight);
				break;
			case SocketState.FAILED_CONNECT:
				isRouteCtrl = true;
				isConnected = false;
				xContext.toastShow(R.string.alert_failed_connect_ilight);
				// Only FAILED_CONNECT resets networkType to -1, so later commands are dropped
				// until checkNetwork runs again; NET_DISCONNECT and SERVER_DEAD keep the current
				// path.
				networkType = -1;
				break;
			case SocketState.NET_DISCONNECT:
				isRouteCtrl = true;
				isConnected = false;
				xContext.toastShow(R.string.alert_failed_connect_ilight);
				break;
			case SocketState.SERVER_DEAD:
				isRouteCtrl = true;
				isConnected = false;
				xContext.toastShow(R.string.alert_failed_connect_ilight);
				break;
			}
			
			// Every message reaches the subclass hook, including those with no case above.
			handleResponseMessage(msg);
		}
		
	};

	/**
	 * Hook for when the user cancels the progress dialog; it does nothing by default.
	 */
	public void onProgressDialogCancel() {
		
	}
	
	/**
	 * Finds the first device row whose roomName matches this room, stores the JSON text and
	 * operType 1, and updates only those two columns. Any exception is printed and ignored, and
	 * the database is closed in every case.
	 */
	public void saveDeviceSettings(JSONObject jsonObj) {
		DbUtils db = XMgerConstants.getDataBaseInstance(xContext);
		try {
			XMgerControlDevice device = db.findFirst(
					Selector.from(XMgerControlDevice.class).where("roomName", "=", roomParcel.room.getRoomName()));
			device.setDevSettings(jsonObj.toString());
			device.setOperType(1);
			db.update(device, "operType", "devSettings");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
	
	/**
	 * Returns null when the matched row has no stored settings, or when the lookup or parse
	 * throws.
	 */
	public JSONObject getDeviceSettingsFromDB() {
		JSONObject jsonObj = null;
		DbUtils db = XMgerConstants.getDataBaseInstance(xContext);
		try {
			XMgerControlDevice device = db.findFirst(
					Selector.from(XMgerControlDevice.class).where("roomName", "=", roomParcel.room.getRoomName()));
			if (!TextUtils.isEmpty(device.getDevSettings())) {
				jsonObj = new JSONObject(device.getDevSettings());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return jsonObj;
	}
	
	protected void hideTryConnectButton() {
		if (btnRight != null) btnRight.setVisibility(View.GONE);
	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
		// Puts the ctrl_connect_device text into the please_waiting format string.
		progressDialog.setMessage(String.format(getString(R.string.please_waiting), getString(R.string.ctrl_connect_device)));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The back key can cancel the dialog and calls onProgressDialogCancel; touches outside it
		// do not.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onProgressDialogCancel();
			}
		});
		
		networkManager = XMgerNetworkManager.getNetworkManager(this);
		// Network state is refreshed so that checkNetwork reads the current connection and SSID.
		networkManager.update();
		checkNetwork();
	}

	@Override
	protected void loadData(Intent intent) {
		roomParcel = intent.getParcelableExtra("ROOM_PARCEL");
		// This anonymous subclass forwards every reply to the activity's responseToUser.
		tcpHandler = new XMgerTcpHandler(this, roomParcel.room, XMgerConstants.ILIGHT_TCP_PORT) {

			@Override
			public void responseToUser(String ip, XMgerMessage msg) {
				XMgerControlDeviceBaseActivity.this.responseToUser(ip, msg);
			}
			
		};
	}
	
	protected void responseToUser(String ip, XMgerMessage msg) {
		// Copies the XMgerMessage's what value so that the Handler's switch sees the socket state,
		// and attaches the message itself as obj.
		Message message = handler.obtainMessage();
		message.what = msg.what;
		message.obj = msg;
		message.sendToTarget();
	}
	
	public void handleResponseMessage(Message msg) {
		
	}
	
	protected void sendOrder(byte[] order, int recvType) {
		if (tcpHandler != null) {
			tcpHandler.processRequest(SocketState.REQUEST, order, recvType);
		}
	}
	
	public void sendCmdHandler(byte[] data, int recvType) {
		// With networkType -1, or any value other than 0 and 1, the command is dropped without any
		// notice.
		if (networkType == 0) {
			sendOrder(data, recvType);
		} else if (networkType == 1) {
			// A new remote handler is made for each command, and its results come back through
			// sendRouteCmdSuccess and sendRouteCmdFailure.
			XMgerRemoteControlHandler routeCtrlHandler = new XMgerRemoteControlHandler(this);
			routeCtrlHandler.sendRouteCtrlCmd(roomParcel.room.getMac(), data);
		}
	}
	
	public void sendCmdHandler(byte[] data, String waitingMsg, int recvType) {
		sendCmdHandler(data, recvType);
		
		// The command is sent first; the dialog is shown only when waitingMsg is not empty, and
		// the next Handler message hides it.
		if (!TextUtils.isEmpty(waitingMsg)) {
			progressDialog.setMessage(waitingMsg);
			progressDialog.show();
			showLoading = true;
		}
	}
	
	@Override
	public void finish() {
		// Closes the TCP connection and cancels the dialog before the activity finishes.
		tcpHandler.processRequest(SocketState.CLOSE_CONNECT, null, 0);
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
			showLoading = false;
		}
		super.finish();
	}
	
	@Override
	public void sendRouteCmdSuccess() {
		
	}
	
	@Override
	public void sendRouteCmdFailure() {
		Toast.makeText(XMgerControlDeviceBaseActivity.this, R.string.alert_ilight_is_working, Toast.LENGTH_SHORT).show();
	}
	
	protected void checkNetwork() {
		// The dialog stays up only on the branches that start a TCP connect, where the first
		// Handler message hides it; every other branch hides it at once.
		progressDialog.show();
		showLoading = true;
		
		if (networkManager.isNetworkConnected()) {
			if (networkManager.isWifiConnected()) {
				String ssid = networkManager.getCurrentSSID();
				// Example: in mode 0, with the phone on the router's SSID, this connects over TCP.
				// With a different mode and the phone on the device's own SSID, the code skips
				// this branch and the next one, so the final else connects instead.
				if (roomParcel.room.getiLightMode() == 0 && (roomParcel.room.getiLightSSID().equals(ssid) ||
						roomParcel.room.getRouteSSID().equals(ssid))) {
					networkType = 0;
					tcpHandler.processRequest(SocketState.CONNECT, null, 0);
				} else if (!roomParcel.room.getiLightSSID().equals(ssid) || networkType == 1) {
					progressDialog.hide();
					showLoading = false;
					XMgerAlertDialog alertDialog = XMgerCompUtils.createCommonAlertDialog(this, getString(R.string.ctrl_switch_wifi));
					alertDialog.setOnDialogButtonClickListener(new XMgerAlertDialog.XMgerOnDialogButtonClickListener() {

						@Override
						public void onConfirmClick() {
							// The switch task joins the device's own SSID with its password;
							// success connects over TCP, and failure falls back to remote control.
							networkManager.update();
							switchTask = new XMgerWifiSwitchTask(XMgerControlDeviceBaseActivity.this);
							switchTask.setOnWifiSwitchListener(new XMgerWifiSwitchTask.XMgerWifiSwitchListener() {
								
								@Override
								public void successSwitch(String ssid, String password) {
									progressDialog.setMessage(String.format(getString(R.string.please_waiting), 
											getString(R.string.ctrl_connect_device)));
									networkType = 0;
									tcpHandler.processRequest(SocketState.CONNECT, null, 0);
								}
								
								@Override
								public void failedSwitch(String ssid, String password) {
									networkType = 1;
									Toast.makeText(XMgerControlDeviceBaseActivity.this, R.string.alert_failed_switch_wifi, Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public boolean afterBackgroundAction(XMgerWifiSwitchTask task, boolean flag) {
									// Returns the background result unchanged.
									return flag;
								}
							});
							switchTask.execute(roomParcel.room.getiLightSSID(), roomParcel.room.getiLightPwd());
						}

						@Override
						public void onCancelClick() {
							// Stops a switch still in progress and falls back to remote control.
							if (switchTask != null) {
								switchTask.cancel(true);
								switchTask = null;
							}
							Toast.makeText(XMgerControlDeviceBaseActivity.this, R.string.ctrl_server_remote, Toast.LENGTH_SHORT).show();
							networkType = 1;
							progressDialog.hide();
							showLoading = false;
						}
						
					});
					alertDialog.show();
				} else {
					networkType = 0;
					tcpHandler.processRequest(SocketState.CONNECT, null, 0);
				}
			} else {
				// A connection other than Wi-Fi, such as mobile data, uses remote control.
				networkType = 1;
				progressDialog.hide();
				showLoading = false;
			}
		} else {
			// With no connection at all, no command path is chosen.
			networkType = -1;
			progressDialog.hide();
			showLoading = false;
			Toast.makeText(this, R.string.alert_network_unusable, Toast.LENGTH_SHORT).show();
		}
	}
	
}
