/*
 * Finds iLight devices, lists each one as a group with its details in an expandable list, and
 * opens a device's configuration page when its row is tapped. initComponent adds a scan button,
 * creates the group and child lists that the adapter keeps, and runs a first scan. Each scan runs
 * XMgerIlightScanTask, which builds new lists from XMgerHiLinkScan on the worker thread and copies
 * them into the adapter's lists on the UI thread. Child clicks read the "ip" and "ssid" of the
 * tapped row and start XMgerWebViewActivity with them.
 */
package com.alterel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.adapters.XMgerIlightInfoAdapter;
import com.alterel.network.XMgerHiLinkScan;
import com.alterel.task.XMgerAsyncTask;
import com.alterel.widget.XMgerSildingFinishLayout_LinearLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMgerLookupIlightDevices extends XMgerBaseActivity {

	@ViewInject(R.id.ilight_devices_info)
	private ExpandableListView ilight_devices_info;

	private XMgerIlightInfoAdapter adapter;
	/**
	 * Group titles, one SSID per device; index i matches child.get(i).
	 */
	private List<String> group;
	/**
	 * Per device, a list holding one map with the keys ssid, pwd, mac, ip, route, route_pwd and
	 * mode.
	 */
	private List<List<Map<String, String>>> child;
	private RelativeLayout immersive_com;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_ilight_devices_info);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_com);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setImersiveExpersive(this);
			immersive_com.setVisibility(View.VISIBLE);
		}
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.ilight_info_title);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, null);
		XMgerSildingFinishLayout_LinearLayout mSildingFinishLayout = (XMgerSildingFinishLayout_LinearLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new XMgerSildingFinishLayout_LinearLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				XMgerLookupIlightDevices.this.finish();
			}
		});
		// The layout itself is the touch area for the swipe that closes the screen.
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);

	}

	protected void initComponent() {

		TextView btnRightButton = new TextView(this);
		btnRightButton.setTextColor(Color.WHITE);
		btnRightButton.setText("扫描");
		btnRightButton.setBackgroundResource(R.drawable.nav_btn_selector);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		btnRightButton.setPadding(getResources().getDimensionPixelSize(R.dimen.navigation_btn_padding), 0, getResources().getDimensionPixelSize(R.dimen.navigation_btn_padding), 0);
		btnRightButton.setGravity(Gravity.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		btnRightButton.setLayoutParams(params);
		getNavContainer().addView(btnRightButton);
		btnRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XMgerLookupIlightDevices.this.scanIlight();
			}
		});

		group = new ArrayList<String>();
		child = new ArrayList<List<Map<String, String>>>();
		// The adapter keeps these two list objects, so later scans change their contents instead
		// of assigning new lists.
		adapter = new XMgerIlightInfoAdapter(this, group, child);
		ilight_devices_info.setAdapter(adapter);
		ilight_devices_info.setCacheColorHint(0);
		// The first scan starts as soon as the list is set up; the nav button repeats it.
		scanIlight();
	}

	public void scanIlight() {
		// A new task object is made for every scan, with its progress title and message taken from
		// string resources.
		new XMgerIlightScanTask(this, getString(R.string.ilight_info_scan_title), getString(R.string.ilight_info_scan_waiting)).execute();
	}

	@Override
	protected void initComponentListener() {
		super.initComponentListener();
		ilight_devices_info.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Each group holds a single child, so childPosition is 0 and the map is that
				// device's details.
				String ip = child.get(groupPosition).get(childPosition).get("ip");
				Intent intent = new Intent(XMgerLookupIlightDevices.this, XMgerWebViewActivity.class);
				intent.putExtra("showShareButton", false);
				intent.putExtra("pageTitle", new StringBuilder(String.valueOf(child.get(groupPosition).get(childPosition).get("ssid"))).append("网络配置").toString());
				intent.putExtra("canScroll", true);
				intent.putExtra("username", "admin");
				intent.putExtra("password", "admin");
				intent.putExtra("loadUrl", String.format("http://%s/home.asp", ip));
				startActivity(intent);
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});

	}

	class XMgerIlightScanTask extends XMgerAsyncTask<Void, Void, Boolean> {

		/** The scan's rows, built on the worker thread and put into the adapter's lists on the UI thread; null while the scan could not start. */
		private List<String> scanGroup;
		/**
		 * Parallel to scanGroup: entry i is the one-element child list for group i.
		 */
		private List<List<Map<String, String>>> scanChild;

		public XMgerIlightScanTask(Context context, String title, String message) {
			super(context, title, message);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean flag = false;
			XMgerHiLinkScan hiLinkScan = new XMgerHiLinkScan();
			// When no connection is made the scan lists stay null and the result is false, so
			// onPostExecute leaves the shown rows unchanged.
			if (hiLinkScan.createConnection()) {
				scanGroup = new ArrayList<String>();
				scanChild = new ArrayList<List<Map<String, String>>>();
				List<Map<String, String>> dataList = hiLinkScan.getHwInfo();
				for (int i = 0; i < dataList.size(); i++) {
					Map<String, String> dataMap = dataList.get(i);
					// The value is split on commas: field 0 is the SSID and field 2, when present,
					// the password; e.g. "net,x,pw" gives ssid "net" and pwd "pw", while "net,x"
					// gives an empty pwd.
					String[] ilightWifiInfo = dataMap.get("at+RapWIFI=?").split(",");
					scanGroup.add(ilightWifiInfo[0]);
					List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
					Map<String, String> childitem = new HashMap<String, String>();
					childitem.put("ssid", ilightWifiInfo[0]);
					childitem.put("pwd", ilightWifiInfo.length > 2 ? ilightWifiInfo[2] : "");
					childitem.put("mac", dataMap.get("at+Get_MAC=?"));
					// Only the first comma field of this value is kept as the device address.
					childitem.put("ip", dataMap.get("at+RBrCurIp=?").split(",")[0]);
					String[] routeWifiInfo = dataMap.get("at+RstaWIFI=?").split(",");
					// Router name and password are taken only when at least three fields come
					// back; otherwise both are stored as empty strings.
					if (routeWifiInfo.length > 2) {
						childitem.put("route", routeWifiInfo[0]);
						childitem.put("route_pwd", routeWifiInfo[2]);
					} else {
						childitem.put("route", "");
						childitem.put("route_pwd", "");
					}
					// The value "0" selects the first mode label; any other value, or a missing
					// key, selects the second.
					childitem.put("mode", "0".equals(dataMap.get("at+ROperMode=?")) ? "室内模式" : "室外模式");
					itemList.add(childitem);
					scanChild.add(itemList);
					// flag turns true once at least one device is read, so an empty device list
					// yields false.
					flag = true;
				}
				// The connection is closed only on this path, after all rows are built.
				hiLinkScan.close();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The shown rows are replaced whenever a connection was made, even with zero devices,
			// so an empty scan clears the list before the message appears.
			if (scanGroup != null) {
				group.clear();
				child.clear();
				group.addAll(scanGroup);
				child.addAll(scanChild);
				adapter.notifyDataSetChanged();
			}
			// false covers both a failed connection and a scan that found no device.
			if (!result) {
				Toast.makeText(XMgerLookupIlightDevices.this, "没有扫描到iLight设备!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
