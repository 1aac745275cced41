/*
 * Drives three devices from toggle buttons and sends a custom eight-byte order built from a
 * threshold field and three checkboxes. Each toggle change passes an open or close byte to
 * sendCtrlOrder. While isCtrlMode is true it sends a control order; after the popup menu picks
 * record mode it sends a record order together with a waiting message. Replies arrive in
 * handleResponseMessage, which shows success or failure and gives each package back to the TCP
 * handler. The popup menu is built in initComponentListener, and the nav bar's right button shows
 * it.
 */
package com.alterel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renlerix.app.R;
import com.alterel.bean.XMgerRoomParcel;
import com.alterel.connection.XMgerPackage;
import com.alterel.connection.XMgerTcpHandler.SocketState;
import com.alterel.constans.XMgerIRCode;
import com.alterel.widget.menu.XMgerListviewPopupMenu;
import com.lidroid.xutils.view.annotation.ViewInject;

public class XMgerCustomCtrlActivity extends XMgerControlDeviceBaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	@ViewInject(R.id.Button_device1)
	private ToggleButton Button_device1;
	@ViewInject(R.id.Button_device2)
	private ToggleButton Button_device2;
	@ViewInject(R.id.Button_device3)
	private ToggleButton Button_device3;
	@ViewInject(R.id.button_comfirm)
	private Button button_comfirm;
	@ViewInject(R.id.checkBox_device1)
	private CheckBox checkBox_device1;
	@ViewInject(R.id.checkBox_device2)
	private CheckBox checkBox_device2;
	@ViewInject(R.id.checkBox_device3)
	private CheckBox checkBox_device3;
	/**
	 * Parsed as a decimal and scaled by ten in onClick, so only values whose scaled integer part
	 * is 10 or less are accepted.
	 */
	@ViewInject(R.id.editText1)
	private EditText vocThresholdInput;

	/**
	 * ctrlOrder holds the last custom order sent and toggleOrder the last toggle order.
	 */
	private byte[] ctrlOrder, toggleOrder;
	private RelativeLayout immersive_com;
	private XMgerListviewPopupMenu popMenu;
	/**
	 * Set by popup menu items 1 and 2. It selects both the order builder and the sendCmdHandler
	 * overload used in sendCtrlOrder.
	 */
	private boolean isCtrlMode = true;// true:控制 false:录码
	/**
	 * Open and close bytes, one pair per device. Toggles send them on their own, and onClick
	 * copies the pairs into orders[2..7].
	 */
	private final byte CMD_AirCondition_OPEN = 0x35, CMD_AirCondition_CLOSE = 0x36,
			CMD_AirClean_OPEN = 0x37, CMD_AirClean_CLOSE = 0x38,
			CMD_TV_OPEN = 0x39, CMD_TV_CLOSE = 0x3A;
	/**
	 * Layout: [0] is the threshold step 0..10, [1] is how many devices are selected, and [2..7]
	 * hold their open/close pairs in device1, device2, device3 order, padded with zeros. The array
	 * is reused across clicks, and every slot is rewritten on each confirm.
	 */
	private byte[] orders = new byte[8];
	/**
	 * Filled once in onCreate and used as the waiting text for record orders.
	 */
	private static String recodeMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_xmger_custom_ctrl);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_customCtrl);
		// On KitKat and newer the immersive style is applied and its placeholder view is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setImersiveExpersive(this);
			immersive_com.setVisibility(View.VISIBLE);
		}
		super.onCreate(savedInstanceState);
		// Requests the firmware version once at start, but only when networkType is 0.
		if (networkType == 0 && networkType == 0) {
			sendCmdHandler(XMgerIRCode.getILightFirmwareVersion(), 0);
		}
		// Formats the please_waiting pattern into the message shown while a record order is
		// pending.
		recodeMsg = String.format(getString(R.string.please_waiting),
				"正在录码");
		setsildingFinish(R.id.sildingFinishLayout);
	}

	@Override
	protected void initComponentData(Intent intent) {
		// The intent must carry a ROOM_PARCEL extra, because its room name becomes the page title.
		XMgerRoomParcel parcel = intent
				.getParcelableExtra("ROOM_PARCEL");
		setPageTitle(parcel.room.getRoomName());

		ViewGroup group = getNavContainer();
		// If there is no nav container, neither the back button nor the more button is set up.
		if (group != null) {
			group.setBackgroundDrawable(null);
			showBackButton(group, R.drawable.btn_menubar_back,
					R.string.app_ilight);
			btnBack.setBackgroundDrawable(null);
			showNavRightButton(R.string.more,
					R.drawable.abc_ic_menu_moreoverflow_normal_holo_light_selector);
		}
		super.initComponentData(intent);
	}

	@Override
	public void onRightButtonClick(View v) {
		// popMenu is created in initComponentListener, which must run before this click can
		// arrive.
		popMenu.show(v);
	}

	@Override
	protected void initComponentListener() {
		super.initComponentListener();
		Button_device1.setOnCheckedChangeListener(this);
		Button_device2.setOnCheckedChangeListener(this);
		Button_device3.setOnCheckedChangeListener(this);

		button_comfirm.setOnClickListener(this);

		// Menu positions: 0 checks the network, 1 switches to control mode, 2 switches to record
		// mode. Any other position does nothing.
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
					isCtrlMode = false;
					xContext.toastShow(R.string.alert_be_in_recorde_mode);
					break;
				}

			}
		});
	}

	/**
	 * Keeps the built bytes in toggleOrder. Control mode sends them with a plain 0 argument.
	 * Record mode sends them with recodeMsg and 1, so the waiting message goes with the record
	 * order.
	 */
	public void sendCtrlOrder(byte order) {
		if (isCtrlMode) {
			toggleOrder = XMgerIRCode.getIrOrder(order);
			sendCmdHandler(toggleOrder, 0);
		} else {
			toggleOrder = XMgerIRCode.getIrRecordeOrder(order);
			sendCmdHandler(toggleOrder, recodeMsg, 1);
		}
	}

	@Override
	public void handleResponseMessage(Message msg) {
		super.handleResponseMessage(msg);
		// Only RESPONSE_SUCCESS packages are inspected here, after the base class has handled the
		// message. Success means cmd 3 or 20 with a first data byte of 1. Any other package shows
		// the failure toast and asks for the firmware version again. The package is recycled
		// afterwards either way.
		if (msg.what == SocketState.RESPONSE_SUCCESS) {
			XMgerPackage pkg = (XMgerPackage) msg.obj;
			if (pkg.cmd == 3
					&& pkg.data[0] == 1) {
				xContext.toastShow(R.string.alert_success_recorde);
			} else if (pkg.cmd == 20
					&& pkg.data[0] == 1) {
				xContext.toastShow(R.string.alert_success_recorde);
			} else {
				xContext.toastShow(R.string.alert_failed_recorde);
				sendCmdHandler(XMgerIRCode.getILightFirmwareVersion(), 0);
			}
			tcpHandler.recyclePackage(pkg);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking a toggle sends the device's open byte and unchecking sends its close byte. For
		// example, unchecking Button_device2 sends CMD_AirClean_CLOSE (0x38).
		switch (buttonView.getId()) {
		case R.id.Button_device1:
			if (isChecked) {
				sendCtrlOrder(CMD_AirCondition_OPEN);
			} else {
				sendCtrlOrder(CMD_AirCondition_CLOSE);
			}
			break;
		case R.id.Button_device2:
			if (isChecked) {
				sendCtrlOrder(CMD_AirClean_OPEN);
			} else {
				sendCtrlOrder(CMD_AirClean_CLOSE);
			}
			break;
		case R.id.Button_device3:
			if (isChecked) {
				sendCtrlOrder(CMD_TV_OPEN);
			} else {
				sendCtrlOrder(CMD_TV_CLOSE);
			}
			break;
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		// Only button_comfirm registers this listener. The input must be digits with an optional
		// point, or a point followed by digits, so signs, exponents and empty text are rejected.
		String input = vocThresholdInput.getText().toString();
		// 判断该文本框内容是否为数字（为空或只有小数点时不是）
		if (input.matches("\\d+\\.?\\d*|\\.\\d+")) {
			// 将文本框中的内容转换为double型
			double thresholdTimesTen = Double.parseDouble(input) * 10;
			// The cast truncates toward zero. "0.75" gives 7.5, so the step is 7. "0.05" gives
			// 0.5, so the step is 0. A very long digit string saturates at Integer.MAX_VALUE and
			// is rejected below.
			int thresholdStep = (int) thresholdTimesTen;
			// 判断该值乘以10后是否超过10
			if (thresholdStep <= 10) {
				// The cases cover 0..10, so orders[0] ends up equal to the step. "1.0" gives 0x0A,
				// and "1.09" also passes, because 10.9 truncates to 10.
				switch (thresholdStep) {
				case 0:
					orders[0] = 0x00;
					break;
				case 1:
					orders[0] = 0x01;
					break;
				case 2:
					orders[0] = 0x02;
					break;
				case 3:
					orders[0] = 0x03;
					break;
				case 4:
					orders[0] = 0x04;
					break;
				case 5:
					orders[0] = 0x05;
					break;
				case 6:
					orders[0] = 0x06;
					break;
				case 7:
					orders[0] = 0x07;
					break;
				case 8:
					orders[0] = 0x08;
					break;
				case 9:
					orders[0] = 0x09;
					break;
				case 10:
					orders[0] = 0x0A;
					break;
				}
				switch (v.getId()) {
				case R.id.button_comfirm:
					// The eight checkbox combinations set orders[1] to the number checked and pack
					// their pairs from orders[2]. For example, device1 and device3 checked gives
					// [step, 2, 0x35, 0x36, 0x39, 0x3A, 0, 0].
					if (!checkBox_device1.isChecked()
							&& !checkBox_device2.isChecked()
							&& !checkBox_device3.isChecked())

					{
						orders[1] = 0x00;
						orders[2] = 0b00000000;
						orders[3] = 0b00000000;
						orders[4] = 0b00000000;
						orders[5] = 0b00000000;
						orders[6] = 0b00000000;
						orders[7] = 0b00000000;
					} else if (!checkBox_device1.isChecked()
							&& !checkBox_device2.isChecked()
							&& checkBox_device3.isChecked()) {
						orders[1] = 0x01;
						orders[2] = CMD_TV_OPEN;
						orders[3] = CMD_TV_CLOSE;
						orders[4] = 0b00000000;
						orders[5] = 0b00000000;
						orders[6] = 0b00000000;
						orders[7] = 0b00000000;
					} else if (!checkBox_device1.isChecked()
							&& checkBox_device2.isChecked()
							&& !checkBox_device3.isChecked()) {
						orders[1] = 0x01;
						orders[2] = CMD_AirClean_OPEN;
						orders[3] = CMD_AirClean_CLOSE;
						orders[4] = 0b00000000;
						orders[5] = 0b00000000;
						orders[6] = 0b00000000;
						orders[7] = 0b00000000;
					} else if (!checkBox_device1.isChecked()
							&& checkBox_device2.isChecked()
							&& checkBox_device3.isChecked()) {
						orders[1] = 0x02;
						orders[2] = CMD_AirClean_OPEN;
						orders[3] = CMD_AirClean_CLOSE;
						orders[4] = CMD_TV_OPEN;
						orders[5] = CMD_TV_CLOSE;
						orders[6] = 0b00000000;
						orders[7] = 0b00000000;
					} else if (checkBox_device1.isChecked()
							&& !checkBox_device2.isChecked()
							&& !checkBox_device3.isChecked()) {
						orders[1] = 0x01;
						orders[2] = CMD_AirCondition_OPEN;
						orders[3] = CMD_AirCondition_CLOSE;
						orders[4] = 0b00000000;
						orders[5] = 0b00000000;
						orders[6] = 0b00000000;
						orders[7] = 0b00000000;
					} else if (checkBox_device1.isChecked()
							&& !checkBox_device2.isChecked()
							&& checkBox_device3.isChecked()) {
						orders[1] = 0x02;
						orders[2] = CMD_AirCondition_OPEN;
						orders[3] = CMD_AirCondition_CLOSE;
						orders[4] = CMD_TV_OPEN;
						orders[5] = CMD_TV_CLOSE;
						orders[6] = 0b00000000;
						orders[7] = 0b00000000;
					} else if (checkBox_device1.isChecked()
							&& checkBox_device2.isChecked()
							&& !checkBox_device3.isChecked()) {
						orders[1] = 0x02;
						orders[2] = CMD_AirCondition_OPEN;
						orders[3] = CMD_AirCondition_CLOSE;
						orders[4] = CMD_AirClean_OPEN;
						orders[5] = CMD_AirClean_CLOSE;
						orders[6] = 0b00000000;
						orders[7] = 0b00000000;
					} else {
						// Reached only when all three checkboxes are checked.
						orders[1] = 0x03;
						orders[2] = CMD_AirCondition_OPEN;
						orders[3] = CMD_AirCondition_CLOSE;
						orders[4] = CMD_AirClean_OPEN;
						orders[5] = CMD_AirClean_CLOSE;
						orders[6] = CMD_TV_OPEN;
						orders[7] = CMD_TV_CLOSE;
					}
					// XMgerIRCode.getCustomOrder wraps the eight bytes. The result is kept in
					// ctrlOrder and sent with the plain 0 argument.
					ctrlOrder = XMgerIRCode.getCustomOrder(orders);
					sendCmdHandler(ctrlOrder, 0);
					// The toast echoes the raw text as typed. The field is then cleared for the
					// next value.
					Toast.makeText(this.xContext,
							"您输入voc的临界值是" + input, Toast.LENGTH_LONG).show();
					vocThresholdInput.setText("");
					vocThresholdInput.setHint("请输入小于1.0的值");
					break;
				}
			} else {
				// The step is above 10, for example "1.1" gives 11. No order is sent and the field
				// is reset.
				Toast.makeText(this.xContext, "请输入小于1.0的值", Toast.LENGTH_SHORT).show();
				vocThresholdInput.setText("");
				vocThresholdInput.setHint("请输入小于1.0的值");
			}

		} else {
			// The text is empty or not a number. No order is sent and the field is reset.
			Toast.makeText(this.xContext, "请输入小于1.0的值", Toast.LENGTH_SHORT).show();
			vocThresholdInput.setText("");
			vocThresholdInput.setHint("请输入小于1.0的值");
		}
	}

}
