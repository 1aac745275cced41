/*
 * Hosts the main screen: a five-page ViewPager tied to a row of five radio buttons, with a left
 * sliding menu whose actions land in the public on...MenuClick handlers. Page and tab state are
 * kept in step both ways: a tab tap moves the pager, and a page change checks the matching radio
 * and recolors every label. A QR scan result is either parsed into local room and device rows or
 * handed to a fetch task, and outcomes travel as broadcasts on one action that receivers relay
 * into the page fragments. Exiting or logging out first starts a background thread that reports
 * local rooms and devices, optionally clearing them afterwards.
 */
package com.alterel.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerResultCode;
import com.alterel.db.XMgerBusManager;
import com.alterel.db.XMgerDataManager;
import com.alterel.db.XMgerDataSync;
import com.alterel.eitte.SystemBarTintManager;
import com.alterel.fragment.XMgerFragment;
import com.alterel.fragment.XMgerMainActionMenuFragment;
import com.alterel.fragment.XMgerNavCommunityFragment;
import com.alterel.fragment.XMgerNavCtrlPreviewFragment;
import com.alterel.fragment.XMgerNavMyFragment;
import com.alterel.fragment.XMgerNavRankFragment;
import com.alterel.fragment.XMgerOutdoorFragmentMain;
import com.alterel.qrcode.app.XMgerCaptureActivity;
import com.alterel.task.XMgerFetchRoomInfoByQRCode;
import com.alterel.widget.menu.slidingmenu.SlidingMenu;
import com.alterel.widget.menu.slidingmenu.app.SlidingMenuFragmentActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主Activity
 * 
 */
public class XMgerMainActivity extends SlidingMenuFragmentActivity {

