/*
 * Air purifier remote screen that sends an on or off infrared code through the base activity's
 * command sender. A toggle click flips a local on/off flag and picks the open or close code.
 * sendCtrlOrder wraps that code with XMgerIRCode as a plain control order in control mode, or as a
 * record order with a waiting message in record mode. The overflow menu either runs a network
 * check or switches between the two modes. Successful socket responses become a record success or
 * failure toast, and the package is then recycled.
 */
package com.alterel.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.renlerix.app.R;
import com.alterel.connection.XMgerPackage;
import com.alterel.connection.XMgerTcpHandler.SocketState;
import com.alterel.constans.XMgerIRCode;
import com.alterel.widget.XMgerSildingFinishLayout_RelativeLayout;
import com.alterel.widget.menu.XMgerListviewPopupMenu;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 空气净化器控制界面
 */
public class XMgerCtrlAirCleanActivity extends XMgerControlDeviceBaseActivity {

	private XMgerListviewPopupMenu popMenu;
	private boolean isCtrlMode = true; // 控制mode
	private byte[] ctrlOrder;
	private RelativeLayout immersive_com; // 沉浸式需要做的高度空出
	private static String recodeMsg;
	private boolean isOpen; // 默认关闭

	// 红外命令
	private final byte CMD_OPEN = 0x33;
	private final byte CMD_CLOSE = 0x34;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and the immersive spacer is looked up before super.onCreate, so the
		// view exists when it is made visible on KITKAT and later.
		setContentView(R.layout.xmger_ctrl_airclean);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_com_airClean);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			immersive_com.setVisibility(View.VISIBLE);
			setImersiveExpersive(this);
		}
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.ctrl_airclean_title); // 标题
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back,
				R.string.app_ilight);
		showNavRightButton(R.string.more,
				R.drawable.abc_ic_menu_moreoverflow_normal_holo_light_selector);
		// Shown as the waiting message only for record-mode sends; it is static, so every instance
		// shares the last formatted value.
		recodeMsg = String.format(getString(R.string.please_waiting), "正在录码");
		XMgerSildingFinishLayout_RelativeLayout mSildingFinishLayout = (XMgerSildingFinishLayout_RelativeLayout) findViewById(R.id.XmgerSiliding);
		mSildingFinishLayout
				.setOnSildingFinishListener(new XMgerSildingFinishLayout_RelativeLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						XMgerCtrlAirCleanActivity.this.finish();
					}
				});
		// The swipe layout is its own touch view; when a slide completes, the listener finishes
		// this activity.
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
	}

	@Override
	protected void initComponentListener() {
		super.initComponentListener();
		popMenu = new XMgerListviewPopupMenu(this, R.array.menu_ctrl);
		popMenu.setOnMenuItemClickListener(new XMgerListviewPopupMenu.XMgerOnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(View view, int position) {
				switch (position) {
				case 0:
					checkNetwork();
					break;
				case 1:
					isCtrlMode = true;
					xContext.toastShow(R.string.alert_be_in_control_mode);
					break;
				case 2:
					// While this is false, sendCtrlOrder builds record orders instead of control
					// orders.
					isCtrlMode = false;
					xContext.toastShow(R.string.alert_be_in_recorde_mode);
					break;
				}
			}
		});
	}

	@Override
	public void onRightButtonClick(View v) {
		popMenu.show(v);
	}

	@OnClick(R.id.btn_ac_clean_open_close)
	public void onSwitchClick(View v) {
		// isOpen starts false, so the first click sends CMD_OPEN; the flag flips before sending,
		// whatever the outcome of the send.
		isOpen = !isOpen;
		if (isOpen) {
			sendCtrlOrder(CMD_OPEN);
		} else {
			sendCtrlOrder(CMD_CLOSE);
		}
	}

	// 发送控制命令
	public void sendCtrlOrder(byte order) {
		if (isCtrlMode) {
			ctrlOrder = XMgerIRCode.getIrOrder(order);
			sendCmdHandler(ctrlOrder, 0);
		} else {
			ctrlOrder = XMgerIRCode.getIrRecordeOrder(order);
			sendCmdHandler(ctrlOrder, recodeMsg, 1);
		}
	}

	// 根据返回报文处理界面UI状态
	@Override
	public void handleResponseMessage(Message msg) {
		super.handleResponseMessage(msg);
		if (msg.what == SocketState.RESPONSE_SUCCESS) {
			XMgerPackage mRRPackage = (XMgerPackage) msg.obj;
			// Only cmd 0x03 with a first data byte of 1 counts as success, and data[0] is read
			// only when cmd matches; any other successful response shows the failure toast.
			if (mRRPackage.cmd == (byte) 0x03 && mRRPackage.data[0] == (byte) 1) {
				xContext.toastShow(R.string.alert_success_recorde);
			} else {
				xContext.toastShow(R.string.alert_failed_recorde);
			}
			// The package goes back to tcpHandler's pool, so it must not be used after this line.
			tcpHandler.recyclePackage(mRRPackage);
		}
	}

}
