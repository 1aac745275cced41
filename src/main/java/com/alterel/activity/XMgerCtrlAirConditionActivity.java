/*
 * Air conditioner remote screen that keeps temperature, mode, wind direction and wind level as
 * fields, turns each change into an infrared code and sends it through sendCtrlOrder. The values
 * are loaded from the stored device settings JSON in initComponentData. creatSettingJson writes
 * them back into that stored object, and onPause, onBackPressed and finish all call it. While the
 * unit is off in control mode, the control buttons are refused with a toast; in record mode they
 * send whatever the power flag says. Each code is an offset from a base constant, and successful
 * responses are reported as record success or failure toasts.
 */
package com.alterel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.connection.XMgerMessage;
import com.alterel.connection.XMgerPackage;
import com.alterel.connection.XMgerTcpHandler.SocketState;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerIRCode;
import com.alterel.widget.menu.XMgerListviewPopupMenu;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调控制界面
 */
public class XMgerCtrlAirConditionActivity extends
		XMgerControlDeviceBaseActivity {
	@ViewInject(R.id.btn_wind_level_up)
	private Button btn_wind_level_up;
	@ViewInject(R.id.btn_mode_switch)
	private Button btn_mode_switch;
	@ViewInject(R.id.tv_mode)
	private TextView tv_mode;
	@ViewInject(R.id.btn_wind_level_down)
	private Button btn_wind_level_down;
	@ViewInject(R.id.iv_window_level)
	private ImageView iv_window_level;
	@ViewInject(R.id.btn_wind_sweeper_lr)
	private Button btn_wind_sweeper_lr;
	@ViewInject(R.id.btn_wind_sweeper_ud)
	private Button btn_wind_sweeper_ud;
	@ViewInject(R.id.iv_wind_direction_rl)
	private ImageView iv_wind_direction_rl;
	@ViewInject(R.id.iv_wind_direction_ud)
	private ImageView iv_wind_direction_ud;
	@ViewInject(R.id.btn_temp_decrease)
	private Button btn_temp_decrease;
	@ViewInject(R.id.tv_temperature)
	private TextView tv_temperature;
	@ViewInject(R.id.btn_temp_plus)
	private Button btn_temp_plus;
	@ViewInject(R.id.btn_ac_open_close)
	private Button btn_ac_open_close;
	@ViewInject(R.id.tv_none_standby)
	private LinearLayout tv_none_standby;
	@ViewInject(R.id.tv_standby)
	private TextView tv_standby;

	private XMgerListviewPopupMenu popMenu;
	private byte[] ctrlOrder;
	/**
	 * Static, so it is shared by all instances; it is passed as the waiting message only for
	 * record-mode sends.
	 */
	private static String recordeMsg;
	private RelativeLayout immersive_com;
	private boolean isOpen; // 默认关闭

	// 配置表中原有数据
	private int mTemperature = 16;
	private int airConditionMode = 0;
	private int windOrientMode = 0;
	private int windLevel = 1;

	/**
	 * Temperatures 16..32 map to codes 0x0F..0x1F through temperatureHandler.
	 */
	private final static int TEMPERATURE_MIN = 16;
	private final static int TEMPERATURE_MAX = 32;

	// 红外命令
	private final byte CMD_OPEN = 0x01;
	private final byte CMD_CLOSE = 0x02;
	/**
	 * Modes 0..4 map to codes 0x03..0x07, wind levels 1..5 to codes 0x08..0x0C, the two wind
	 * directions to 0x0D and 0x0E, and temperatures start at 0x0F.
	 */
	private final byte CMD_MODE_1 = 0x03; // 自动
	private final byte CMD_WIND_LEVEL_1 = 0x08;
	private final byte CMD_WIND_ORIENT_1 = 0x0D;
	private final byte CMD_WIND_ORIENT_2 = 0x0E;
	private final byte CMD_TEMP_16 = 0x0F;
	private boolean isCtrlMode = true;
	/**
	 * Indexed by airConditionMode, which must stay within 0..4 to match this array.
	 */
	private String[] modeArray = { "自动", "制冷", "除湿", "制热", "通风" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_ctrl_air_condition);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_condition);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setImersiveExpersive(this);
			immersive_com.setVisibility(View.VISIBLE);
		}
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.ctrl_air_title); // 标题
		showBackButton(getNavContainer(), R.drawable.back_grey_1,
				R.string.app_ilight);
		showNavRightButton(R.string.more,
				R.drawable.abc_ic_menu_moreoverflow_normal_holo_light_selector);
		setsildingFinish(R.id.sildingFinishLayout, R.id.scrollView); // 关闭页面

	}

	@Override
	protected void initComponent() {
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back,
				R.string.app_ilight);
		super.initComponent();
	}

	@Override
	protected void initComponentData(Intent intent) {
		try {
			JSONObject jsonObject = getDeviceSettingsFromDB();
			if (jsonObject != null) {
				// If a key is missing, getInt throws, and any fields read earlier keep their new
				// values while the rest keep their defaults.
				mTemperature = jsonObject.getInt("temper");
				airConditionMode = jsonObject.getInt("mode");
				windOrientMode = jsonObject.getInt("wind_mode");
				windLevel = jsonObject.getInt("wind_level");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		recordeMsg = String.format(getString(R.string.please_waiting), "正在录码");
		// initComponentListener dereferences popMenu, so it must run after this method.
		popMenu = new XMgerListviewPopupMenu(this, R.array.menu_ctrl);
	}

	@Override
	protected void initComponentListener() {
		super.initComponentListener();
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
					// Entering record mode shows the same panels as power-on, so the controls are
					// not presented as on standby.
					tv_none_standby.setVisibility(View.VISIBLE);
					tv_standby.setVisibility(View.GONE);
					xContext.toastShow(R.string.alert_be_in_recorde_mode);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onRightButtonClick(View v) {
		popMenu.show(v);
	}

	@OnClick({ R.id.btn_wind_level_up, R.id.btn_mode_switch,
			R.id.btn_wind_level_down, R.id.btn_wind_sweeper_lr,
			R.id.btn_wind_sweeper_ud, R.id.btn_temp_plus,
			R.id.btn_temp_decrease })
	public void onCompClick(View view) {
		// Controls are refused only when both conditions hold: the unit is off and the screen is
		// in control mode.
		if (!isOpen && isCtrlMode) {
			xContext.toastShow(R.string.ctrl_switch_not_open);
		} else {

			// 改空调配置表信息需更新配置表
			Configs.getInstance().setDeviceTableChangeStatus(true);
			switch (view.getId()) {
			case R.id.btn_mode_switch: // 模式切换
				// The mode cycles 0→1→2→3→4→0.
				if (airConditionMode < 4)
					airConditionMode++;
				else
					airConditionMode = 0;
				conditionModeHandler();
				break;

			case R.id.btn_wind_sweeper_lr: // 风向左右
				windOrientMode = 0;
				windOrientHandler();
				break;
			case R.id.btn_wind_sweeper_ud: // 风向上下
				windOrientMode = 1;
				windOrientHandler();
				break;

			case R.id.btn_wind_level_up: // 风量增
				// At level 5 the toast shows, and windLevelHandler still resends the level 5 code;
				// the other limit branches behave the same way.
				if (windLevel < 5)
					windLevel++;
				else
					xContext.toastShow("已是最大风量");
				windLevelHandler();
				break;
			case R.id.btn_wind_level_down: // 风量减
				if (windLevel > 1)
					windLevel--;
				else
					xContext.toastShow("已是最小风量");
				windLevelHandler();
				break;

			case R.id.btn_temp_plus: // 温度增
				if (mTemperature < TEMPERATURE_MAX)
					mTemperature++;
				else
					xContext.toastShow("已是最高温度");
				temperatureHandler();
				break;
			case R.id.btn_temp_decrease: // 温度减
				if (mTemperature > TEMPERATURE_MIN)
					mTemperature--;
				else
					xContext.toastShow("已是最低温度");
				temperatureHandler();
				break;
			}
		}
	}

	// 温度
	private void temperatureHandler() {
		tv_temperature.setText(mTemperature + "°");
		// Example: 24° gives 24 - 16 + 0x0F = 23 (0x17).
		byte cmd = (byte) (mTemperature - TEMPERATURE_MIN + CMD_TEMP_16);
		sendCtrlOrder(cmd); // 发送命令
	}

	// 发送控制命令
	public void sendCtrlOrder(byte order) {
		// 根据不同模式下发送不同信息，给用户答复消息
		if (isCtrlMode) {
			// Control mode passes no waiting message; record mode passes recordeMsg.
			ctrlOrder = XMgerIRCode.getIrOrder(order);
			sendCmdHandler(ctrlOrder, 0);
		} else {
			ctrlOrder = XMgerIRCode.getIrRecordeOrder(order);
			sendCmdHandler(ctrlOrder, recordeMsg, 1);
		}
	}

	// 模式
	private void conditionModeHandler() {
		showMode(modeArray[airConditionMode]);
		// Example: mode 2 (除湿) gives 2 + 0x03 = 0x05.
		byte cmd = (byte) (airConditionMode + CMD_MODE_1);
		sendCtrlOrder(cmd);
	}

	private void showMode(String mode) {
		tv_mode.setText(mode);
	}

	// 风向
	private void windOrientHandler() {
		// The two direction images are swapped so that exactly one shows as active.
		if (windOrientMode == 0) {
			iv_wind_direction_rl.setImageResource(R.drawable.left_right_1_2x);
			iv_wind_direction_ud.setImageResource(R.drawable.up_down_0_2x);
			sendCtrlOrder(CMD_WIND_ORIENT_1);
		} else {
			iv_wind_direction_rl.setImageResource(R.drawable.left_right_0_2x);
			iv_wind_direction_ud.setImageResource(R.drawable.up_down_1_2x);
			sendCtrlOrder(CMD_WIND_ORIENT_2);
		}
	}

	// 风量
	private void windLevelHandler() {
		switch (windLevel) {
		case 1:
			iv_window_level.setImageResource(R.drawable.wind_1_2x);
			break;
		case 2:
			iv_window_level.setImageResource(R.drawable.wind_2_2x);
			break;
		case 3:
			iv_window_level.setImageResource(R.drawable.wind_3_2x);
			break;
		case 4:
			iv_window_level.setImageResource(R.drawable.wind_4_2x);
			break;
		case 5:
			iv_window_level.setImageResource(R.drawable.wind_5_2x);
			break;
		}
		// Example: level 3 gives 3 - 1 + 0x08 = 0x0A.
		byte cmd = (byte) (windLevel - 1 + CMD_WIND_LEVEL_1);
		sendCtrlOrder(cmd);
	}

	/**
	 * Sends all four current settings as separate commands, in this order.
	 */
	private void initAirConditionStatus() {
		temperatureHandler();
		conditionModeHandler();
		windOrientHandler();
		windLevelHandler();
	}

	private static final String TEMPER_SETTINGS = "temper";
	private static final String MODE_SETTINGS = "mode";
	private static final String WIND_MODE_SETTINGS = "wind_mode";
	private static final String WIND_LEVEL_SETTINGS = "wind_level";

	private JSONObject creatSettingJson() {
		// The room's first device row also holds the light's settings: they are kept.
		JSONObject jsonObject = getDeviceSettingsFromDB();
		if (jsonObject == null) jsonObject = new JSONObject();
		try {
			jsonObject.put(TEMPER_SETTINGS, mTemperature);
			jsonObject.put(MODE_SETTINGS, airConditionMode);
			jsonObject.put(WIND_MODE_SETTINGS, windOrientMode);
			jsonObject.put(WIND_LEVEL_SETTINGS, windLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@OnClick({ R.id.btn_ac_open_close })
	public void onSwitchClick(View v) {
		isOpen = !isOpen;
		if (isOpen) {
			tv_none_standby.setVisibility(View.VISIBLE);
			tv_standby.setVisibility(View.GONE);
			sendCtrlOrder(CMD_OPEN);
		} else {
			tv_standby.setVisibility(View.VISIBLE);
			tv_none_standby.setVisibility(View.GONE);
			sendCtrlOrder(CMD_CLOSE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The JSON is rebuilt from the current fields each time it is saved, so a later save
		// overwrites an earlier one.
		saveDeviceSettings(creatSettingJson());
	}

	@Override
	public void onBackPressed() {
		saveDeviceSettings(creatSettingJson());
		super.onBackPressed();
	}

	@Override
	public void finish() {

		/**
		 * 
		 * 页面关闭的时候保存记录
		 * 
		 */
		saveDeviceSettings(creatSettingJson());
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Configs.getInstance().isDeviceTableChange();
	}

	// 延迟一秒后再答复用户
	@Override
	protected void responseToUser(String ip, XMgerMessage msg) {
		try {
			// Blocks whichever thread calls it for one second before the base reply is sent.
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.responseToUser(ip, msg);
	}

	// 根据返回报文处理界面UI状态
	@Override
	public void handleResponseMessage(Message msg) {
		super.handleResponseMessage(msg);
		if (msg.what == SocketState.RESPONSE_SUCCESS) {
			XMgerPackage mRRPackage = (XMgerPackage) msg.obj;
			// Only cmd 0x03 with data[0] equal to 1 is treated as a record success; data[0] is
			// read only when cmd matches.
			if (mRRPackage.cmd == (byte) 0x03 && mRRPackage.data[0] == (byte) 1) {
				xContext.toastShow(R.string.alert_success_recorde);
			} else {
				xContext.toastShow(R.string.alert_failed_recorde);
			}
			// Returned to the pool; the package must not be used after this line.
			tcpHandler.recyclePackage(mRRPackage);
		}
	}

	@Override
	public void sendRouteCmdSuccess() {
		super.sendRouteCmdSuccess();
	}

	@Override
	public void sendRouteCmdFailure() {
		super.sendRouteCmdFailure();
		// Shows the toast after the base failure handling has run.
		showMsg("通讯失败，请检查网络，稍后再试");
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

	}

}
