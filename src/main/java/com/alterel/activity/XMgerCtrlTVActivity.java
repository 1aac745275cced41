/*
 * Sends TV remote commands through sendCmdHandler. Each button maps to one command byte, and
 * sendCtrlOrder wraps it with XMgerIRCode in one of two ways. While isCtrlMode is true it becomes
 * a control order; after the overflow menu switches the mode off, it becomes a recording order
 * that shows a waiting message. handleResponseMessage reads the device's reply, reports recording
 * success or failure and recycles the package.
 */
package com.alterel.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renlerix.app.R;
import com.alterel.connection.XMgerPackage;
import com.alterel.connection.XMgerTcpHandler.SocketState;
import com.alterel.constans.XMgerIRCode;
import com.alterel.widget.menu.XMgerListviewPopupMenu;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class XMgerCtrlTVActivity extends XMgerControlDeviceBaseActivity {

	private XMgerListviewPopupMenu popMenu;
	/**
	 * Local power flag; starts false, so it only tracks presses on this screen.
	 */
	private boolean isOpen;
	/**
	 * Waiting text shown while a recording order is pending, built once in onCreate.
	 */
	private String recordeMsg;

	
	@ViewInject(R.id.btn_tv_vol_open_close)
	private Button btn_tv_vol_open_close;

	/**
	 * One command byte per button, consecutive from 0x20 to 0x32; sendCtrlOrder hands them to
	 * XMgerIRCode unchanged.
	 */
	private final byte CMD_OPEN = 0x20;
	private final byte CMD_CLOSE = 0x21;
	private final byte CMD_TV_1 = 0x22;
	private final byte CMD_TV_2 = 0x23;
	private final byte CMD_TV_3 = 0x24;
	private final byte CMD_TV_4 = 0x25;
	private final byte CMD_TV_5 = 0x26;
	private final byte CMD_TV_6 = 0x27;
	private final byte CMD_TV_7 = 0x28;
	private final byte CMD_TV_8 = 0x29;
	private final byte CMD_TV_9 = 0x2a;
	private final byte CMD_TV_0 = 0x2b;
	private final byte CMD_TV_SELECT = 0x2c;
	private final byte CMD_TV_VOL_UP = 0x2d;
	private final byte CMD_TV_VOL_DOWN = 0x2e;
	private final byte CMD_TV_CHN_UP = 0x2f;
	private final byte CMD_TV_CHN_DOWN = 0x30;
	private final byte CMD_TV_SIG_CHANGE = 0x31;
	private final byte CMD_TV_VOL_CLOSE_OPEN = 0x32;
	private byte[] ctrlOrder;
	/**
	 * True sends button bytes as control orders; the menu sets it false to send them as recording
	 * orders. It stays in that mode until changed there.
	 */
	private boolean isCtrlMode = true;
	/**
	 * Drives only the mute button icon; it flips on each local press and starts true.
	 */
	private boolean volOpen=true;
	private RelativeLayout immersive_com;//电视沉浸

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_ctrl_tv);
		immersive_com=(RelativeLayout) findViewById(R.id.immersive_tv);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setImersiveExpersive(this);
			immersive_com.setVisibility(View.VISIBLE);
		}
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.ctrl_tv_title);
		// The nav container's background and the back button's are cleared, and the back and More
		// buttons are added, only when the container exists.
		ViewGroup group = getNavContainer();
		if (group != null) {
			group.setBackgroundDrawable(null);
			showBackButton(group, R.drawable.btn_menubar_back, R.string.app_ilight);
			btnBack.setBackgroundDrawable(null);
			showNavRightButton(R.string.more,
					R.drawable.abc_ic_menu_moreoverflow_normal_holo_light_selector);
		}
		recordeMsg = String.format(getString(R.string.please_waiting), "正在录码");
		setsildingFinish(R.id.sildingFinishLayout, R.id.scrollView);
	}

	@Override
	protected void initComponentListener() {
		super.initComponentListener();
		// Menu positions map as 0 recheck the network, 1 control mode, 2 recording mode; other
		// positions do nothing.
		popMenu = new XMgerListviewPopupMenu(this, R.array.menu_ctrl);
		popMenu.setOnMenuItemClickListener(new XMgerListviewPopupMenu.XMgerOnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(View view, int position) {
				switch (position) {
				case 0:
					// 检测网络连接
					checkNetwork();
					break;
				case 1:
					// 进入控制模式
					isCtrlMode = true;
					xContext.toastShow(R.string.alert_be_in_control_mode);
					break;
				case 2:
					// 进入录码模式
					isCtrlMode = false;
					xContext.toastShow(R.string.alert_be_in_recorde_mode);
					break;
				}
			}
		});
	}

	@Override
	public void onRightButtonClick(View v) {
		// popMenu is created in initComponentListener, so it must run before this click can
		// arrive.
		popMenu.show(v);
	}

	@OnClick({ R.id.btn_sig_source_change, R.id.btn_tv_1, R.id.btn_tv_2, R.id.btn_tv_3, R.id.btn_tv_4,
			R.id.btn_tv_5, R.id.btn_tv_6, R.id.btn_tv_7, R.id.btn_tv_8, R.id.btn_tv_9, R.id.btn_tv_0,
			R.id.btn_tv_vol_open_close, R.id.btn_tv_select, R.id.btn_vol_up, R.id.btn_vol_down,
			R.id.btn_chn_up, R.id.btn_chn_down })
	public void onCompClick(View view) {
		// Every button goes through sendCtrlOrder, so in recording mode each one records its
		// command instead of sending it.
		switch (view.getId()) {
		case R.id.btn_sig_source_change:
			sendCtrlOrder(CMD_TV_SIG_CHANGE);
			break;
		case R.id.btn_vol_up:
			sendCtrlOrder(CMD_TV_VOL_UP);
			break;
		case R.id.btn_vol_down:
			sendCtrlOrder(CMD_TV_VOL_DOWN);
			break;
		case R.id.btn_chn_up:
			sendCtrlOrder(CMD_TV_CHN_UP);
			break;
		case R.id.btn_chn_down:
			sendCtrlOrder(CMD_TV_CHN_DOWN);
			break;
		case R.id.btn_tv_1:
			sendCtrlOrder(CMD_TV_1);
			break;
		case R.id.btn_tv_2:
			sendCtrlOrder(CMD_TV_2);
			break;
		case R.id.btn_tv_3:
			sendCtrlOrder(CMD_TV_3);
			break;
		case R.id.btn_tv_4:
			sendCtrlOrder(CMD_TV_4);
			break;
		case R.id.btn_tv_5:
			sendCtrlOrder(CMD_TV_5);
			break;
		case R.id.btn_tv_6:
			sendCtrlOrder(CMD_TV_6);
			break;
		case R.id.btn_tv_7:
			sendCtrlOrder(CMD_TV_7);
			break;
		case R.id.btn_tv_8:
			sendCtrlOrder(CMD_TV_8);
			break;
		case R.id.btn_tv_9:
			sendCtrlOrder(CMD_TV_9);
			break;
		case R.id.btn_tv_vol_open_close:
			// The icon follows volOpen, which only counts presses here; the same toggle byte is
			// sent in both directions.
			volOpen=!volOpen;
			if(volOpen){
				btn_tv_vol_open_close.setBackgroundResource(R.drawable.button_tv_sound_selector);
			}else{
				btn_tv_vol_open_close.setBackgroundResource(R.drawable.button_tv_mute_selector);
			}
			sendCtrlOrder(CMD_TV_VOL_CLOSE_OPEN);
			break;
		case R.id.btn_tv_0:
			sendCtrlOrder(CMD_TV_0);
			break;
		case R.id.btn_tv_select:
			sendCtrlOrder(CMD_TV_SELECT);
			break;
		}
	}

	@OnClick({ R.id.btn_tv_open_close })
	public void onSwitchClick(View v) {
		// isOpen starts false, so the first press sends CMD_OPEN and the next one sends CMD_CLOSE.
		isOpen = !isOpen;
		if (isOpen) {
			sendCtrlOrder(CMD_OPEN);
		} else {
			sendCtrlOrder(CMD_CLOSE);
		}
	}

	public void sendCtrlOrder(byte order) {
		if (isCtrlMode) {
			// The built order is kept in ctrlOrder. Control mode uses the two-argument
			// sendCmdHandler with 0; recording mode uses the overload with recordeMsg and 1.
			ctrlOrder = XMgerIRCode.getIrOrder(order);
			sendCmdHandler(ctrlOrder, 0);
			
		} else {
			ctrlOrder = XMgerIRCode.getIrRecordeOrder(order);
			sendCmdHandler(ctrlOrder, recordeMsg, 1);
		}
	}

	@Override
	public void handleResponseMessage(Message msg) {
		super.handleResponseMessage(msg);
		// 收到设备返回的录码结果
		if (msg.what == SocketState.RESPONSE_SUCCESS) {
			XMgerPackage pkg = (XMgerPackage) msg.obj;
			// Any RESPONSE_SUCCESS package lands here whatever the mode; it counts as success only
			// when cmd is 3 and the first data byte is 0x01, otherwise the failure toast shows.
			if (pkg.cmd == 3 && pkg.data[0] == 0x01) {
				xContext.toastShow(R.string.alert_success_recorde);
			} else {
				xContext.toastShow(R.string.alert_failed_recorde);
			}
			// Returns the package to the handler after reading, so pkg must not be used past this
			// call.
			tcpHandler.recyclePackage(pkg);
		}
	}
}
