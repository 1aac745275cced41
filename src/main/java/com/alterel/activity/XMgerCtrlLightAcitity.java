/*
 * Drives a four-channel light from a colour wheel, a brightness slider, four preset buttons and a
 * row of saved favourite colours, turning each action into XMgerIRCode.getLightOrder bytes passed
 * to sendCmdHandler. The red, green, blue and white fields and whiteLightOn hold the last chosen
 * output, which the on/off button replays. initComponent fills them and the favourites list from
 * getDeviceSettingsFromDB, and finish writes them back through saveDeviceSettings. Favourites live
 * in lightColorList; each add or delete rebuilds the grid adapter and sets isFavorChange, so
 * finish rewrites the saved favor array.
 */
package com.alterel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.adapters.XMgerLightColorFavorAdapter;
import com.alterel.connection.XMgerTcpHandler.SocketState;
import com.alterel.constans.XMgerIRCode;
import com.alterel.domain.LightColorItem;
import com.alterel.widget.XMgerHSVColorPickerView;
import com.alterel.widget.XMgerMessageDialog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XMgerCtrlLightAcitity extends XMgerControlDeviceBaseActivity implements
		XMgerHSVColorPickerView.XMgerOnColorSelectedListener, SeekBar.OnSeekBarChangeListener {

	@ViewInject(R.id.circle_colorpicker)
	private XMgerHSVColorPickerView circle_colorpicker;
	@ViewInject(R.id.btn_light_open_close)
	private Button btnLightOpenClose;
	@ViewInject(R.id.color_brigtness_seekbar)
	private SeekBar color_brigtness_seekbar;
	@ViewInject(R.id.light_warm_btn)
	private Button lightWarnBtn;
	@ViewInject(R.id.light_sunshine_btn)
	private Button lightSunshineBtn;
	@ViewInject(R.id.light_honey_btn)
	private Button lightHoneyBtn;
	@ViewInject(R.id.light_work_btn)
	private Button lightWorkBtn;
	@ViewInject(R.id.btn_favour_light)
	private Button favorLightColorBtn;
	@ViewInject(R.id.btn_back)
	private TextView btn_back;
	@ViewInject(R.id.btn_try_connect)
	private TextView btn_try_connect;
	@ViewInject(R.id.light_color_remm_rl)
	private LinearLayout lightColorRemmRl;
	@ViewInject(R.id.light_color_favor_rl)
	private RelativeLayout lightColorFavorRl;
	@ViewInject(R.id.light_hobit_setting_rg)
	private RadioGroup lightHobitSettingRg;
	@ViewInject(R.id.light_color_favor_gridview)
	private GridView lightColorFavorGridView;
	@ViewInject(R.id.favor_light_scroll_view)
	private HorizontalScrollView favorLightScrollView;

	/**
	 * Channel values in the inverted form sent to the device, 255 minus the picked colour
	 * component; e.g. a picked red of 200 is kept as 55.
	 */
	private int red;
	private int green;
	private int blue;
	/**
	 * Last slider value; onProgressChanged stores it through a byte cast, so it is negative for
	 * slider positions below 128.
	 */
	private int white;
	/**
	 * Last colour from the wheel as an uninverted int; a new favourite stores this value, so
	 * adding one before any wheel pick stores 0.
	 */
	private int lightColor;
	/**
	 * Local on/off flag toggled by the switch button; the wheel and slider send nothing while it
	 * is false, and it starts false whatever the light is doing.
	 */
	private boolean isOpen = false;
	private int lastProgress;
	/**
	 * Chooses what the switch button replays: the white level alone, or the red/green/blue values.
	 * The slider sets it true; the wheel, presets and favourites set it false.
	 */
	private boolean whiteLightOn = true;
	private XMgerMessageDialog addDialog;
	/**
	 * Favourites shown by the grid; the add dialog, the delete menu and finish all work on this
	 * same list.
	 */
	private List<LightColorItem> lightColorList = new ArrayList<LightColorItem>();
	private JSONObject oriSettingJsonObject = new JSONObject();
	/**
	 * The favor array as loaded, kept only for comparison in finish.
	 */
	private JSONArray favorJsonArray = new JSONArray();
	private XMgerLightColorFavorAdapter mFavorAdapter;
	/**
	 * Set by any add or delete so finish rebuilds the saved favourites.
	 */
	private Boolean isFavorChange = false;
	/**
	 * Row picked by the last long press, read later by the delete dialog callback.
	 */
	private int curPosition;
	private int curRadio = R.id.light_color_remm_rb;
	private RelativeLayout immersive_com;// 沉浸式布局
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so findViewById below can already find the
		// immersive view.
		setContentView(R.layout.xmger_ctrl_light);
		immersive_com=(RelativeLayout) findViewById(R.id.immersive_light);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setImersiveExpersive(this);
			immersive_com.setVisibility(View.VISIBLE);
		}
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.ctrl_light_title);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, R.string.app_ilight);
		// 预设设置监听事件
		lightHobitSettingRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Remembers the chosen tab and swaps the visible panel; updataRGCheck re-checking
				// an already checked button does not fire this listener again.
				curRadio = checkedId;
				updataRGCheck(curRadio);
			}
		});
		((RadioButton) lightHobitSettingRg.findViewById(curRadio)).setChecked(true);
		// 收藏灯光监听事件
		favorLightColorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog = new XMgerMessageDialog(XMgerCtrlLightAcitity.this);
				addDialog.show();
				addDialog.setTitle("请设置灯光名称");
				addDialog.setEditMessageVisible();
				addDialog.setRightBtnEnable(false);
				addDialog.setOnDialogClick(new XMgerMessageDialog.DialogClickListener() {
					@Override
					public void onRightClick() {
						// Saves the current lightColor under the typed name, rebuilds the grid so
						// it appears, and switches to the favourites tab to show it.
						String name = addDialog.getEditMessage();
						LightColorItem item = new LightColorItem();
						item.setColor(lightColor);
						item.setName(name);
						lightColorList.add(item);
						isFavorChange = true;
						setGridViewAdapter();
						curRadio = R.id.light_color_favor_rb;
						updataRGCheck(curRadio);
					}

					@Override
					public void onLeftClick() {
					}
				});
			}
		});
		// 灯光开关
		btnLightOpenClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag flips first, so the command matches the new state: switching on replays
				// the last white level or the last RGB values with 0xfe in the unused channels,
				// switching off sends 0xfe on all four.
				isOpen = !isOpen;
				if (isOpen) {
					if (whiteLightOn) {
						sendCmdHandler(XMgerIRCode.getLightOrder((byte) 0xfe, (byte) 0xfe, (byte) 0xfe,
								(byte) white), 0);
					} else {
						sendCmdHandler(XMgerIRCode.getLightOrder((byte) red, (byte) green, (byte) blue,
								(byte) 0xfe), 0);
					}
				} else {
					sendCmdHandler(XMgerIRCode.getLightOrder((byte) 0xfe, (byte) 0xfe, (byte) 0xfe,
							(byte) 0xfe), 0);
				}
			}
		});
		setsildingFinish(R.id.sildingFinishLayout,R.id.scrollView);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		// When this returns null the fields keep their defaults, and finish starts a new settings
		// object.
		oriSettingJsonObject = getDeviceSettingsFromDB();
		if (oriSettingJsonObject != null) {
			try {
				if (oriSettingJsonObject != null) {
					// getInt, getBoolean and getJSONArray throw on a missing key, so a partial
					// record loads only the values before the first missing one; e.g. without
					// "favor" the colours load but the favourites list stays empty.
					red = oriSettingJsonObject.getInt("red");
					green = oriSettingJsonObject.getInt("green");
					blue = oriSettingJsonObject.getInt("blue");
					white = oriSettingJsonObject.getInt("white");
					whiteLightOn = oriSettingJsonObject.getBoolean("whiteLightOn");
					favorJsonArray = oriSettingJsonObject.getJSONArray("favor");
					if (favorJsonArray != null) {
						for (int i = 0; i < favorJsonArray.length(); i++) {
							JSONObject jsonObject = favorJsonArray.getJSONObject(i);
							LightColorItem colorItem = new LightColorItem();
							colorItem.setColor(jsonObject.getInt("color"));
							colorItem.setName(jsonObject.getString("name"));
							lightColorList.add(colorItem);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 设置亮度最大只能255
		color_brigtness_seekbar.setMax(255);
		// The grid is built before setValue sizes its columns and attaches its listeners.
		setGridViewAdapter();
		setValue();
	}

	private void setGridViewAdapter() {

		// A new adapter over the shared lightColorList each time. The grid is one row holding
		// every item, 110 px per item (the 100 px column plus 10 px spacing set in setValue), so 3
		// favourites give a 330 px wide, 3-column grid that the horizontal scroll view pans. With
		// no favourites both width and column count are 0.
		mFavorAdapter = new XMgerLightColorFavorAdapter(XMgerCtrlLightAcitity.this, lightColorList);
		lightColorFavorGridView.setAdapter(mFavorAdapter);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mFavorAdapter.getCount() * 110, LinearLayout.LayoutParams.WRAP_CONTENT);
		lightColorFavorGridView.setLayoutParams(params);
		lightColorFavorGridView.setNumColumns(mFavorAdapter.getCount());
	}

	private void setValue() {
		favorLightScrollView.setHorizontalScrollBarEnabled(false);
		// 设置收藏列表的列宽和间距
		lightColorFavorGridView.setColumnWidth(100);
		lightColorFavorGridView.setHorizontalSpacing(10);
		lightColorFavorGridView.setStretchMode(GridView.NO_STRETCH);
		lightColorFavorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Sends the stored colour inverted per channel, e.g. (255, 128, 0) goes out as 0,
				// 127, 255 with 0xff on white. The red, green and blue fields are not updated, so
				// finish still saves the last wheel values.
				int color = lightColorList.get(position).getColor();
				sendCmdHandler(
						XMgerIRCode.getLightOrder((byte) (255 - Integer.parseInt(String
								.valueOf(Color.red(color)))), (byte) (255 - Integer
								.parseInt(String.valueOf(Color.green(color)))), (byte) (255 - Integer
								.parseInt(String.valueOf(Color.blue(color)))), (byte) 0xff),
						0);
				whiteLightOn = false;
			}
		});
		lightColorFavorGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is kept in a field because the dialog callback runs later. It
				// indexes lightColorList, which also backs the grid, and the adapter is rebuilt
				// after the removal.
				curPosition = position;
				new AlertDialog.Builder(XMgerCtrlLightAcitity.this).setTitle(null)
						.setItems(new String[] { "删除灯光收藏" }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								lightColorList.remove(curPosition);
								isFavorChange = true;
								setGridViewAdapter();
							}
						}).show();
				return true;
			}
		});
	}

	@Override
	protected void initComponentListener() {
		// The activity itself receives wheel and slider events through colorSelected and
		// onProgressChanged.
		circle_colorpicker.setListener(this);
		color_brigtness_seekbar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void colorSelected(Integer color) {
		// Acts only while switched on. The raw colour is kept for favourites and inverted into the
		// channel fields; e.g. pure red (255, 0, 0) becomes red 0, green 255, blue 255, sent with
		// 0xfe on white.
		if (isOpen) {
			lightColor = color;
			whiteLightOn = false;
			red = 255 - Integer.parseInt(String.valueOf(Color.red(color)));
			green = 255 - Integer.parseInt(String.valueOf(Color.green(color)));
			blue = 255 - Integer.parseInt(String.valueOf(Color.blue(color)));
			sendCmdHandler(XMgerIRCode.getLightOrder((byte) red, (byte) green, (byte) blue, (byte) 0xfe), 0);
		} else {
			xContext.toastShow(R.string.alert_switch_not_open);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (isOpen) {
			// True whenever progress differs from the last value. white goes through a byte cast:
			// progress 200 gives 55, but progress 100 gives 155, which as a byte is -101. The byte
			// sent is the same either way, yet -101 is what finish saves.
			if (Math.abs(progress - lastProgress) >= 1) {
				whiteLightOn = true;
				white = (byte) (255 - progress);
				sendCmdHandler(XMgerIRCode.getLightOrder((byte) 0xfe, (byte) 0xfe, (byte) 0xfe, (byte) white), 0);
			}
		} else {
			xContext.toastShow(R.string.alert_switch_not_open);
		}
		// Updated even while switched off, so after switching on the next change is compared
		// against the slider's real position.
		lastProgress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void finish() {
		try {
			if (oriSettingJsonObject == null) {
				oriSettingJsonObject = new JSONObject();
			}
			if (isFavorChange) {

				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < lightColorList.size(); i++) {
					LightColorItem colorItem = lightColorList.get(i);
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("color", colorItem.getColor());
					jsonObj.put("name", colorItem.getName());
					jsonArray.put(jsonObj);
				}
				if (!jsonArray.equals(favorJsonArray)) {
					oriSettingJsonObject.put("favor", jsonArray);
				}
				isFavorChange = false;
			}
			oriSettingJsonObject.put("red", red);
			oriSettingJsonObject.put("green", green);
			oriSettingJsonObject.put("blue", blue);
			oriSettingJsonObject.put("white", white);
			oriSettingJsonObject.put("whiteLightOn", whiteLightOn);
			saveDeviceSettings(oriSettingJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.finish();
	}

	/**
	 * Shows one of the two panels for the given radio id and checks its button; an id matching
	 * neither case leaves both panels as they are.
	 */
	private void updataRGCheck(int id) {
		switch (id) {
			case R.id.light_color_remm_rb:
				lightColorRemmRl.setVisibility(View.VISIBLE);
				lightColorFavorRl.setVisibility(View.GONE);
				break;
			case R.id.light_color_favor_rb:
				lightColorRemmRl.setVisibility(View.GONE);
				lightColorFavorRl.setVisibility(View.VISIBLE);
				break;
		}
		((RadioButton) lightHobitSettingRg.findViewById(id)).setChecked(true);
	}

	// 标准色部分的点击方法 通过注解的方式绑定到指定的方法上
	@OnClick({ R.id.light_warm_btn, R.id.light_sunshine_btn, R.id.light_honey_btn,R.id.light_work_btn })
	public void onStandardColorSelected(View v) {
		// Each preset puts 0x00 in one channel (red, green, blue, then white, in button order) and
		// 0xff in the other three. Unlike the wheel and slider these send without checking isOpen,
		// and all four clear whiteLightOn, the white one included.
		int id = v.getId();

		switch (id) {
			// 标准颜色显示时 调用方法
			case R.id.light_warm_btn:
				sendCmdHandler(XMgerIRCode.getLightOrder((byte) 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff), 0);
				break;

			case R.id.light_sunshine_btn:
				sendCmdHandler(XMgerIRCode.getLightOrder((byte) 0xff, (byte) 0x00, (byte) 0xff, (byte) 0xff), 0);
				break;

			case R.id.light_honey_btn:
				sendCmdHandler(XMgerIRCode.getLightOrder((byte) 0xff, (byte) 0xff, (byte) 0x00, (byte) 0xff), 0);
				break;
			case R.id.light_work_btn:
				sendCmdHandler(XMgerIRCode.getLightOrder((byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0x00), 0);
				break;
		}
		whiteLightOn = false;
	}

	@Override
	public void onProgressDialogCancel() {
		// When the progress dialog is cancelled while isConnected is false, a red retry button is
		// shown; onRightButtonClick then re-runs checkNetwork.
		if (!isConnected) {
			showNavRightButton(R.string.ctrl_retry_connect, R.drawable.nav_btn_selector);
			btnRight.setTextColor(Color.RED);
		}
	}

	@Override
	public void onRightButtonClick(View v) {

		checkNetwork();
	}

	@Override
	public void handleResponseMessage(Message msg) {
		// The base class handles the message first; this only shows the retry button on a failed
		// or dead connection and hides it once connected.
		super.handleResponseMessage(msg);
		// 连接失败时显示重连按钮
		if (msg.what == SocketState.FAILED_CONNECT || msg.what == SocketState.SERVER_DEAD) {
			showNavRightButton(R.string.ctrl_retry_connect, R.drawable.nav_btn_selector);

		}
		if (msg.what == SocketState.SUCCESS_CONNECT) {
			hideTryConnectButton();
		}
	}
	
}
