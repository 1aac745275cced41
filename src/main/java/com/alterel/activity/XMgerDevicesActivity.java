/*
 * Lists the models of one device type taken from the intent, and every row uses the same icon. A
 * tap saves or updates a record with that type for the current room. It then sets the
 * FINISHED_CHOOSE_DEVICE result and closes. As on the types screen, each save flags the device
 * table and reports native devices on a background thread.
 */
package com.alterel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class XMgerDevicesActivity extends XMgerBaseActivity {

	@ViewInject(R.id.btn_nav_back)
	private TextView btn_nav_back;
	@ViewInject(R.id.simple_list_view)
	private ListView devices;
	@ViewInject(R.id.tv_nav_title)
	private TextView tv_nav_title;

	/**
	 * Read from the "deviceType" extra, which defaults to 0. The same value is stored as the
	 * record's devType.
	 */
	private int deviceType;
	private String roomName;
	private String[] devTitle;
	private int[] deviceIcon;
	private XMgerSildingFinishLayout_LinearLayout mSiliFinishLayout_LinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_simple_list);
		super.onCreate(savedInstanceState);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, null);
		mSiliFinishLayout_LinearLayout = (XMgerSildingFinishLayout_LinearLayout) findViewById(R.id.sildingFinishLayout);
		mSiliFinishLayout_LinearLayout
				.setOnSildingFinishListener(new XMgerSildingFinishLayout_LinearLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						XMgerDevicesActivity.this.finish();
					}
				});

		mSiliFinishLayout_LinearLayout.setTouchView(devices);
	}

	@Override
	protected void loadData(Intent intent) {
		deviceType = intent
				.getIntExtra("deviceType", 0);
		roomName = intent.getStringExtra("roomName");
		// Types 1, 2 and 3 each pick their own title array, icon and page title. This value is the
		// icon that starts out before the switch.
		int icon = R.drawable.remote_airconductor_1;
		switch (deviceType) {
		case 1:
			devTitle = getResources().getStringArray(R.array.device_type_list_0);
			icon = R.drawable.remote_airconductor_1;
			setPageTitle(R.string.frag_choose_ac);
			break;
		case 2:
			devTitle = getResources().getStringArray(R.array.device_type_list_1);
			icon = R.drawable.remote_tv_1;
			setPageTitle(R.string.frag_choose_tv);
			break;
		case 3:
			devTitle = getResources().getStringArray(R.array.device_type_list_2);
			icon = R.drawable.remote_aircleaner_1;
			setPageTitle(getString(R.string.frag_choose_airclear));
			break;
		}
		// One icon per title keeps the two arrays the same length, as the adapter pairs them by
		// index.
		deviceIcon = new int[devTitle.length];
		for (int i = 0; i < devTitle.length; i++) {
			deviceIcon[i] = icon;
		}

		devices.setAdapter(new XMgerSimpleListViewAdapter(this,
				R.layout.xmger_simple_list_item, deviceIcon, devTitle));
	}

	@OnClick(R.id.btn_nav_back)
	public void onCompClick(View v) {
		finish();
	}

	@Override
	protected void initComponentListener() {
		devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				createAndSaveDevice(position);
				// This result makes XMgerDeviceTypesActivity broadcast and close as well.
				setResult(XMgerResultCode.FINISHED_CHOOSE_DEVICE);
				finish();
			}
		});
	}

	/**
	 * Unlike the types screen, this stores the type taken from the intent rather than a position,
	 * and shows no toast when the record already exists.
	 */
	public void createAndSaveDevice(int position) {
		DbUtils db = null;
		try {
			boolean flag = false;
			db = XMgerConstants.getDataBaseInstance(xContext);
			// A record with the same name in the same room is reused; another room gets its own.
			XMgerControlDevice device = db.findFirst(Selector
					.from(XMgerControlDevice.class)
					.where("devName", "=", devTitle[position])
					.and("roomName", "=", roomName));
			if (device == null) {
				device = new XMgerControlDevice();
				flag = true;
			}
			// An existing record is overwritten. Its IR-code flag goes back to 0 and its settings
			// are emptied.
			device.setDevName(devTitle[position]);
			device.setDevExistIrcode(0);
			device.setDevSettings("");
			device.setDevType(deviceType);
			device.setRoomName(roomName);
			device.setOperType(1);
			if (flag) {
				db.save(device);
			} else {
				db.update(device);
			}
			// The change flag is set first, then the report thread starts without being waited
			// for.
			Configs.getInstance().setDeviceTableChangeStatus(true);
			new Thread("Data Report Thread") {
				public void run() {
					new XMgerDataSync(xContext, xContext.getUserInfo()
							.getUserId()).reportNativeDevice(1);
				};
			}.start();
		} catch (Exception ex) {
			// Errors are only printed, and the item click still sets the result and closes the
			// screen.
			ex.printStackTrace();
		} finally {
			db.close();
		}
	}
}