	/** 滑动菜单操作管理实例对象 */
	private SlidingMenu sm;
	/** 退出计时器 **/
	private long exitTime;
	boolean isClosed = false;
	/**
	 * Index order here is the tab order: position 0 to 4 must match radio0 to radio4, because
	 * doClick, onPageSelected and the QR receiver all address fragments by position.
	 */
	private List<XMgerFragment> fragments;
	private ViewPager viewPager;
	private RadioButton radioOutdoor;
	private RadioButton radioControl;
	private RadioButton radioRank;
	private RadioButton radioCommunity;
	private RadioButton radioMy;
	/**
	 * Kept as a field because onPageSelected retints the status bar on every page change after
	 * onCreate has set the first color.
	 */
	private SystemBarTintManager tintManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout, the status-bar tint and the update check all run before super.onCreate.
		setContentView(R.layout.xmger_main_activity);
		// FLAG_TRANSLUCENT_STATUS exists only from KITKAT, so older devices skip it and keep an
		// opaque status bar.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.statusbar_bg);
		// The update check is limited to Wi-Fi before update is called, so the limit already
		// applies to this first check.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(this);
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so fragments receive results for the
		// whole life of the activity, including results posted as sticky broadcasts before
		// registration.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renlerix.app");
		receiver = new XMgerBroadcasetReceiver();
		registerReceiver(receiver,intentFilter);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent bit; the AND with the complement on the other branch
			// clears only that bit, leaving every other window flag as it was.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void initComponent() {
		// The sliding menu is set up before the pager and fragments, and both before the
		// superclass's own initComponent.
		setSlidingActionBarEnabled(true);
		initSlidingMenu();
		initFragment();
		super.initComponent();
	}

	/**
	 * Order matters: setViews must find the pager and radios before setAdapter and setListener use
	 * them.
	 */
	private void initFragment() {
		setViews();
		setAdapter();
		setListener();
	}

	private void setViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// With five pages, a limit of 7 is above the four neighbours a page can have, so every
		// fragment stays created and none is torn down when swiped away.
		viewPager.setOffscreenPageLimit(7);
		radioOutdoor = (RadioButton) findViewById(R.id.radio0);
		radioControl = (RadioButton) findViewById(R.id.radio1);
		radioRank = (RadioButton) findViewById(R.id.radio2);
		radioCommunity = (RadioButton) findViewById(R.id.radio3);
		radioMy = (RadioButton) findViewById(R.id.radio4);
	}

	/**
	 * Click handler for the five tab radios; each id maps to the same index in fragments. When the
	 * page actually changes, setCurrentItem also fires onPageSelected, which checks the radio and
	 * recolors again.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.radio0:
			viewPager.setCurrentItem(0);
			setRadioButtonColor(0);
			break;
		case R.id.radio1:
			viewPager.setCurrentItem(1);
			setRadioButtonColor(1);
			break;
		case R.id.radio2:
			viewPager.setCurrentItem(2);
			setRadioButtonColor(2);
			break;
		case R.id.radio3:
			viewPager.setCurrentItem(3);
			setRadioButtonColor(3);
			break;
		case R.id.radio4:
			viewPager.setCurrentItem(4);
			setRadioButtonColor(4);	
			break;
		}
	}
	/**
	 * 设置RadioButton的颜色
	 * @param radioChecked
	 * 
	 */
	private void setRadioButtonColor(int radioChecked) {
		// Exactly one label gets the selected color and the other four the unselected one; any
		// value outside 0 to 4 matches no branch and leaves all colors unchanged.
		if (radioChecked == 0) {
			radioOutdoor.setTextColor(getResources().getColor(R.color.tab_seleted_text));
			radioControl.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioRank.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioCommunity.setTextColor(getResources().getColor(R.color.tab_unseleted_text));	
			radioMy.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
		}else if (radioChecked == 1) {
			radioOutdoor.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioControl.setTextColor(getResources().getColor(R.color.tab_seleted_text));
			radioRank.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioCommunity.setTextColor(getResources().getColor(R.color.tab_unseleted_text));	
			radioMy.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
		}else if (radioChecked == 2) {
			radioOutdoor.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioControl.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioRank.setTextColor(getResources().getColor(R.color.tab_seleted_text));
			radioCommunity.setTextColor(getResources().getColor(R.color.tab_unseleted_text));	
			radioMy.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
		}else if (radioChecked == 3) {
			radioOutdoor.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioControl.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioRank.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioCommunity.setTextColor(getResources().getColor(R.color.tab_seleted_text));	
			radioMy.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
		}else if (radioChecked == 4) {
			radioOutdoor.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioControl.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioRank.setTextColor(getResources().getColor(R.color.tab_unseleted_text));
			radioCommunity.setTextColor(getResources().getColor(R.color.tab_unseleted_text));	
			radioMy.setTextColor(getResources().getColor(R.color.tab_seleted_text));
		}
	}

	private void setAdapter() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragments = new ArrayList<XMgerFragment>();
		// These five adds fix the page order; reordering them without reordering the radio ids and
		// the switch cases would show the wrong page for a tab.
		fragments.add(new XMgerOutdoorFragmentMain());
		fragments.add(new XMgerNavCtrlPreviewFragment());
		fragments.add(new XMgerNavRankFragment());
		fragments.add(new XMgerNavCommunityFragment());
		fragments.add(new XMgerNavMyFragment());
		MyPagerAdapter adapter = new MyPagerAdapter(fragmentManager);
		viewPager.setAdapter(adapter);
	}
	/**
	 * Returns the prebuilt instances from fragments rather than creating new ones, so
	 * getItem(position) always yields the same object the receivers talk to.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	private void setListener() {
		// Keeps the tabs in step when the user swipes, since a swipe does not go through doClick.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			@Override
			public void onPageSelected(int position) {
				// Every case sets the same tint color; only the checked radio and the highlighted
				// label differ.
				switch (position) {
				case 0:
					radioOutdoor.setChecked(true);
					setRadioButtonColor(0);
					/** 设置状态栏泛色 */
					tintManager.setStatusBarTintResource(R.color.navigation_backgroud);
					break;
				case 1:
					radioControl.setChecked(true);
					setRadioButtonColor(1);
					/** 设置状态栏泛色 */
					tintManager.setStatusBarTintResource(R.color.navigation_backgroud);
					break;
				case 2:
					radioRank.setChecked(true);
					setRadioButtonColor(2);
					/** 设置状态栏泛色 */
					tintManager.setStatusBarTintResource(R.color.navigation_backgroud);
					break;
				case 3:
					radioCommunity.setChecked(true);
					setRadioButtonColor(3);	
					/** 设置状态栏泛色 */
					tintManager.setStatusBarTintResource(R.color.navigation_backgroud);
					break;
				case 4:
					radioMy.setChecked(true);
					setRadioButtonColor(4);
					/** 设置状态栏泛色 */
					tintManager.setStatusBarTintResource(R.color.navigation_backgroud);
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

	}

	
	/**
	 * @Description:初始化滑动菜单
	 */
	public void initSlidingMenu() {
		// init menu fragment
		setBehindContentView(R.layout.xmger_menu_frame);
		// Puts the action menu fragment into the behind view as the sliding menu's content.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new XMgerMainActionMenuFragment()).commit();
		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open sliding menu; only when the menu is shut does it count towards
		// the double-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sm.isMenuShowing()) {
				sm.toggle(true);
				return true;
			}
			// exitTime starts at 0, so the first press always shows the toast. Example: a press at
			// 10000 ms stores 10000; a second press at 11500 ms gives 1500, not over 2000, and
			// exits; a press at 13000 ms gives 3000 and only shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) { // System.currentTimeMillis()无论何时调用，肯定大于2000
				Toast.makeText(this, "再按一次退出ILight家居", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// When logged in, the report runs with clearing off, so local rows survive the
				// exit. join blocks the UI thread until the upload finishes; an interruption is
				// ignored and exit goes on.
				if (xContext.isLogined()) {
					try {
						reportService(false).join();
					} catch (InterruptedException e) {
					}
				}
				// exitApp, finish and System.exit run in that order, so the process is killed even
				// if other activities remain.
				xContext.exitApp();
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 服务器上报操作; the local rows are cleared after the report has read them when asked.
	 */
	private Thread reportService(final boolean clearAfterReport) {
		// The user id is read on the caller's thread before the worker starts, so the report uses
		// the id of the user logged in at call time.
		final String userId = xContext.getUserInfo().getUserId();
		// Returns the started thread so a caller can join it, as onKeyDown does; onLogoutMenuClick
		// does not join, so logout goes on while the report runs.
		Thread reportThread = new Thread("Data Report Thread") {
			@Override
			public void run() {
				XMgerDataSync dataSync = new XMgerDataSync(xContext, userId);

				// Devices are reported only when the room report returns true; a failed room
				// report also skips the device report.
				if (dataSync.reportNativeRoom(1)) {
					dataSync.reportNativeDevice(1);
				}
				// Clearing runs after both report calls have returned, so the report reads the
				// rows before they are deleted.
				if (clearAfterReport) {
					clearNativeSQLiteDataBase();
				}
			};
		};
		reportThread.start();
		return reportThread;
	}

	/**
	 * 清空SQLite本地数据库操作
	 */
	private void clearNativeSQLiteDataBase() {
		// Rooms are deleted before devices inside one try, so a DbException on the rooms skips the
		// device delete; the exception is only logged.
		DbUtils db = XMgerConstants.getDataBaseInstance(xContext);

		try {
			db.deleteAll(XMgerRoom.class);
			db.deleteAll(XMgerControlDevice.class);
		} catch (DbException ex) {
			Log.d("XMgerMainActivity","clearNativeSQLiteDataBase:" + ex.toString());
		}
	}

	/**
	 * @Description:切换视图
	 */
	public void switchContent() {
		// Closes the sliding menu 50 ms later; every menu handler calls this before starting its
		// own action.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSlidingMenu().showContent();
			}
		}, 50);
	}

	/**
	 * Opens the login screen only when nobody is logged in; otherwise it just shows a toast.
	 */
	public void onLoginMenuClick() {
		switchContent();
		if (!xContext.isLogined()) {
			Intent intent = new Intent(this, XMgerPreviewLoginActivity.class);
			startActivity(intent);
		} else {
			xContext.toastShow(R.string.alert_already_login);
		}

	}

	public void onLookupIlightsMenuClick() {
		switchContent();
		if (xContext.isLogined()) {
			Intent intent = new Intent(this, XMgerLookupIlightDevices.class);
			startActivity(intent);
		} else {
			xContext.toastShow(R.string.alert_not_login);
		}
	}

	/**
	 * Request code 1 is the code onActivityResult matches to handle the scan result.
	 */
	public void onQRMenuClick() {
		switchContent();
		if (xContext.isLogined()) {
			Intent intent = new Intent(this, XMgerCaptureActivity.class);
			startActivityForResult(intent, 1);
			
		} else {
			xContext.toastShow(R.string.alert_not_login);
		}
	}

	public void onSignUpMenuClick() {
		XMgerBusManager.onSignUp(this, xContext, getString(R.string.app_ilight));
	}

	/**
	 * Does nothing unless logged in. It starts the report with clearing on, marks the user logged
	 * out, opens the welcome screen and calls exitApp, all without waiting for the report thread.
	 */
	public void onLogoutMenuClick() {
		switchContent();
		if (xContext.isLogined()) {
			reportService(true);
			xContext.setLogined(false);
			Intent intent = new Intent(this, XmgerWelcomeActivity.class);
			startActivity(intent);
			xContext.exitApp();
		}
	}

	public void onSystemWifiSettingMenuClick() {
		switchContent();
		// Above GINGERBREAD_MR1, i.e. API 11 and up, it opens the Wi-Fi settings page directly;
		// older devices get the general settings screen.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		} else {
			startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// The home item is consumed and does nothing, so the superclass never sees it.
		case android.R.id.home:
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Social sharing controller; onActivityResult uses it to pass results on to its SSO handler.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request code, is first offered to the SSO handler when one is
		// registered for that code.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case 1:
			if (resultCode == XMgerResultCode.FINISHED_QR_CODE) {
				String scanResult = data.getStringExtra("QRCode");

				Log.d("caoDan", "扫过来的二维码信息" + scanResult);
				// A scan without room_name is rejected with a toast; this return also skips
				// super.onActivityResult.
				if (!scanResult.contains("room_name")) {
					Toast.makeText(this, "请对准ILight设备二维码", Toast.LENGTH_SHORT).show();
					return;
				} else {
					int type_start_position = scanResult.indexOf("type:");
					int type_end_position = scanResult.indexOf(",ssid");
					// The type is the text between "type:" and ",ssid". Example: if "type:" starts
					// at index 50 and ",ssid" at 56, substring(55, 56) yields the single character
					// at 55, and it must parse as an int or parseInt throws.
					int type = Integer.parseInt(scanResult.substring(type_start_position + 5, type_end_position));
					if (type == 1) { // 室外模式
						Log.d("caoDan", "室外模式");
						String qrResult = scanResult.toString();
						Log.d("caoDan", "室外模式的二维码信息" + qrResult);
						// The mac and ssid are taken at fixed character offsets, so the scan text
						// must follow exactly the layout these offsets assume.
						String mac = qrResult.substring(4, 39);
						// The room name runs from one character past the end of "room_name" to one
						// character before the first "type".
						String roomName = qrResult.substring(qrResult.indexOf("room_name") + 10, qrResult.indexOf("type") - 1);
						String ssid = qrResult.substring(qrResult.length() - 21, qrResult.length() - 13);
						int isExist = 0;
						List<XMgerRoom> listRoomInfo = new ArrayList<XMgerRoom>();
						List<XMgerControlDevice> listDeviceInfo = new ArrayList<XMgerControlDevice>();
						XMgerRoom xMgerRoom = null;
						try {
							DbUtils dbUtils = XMgerDataManager.openDataBase(this);
							List<XMgerRoom> roomsWithMac = dbUtils.findAll(Selector.from(XMgerRoom.class).where("mac", "=", mac));

							List<XMgerRoom> roomsWithName = dbUtils.findAll(Selector.from(XMgerRoom.class).where("roomName", "=", roomName));
							// A room counts as existing only when some row matches the mac and
							// some row matches the name; a known mac with a new name passes and is
							// saved.
							if (roomsWithMac.size() != 0 && roomsWithName.size() != 0) {
								Toast.makeText(this, "该房间信息已存在!", Toast.LENGTH_SHORT).show();
								return;
							} else {
								if (isExist == 0) {
									xMgerRoom = new XMgerRoom();
								}
								xMgerRoom.setPort(XMgerConstants.ILIGHT_TCP_PORT);
								xMgerRoom.setRoomName(roomName);
								xMgerRoom.setIp(XMgerConstants.ILIGHT_WIFI_LOCAL_IP);
								xMgerRoom.setMac(qrResult.substring(4, 39));
								xMgerRoom.setiLightSSID(ssid);
								xMgerRoom.setiLightMode(3);
								// The password is everything after the first "pwd:" up to the end
								// of the scan text.
								xMgerRoom.setiLightPwd(qrResult.substring(qrResult.indexOf("pwd:") + 4));
								xMgerRoom.setRouteCapability("");
								xMgerRoom.setRoutePwd("");
								xMgerRoom.setRouteSSID("");
								xMgerRoom.setOperType(1);
								listRoomInfo.add(xMgerRoom);
								// Reuses the lighting device already recorded for this room name
								// if there is one, so a repeat scan updates that row instead of
								// adding a second one.
								XMgerControlDevice xMgerControlDevice = dbUtils
										.findFirst(Selector.from(XMgerControlDevice.class).where("roomName", "=", xMgerRoom.getRoomName())
												.and("devName", "=", "灯光"));
								if (xMgerControlDevice == null) { // 新增表中无此id，新增数据
									xMgerControlDevice = new XMgerControlDevice();
									xMgerControlDevice.setRoomName(xMgerRoom.getRoomName());
									xMgerControlDevice.setDevExistIrcode(0);
									xMgerControlDevice.setDevName("灯光");
									xMgerControlDevice.setDevNum("0");
									xMgerControlDevice.setDevSettings("");
									xMgerControlDevice.setDevType(0);
								}
								// The operation type is set on reused devices as well as new ones,
								// like the room row above.
								xMgerControlDevice.setOperType(1);
								listDeviceInfo.add(xMgerControlDevice);
								// Rooms are saved before devices; both lists hold one entry here.
								dbUtils.saveOrUpdateAll(listRoomInfo);
								dbUtils.saveOrUpdateAll(listDeviceInfo);
								dbUtils.close();
								// The change flags are raised before the broadcast, so any code
								// that reacts to the broadcast already sees the tables marked as
								// changed.
								Configs.getInstance().setRoomTableChangeStatus(true);
								Configs.getInstance().setDeviceTableChangeStatus(true);
								// Sent sticky on the activity's own action, so the main receiver
								// forwards it to all fragments and then removes it.
								Intent intent = new Intent("com.renlerix.app");
								intent.putExtra("resultCode", XMgerResultCode.SUCCESS_FETCHED_ROOM_INFO_BY_QRCODE);
								xContext.sendStickyBroadcast(intent);
								Toast.makeText(this, "房间数据获取成功!", Toast.LENGTH_SHORT).show();
							}

						} catch (DbException e) {
							Toast.makeText(this, "房间数据获取失败!", Toast.LENGTH_SHORT).show();
							Log.d("caoDan", e.toString());
							return;
						}
					} else { // 室内模式
						Log.d("caoDan", "室内模式");
						// Indoor scans are not parsed here; the task gets a fixed first argument
						// and the same fixed-offset slice of the scan text.
						XMgerFetchRoomInfoByQRCode xMgerFetchRoomInfoByQRCode = new XMgerFetchRoomInfoByQRCode(this, getString(R.string.data_loading), getString(R.string.please_waiting, getString(R.string.data_loading)));
						xMgerFetchRoomInfoByQRCode.execute("10001", scanResult.substring(4, 39));
					}
					IntentFilter qrIntentFilter = new IntentFilter();
					qrIntentFilter.addAction("com.renlerix.app");
					// Registered at most once, on the first scan result that gets this far, and
					// from then on it shares the action with the main receiver, so later
					// broadcasts reach both.
					if (qrReceiver == null) {
						qrReceiver = new XMgerBroadCastReceiverFromQR();
						registerReceiver(qrReceiver, qrIntentFilter);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private XMgerBroadcasetReceiver receiver;
	
	/**
	 * Relays every broadcast on the app's action to all five fragments, passing the resultCode
	 * extra, which defaults to 0 when absent.
	 */
	class XMgerBroadcasetReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			for (int i = 0; i < fragments.size(); i++) {
				fragments.get(i).onReceiver(intent.getIntExtra("resultCode", 0), intent);
			}
			// Removing the sticky copy after delivery stops it from being delivered again when a
			// receiver registers later.
			context.removeStickyBroadcast(intent);
		}
	}

	private XMgerBroadCastReceiverFromQR qrReceiver;

	/**
	 * Sends each broadcast only to the fragment at index 1, the control page, with a fixed code of
	 * 17 rather than the intent's own resultCode.
	 */
	class XMgerBroadCastReceiverFromQR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			XMgerFragment fragment = fragments.get(1);
			fragment.onReceiver(17, intent);

		}
	}
	@Override
	protected void onDestroy() {
		// The main receiver is always registered in onCreate; the QR receiver only after a scan
		// result, hence its null check.
		unregisterReceiver(receiver);
		if (qrReceiver != null) {
			unregisterReceiver(qrReceiver);
		}
		super.onDestroy();
	}
}
