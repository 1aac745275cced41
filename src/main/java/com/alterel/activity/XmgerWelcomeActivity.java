/*
 * Shows a splash screen that leaves after one second by calling the XMgerBusManager boot routine
 * and finishing through an animated exit; back presses are ignored meanwhile. On a first run,
 * detected through the isNewInstall flag in the "ilight" preferences, it creates the room,
 * control-device and city-history tables and then clears the flag. Two public helpers write the
 * room and device tables to the log and, for a logged-in user, store fixed network settings into
 * one room.
 */
package com.alterel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.renlerix.app.R;
import com.alterel.bean.XMgerCityHostory;
import com.alterel.bean.XMgerControlDevice;
import com.alterel.bean.XMgerRoom;
import com.alterel.constans.XMgerConstants;
import com.alterel.db.XMgerBusManager;
import com.alterel.utils.XMgerAnimationUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class XmgerWelcomeActivity extends XMgerBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化沉浸式特效
		setImersiveExpersive(this);
		setContentView(R.layout.activity_welcome);
		super.onCreate(savedInstanceState);
		redirectByTime();
	}

	@Override
	protected void loadData(Intent intent) {
		SharedPreferences preferences = getSharedPreferences(
				"ilight", Context.MODE_PRIVATE);
		// The default of true makes a missing key count as a fresh install. The flag is cleared
		// only after loadFirstInstall returns, and commit writes it synchronously.
		boolean isNewInstall = preferences.getBoolean(
				"isNewInstall", true);
		if (isNewInstall) {
			loadFirstInstall();
			preferences.edit()
					.putBoolean("isNewInstall", false)
					.commit();
		}
	}

	public void lookupDB() {
		DbUtils db = XMgerConstants.getDataBaseInstance(this);
		try {
			List<XMgerRoom> rooms = db.findAll(XMgerRoom.class);
			Log.d("table", "------------------XMgerRoom------------------");
			for (XMgerRoom room : rooms) {
				Log.d("table", room.toString());
			}
			Log.d("table",
					"------------------XMgerControlDevice------------------");
			List<XMgerControlDevice> devices = db
					.findAll(XMgerControlDevice.class);
			for (XMgerControlDevice device : devices) {
				Log.d("table", device.toString());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		db.close();
	}

	public void insertTestData() {
		if (xContext.isLogined()) {
			DbUtils db = XMgerConstants.getDataBaseInstance(this);
			try {
				XMgerRoom room = db.findFirst(Selector
						.from(XMgerRoom.class)
						.where("roomName",
								"=",
								"\u5ba2\u5385"));
				// Sets two comma-separated MAC addresses, an IP and an SSID. The update writes
				// only those three columns and leaves the room's other fields as stored.
				room.setMac("AC:A2:13:B5:41:F1,AC:A2:13:B5:40:F0");
				room.setIp("192.168.1.150");
				room.setiLightSSID("XYY_40F1");
				db.update(room, "mac", "ip", "iLightSSID");
				db.close();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadFirstInstall() {
		// Opens database version 1 with an empty upgrade listener. createTableIfNotExist makes
		// repeated runs harmless, and the finally block closes the handle even when table creation
		// throws.
		DbUtils db = DbUtils.create(this, "ilight.db",
				1, new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
					}
				});
		try {
			db.createTableIfNotExist(XMgerRoom.class);
			db.createTableIfNotExist(XMgerControlDevice.class);
			db.createTableIfNotExist(XMgerCityHostory.class);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Left empty so back cannot interrupt the splash before the timed redirect.
	 */
	@Override
	public void onBackPressed() {
	}

	private void redirectByTime() {
		// 启动一个定时器，实现1s后跳到主界面
		Handler handler = new Handler();
		// After 1000 ms the boot routine receives this activity, and then finish goes through the
		// overridden exit-animation path below.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 跳转至主界面
				XMgerBusManager.onBoot(XmgerWelcomeActivity.this);
				finish();
			}
		}, 1000);
	}

	@Override
	public void finish() {
		XMgerAnimationUtil.finishActivityAnimation(this);
		super.finish();
	}
}
