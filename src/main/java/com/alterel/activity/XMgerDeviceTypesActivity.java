/*
 * Lists the device types from device_type_list with three fixed icons, and a tap stores a
 * control-device record for that type in the current room. Records are keyed by name and room. A
 * missing record is saved, and an existing one is updated after a toast. Each save marks the
 * device table as changed and starts a background thread that reports native devices. A
 * FINISHED_CHOOSE_DEVICE result is passed on as a broadcast before the screen closes.
 */
package com.alterel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.adapters.XMgerSimpleListViewAdapter;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerResultCode;
import com.alterel.db.XMgerDataSync;
import com.alterel.widget.XMgerSildingFinishLayout_LinearLayout;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class XMgerDeviceTypesActivity extends XMgerBaseActivity {

	@ViewInject(R.id.btn_nav_back)
	private TextView btn_nav_back;
	@ViewInject(R.id.simple_list_view)
	private ListView simple_list_view;
	@ViewInject(R.id.tv_nav_title)
	private TextView tv_nav_title;
	/**
	 * The tapped list position indexes this array, and position + 1 becomes the stored devType.
	 */
	@ResInject(id = R.array.device_type_list, type = ResType.StringArray)
	private String[] devTitle;

	private int[] deviceIcon;
	private String roomName;
	private RelativeLayout immersive_com;

	private XMgerSildingFinishLayout_LinearLayout mSiliFinishLayout_LinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_simple_list);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_list);
		// On KitKat and newer the immersive placeholder is shown and the immersive style is
		// applied.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			immersive_com.setVisibility(View.VISIBLE);
			setImersiveExpersive(this);
		}

		super.onCreate(savedInstanceState);

		setPageTitle(R.string.frag_add_control);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back,
				R.string.app_ilight);

		// A completed swipe on this layout closes the screen. The list is passed to it as its
		// touch view.
		mSiliFinishLayout_LinearLayout = (XMgerSildingFinishLayout_LinearLayout) findViewById(R.id.sildingFinishLayout);
		mSiliFinishLayout_LinearLayout
				.setOnSildingFinishListener(new XMgerSildingFinishLayout_LinearLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						XMgerDeviceTypesActivity.this.finish();
					}
				});

		mSiliFinishLayout_LinearLayout.setTouchView(simple_list_view);
	}

	@Override
	protected void initComponentData(Intent intent) {
		// The adapter receives icons and titles as parallel arrays.
		deviceIcon = new int[] { R.drawable.remote_airconductor_1,
				R.drawable.remote_tv_1, R.drawable.remote_aircleaner_1 };
		// Part of the lookup key in createAndSaveDevice, together with the device name.
		roomName = intent.getStringExtra("roomName");
		simple_list_view.setAdapter(new XMgerSimpleListViewAdapter(this,
				R.layout.xmger_simple_list_item, deviceIcon, devTitle));
	}

	@OnClick(R.id.btn_nav_back)
	public void onCompClick(View v) {
		finish();
	}

	@Override
	protected void initComponentListener() {
		simple_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The screen closes after the save attempt even if it failed, because
				// createAndSaveDevice catches its own exceptions.
				createAndSaveDevice(position);
				finish();
			}
		});
	}

	/**
	 * Position 0 stores devType 1, position 1 stores devType 2, and so on. A record that already
	 * exists has its IR-code flag reset to 0 and its settings emptied, the same as a new one.
	 */
	public void createAndSaveDevice(int position) {
		DbUtils db = null;
		try {
			boolean flag = false;
			db = XMgerConstants.getDataBaseInstance(xContext);
			XMgerControlDevice device = db.findFirst(Selector
					.from(XMgerControlDevice.class)
					.where("devName", "=", devTitle[position])
					.and("roomName", "=", roomName));
			if (device == null) {
				device = new XMgerControlDevice();
				flag = true;
			} else {
				xContext.toastShow("该设备信息已存在!", Toast.LENGTH_LONG);
			}
			device.setDevName(devTitle[position]);
			device.setDevExistIrcode(0);
			device.setDevSettings("");
			device.setDevType(position + 1);
			device.setRoomName(roomName);
			device.setOperType(1);
			if (flag) {
				db.save(device);
			} else {
				db.update(device);
			}
			// The change flag is set before the report thread starts. The report runs on its own
			// thread and this method does not wait for it.
			Configs.getInstance().setDeviceTableChangeStatus(true);
			new Thread("Data Report Thread") {
				public void run() {
					new XMgerDataSync(xContext, xContext.getUserInfo()
							.getUserId()).reportNativeDevice(1);
				};
			}.start();
		} catch (Exception ex) {
			// Errors are only printed, so the caller cannot tell that the save failed.
			ex.printStackTrace();
		} finally {
			db.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FINISHED_CHOOSE_DEVICE is the result XMgerDevicesActivity sets after saving. It is passed on as a
		// broadcast and this screen closes too.
		if (resultCode == XMgerResultCode.FINISHED_CHOOSE_DEVICE) {
			Intent intent = new Intent("com.renlerix.app");
			intent.putExtra("resultCode", XMgerResultCode.FINISHED_CHOOSE_DEVICE);
			this.sendBroadcast(intent);
			finish();
		}
	}
}
