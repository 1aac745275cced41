/*
 * Lets the user pick a province on the first wheel and an area of it on the second wheel, then
 * returns both names to the caller. initComponentData reads the preset names and calls loadData,
 * which fills the province list from XMgerCityDBHelper and builds the province wheel. loadArea
 * then loads the areas of the province at index current and rebuilds the area wheel. Scrolling the
 * province wheel sets current and reloads the areas, and the finish button in the navigation bar
 * reads both wheels' positions.
 */
package com.alterel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.constans.XMgerResultCode;
import com.alterel.adapters.XMgerCityAdapter;
import com.alterel.bean.XMgerLocation;
import com.alterel.db.XMgerCityDBHelper;
import com.alterel.widget.wheel.OnWheelChangedListener;
import com.alterel.widget.wheel.WheelView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class XMgerLocationChooseActivity extends XMgerBaseActivity {

	@ViewInject(R.id.person_city)
	protected WheelView city;

	@ViewInject(R.id.person_area)
	protected WheelView area;


	private RelativeLayout immersive_com;
	private XMgerCityAdapter cityAdapter = null;
	/**
	 * Rows shown by the city wheel; they come from getProvince, so each entry is a province.
	 */
	private List<XMgerLocation> chinaCitys = new ArrayList<XMgerLocation>();
	/**
	 * Rows of the area wheel, cleared and refilled in place by loadArea for the province at index
	 * current.
	 */
	private List<XMgerLocation> chinaArea = new ArrayList<XMgerLocation>();
	private XMgerCityAdapter areaAdapter = null;
	private String initProvince = "";
	private String initCity = "";
	/**
	 * Index of the selected province in chinaCitys, shared by refreshCity, the wheel listener and
	 * loadArea.
	 */
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_location_choose_activity);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_location);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			immersive_com.setVisibility(View.VISIBLE);
			setImersiveExpersive(this);
		}
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.wheel_city_select);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, null);
		showFinishSelectButton();
	}

	@Override
	protected void initComponentData(Intent intent) {
		// Either extra may be missing; the null and empty checks in refreshCity and refreshArea
		// then leave index 0 selected.
		this.initProvince = intent.getStringExtra("province");
		this.initCity = intent.getStringExtra("city");
		loadData();
	}

	protected void showFinishSelectButton() {
		TextView btnFinish = new TextView(this);
		btnFinish.setTextColor(getResources().getColor(R.color.common_white));
		btnFinish.setId(R.id.btn_ilight_scan);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		btnFinish.setGravity(Gravity.CENTER_VERTICAL);
		btnFinish.setText(R.string.finish);
		btnFinish.setPadding(getResources().getDimensionPixelSize(R.dimen.navigation_btn_padding), 0, getResources().getDimensionPixelSize(R.dimen.navigation_btn_padding), 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		btnFinish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("city", chinaCitys.get(city.getCurrentItem()).getName());
				// The area name is read inside a try block that drops any Throwable, so when the
				// area list has no row at the wheel's position the result carries only "city".
				try{
					intent.putExtra("area", chinaArea.get(area.getCurrentItem()).getName());
				}catch(Throwable e){
				}
				setResult(XMgerResultCode.FINISHED_LOCATION_CHOOSE, intent);
				// Leaves through the back path after the result is set, so the caller receives
				// FINISHED_LOCATION_CHOOSE with the chosen names.
				onBackPressed();
			}
		});
		getNavContainer().addView(btnFinish, params);
	}

	/**
	 * A new adapter over chinaArea is built on every call, so each province change replaces the
	 * wheel's whole data set.
	 */
	private void refreshArea() {
		areaAdapter = new XMgerCityAdapter(this, chinaArea);
		areaAdapter.setTextColor(Color.WHITE);
		areaAdapter.setItemResource(R.layout.xmger_text_wheel_black_layout);
		area.setWheelBackground(android.R.color.transparent);
		area.setWheelForeground(R.drawable.wheel_val_holo);
		area.setShadowColor(Color.WHITE, 0x88FFFFFF, 0x00FFFFFF);
		area.setDrawShadows(false);
		// The preset initCity is looked up again on every rebuild, not the area picked before;
		// with no preset, index 0 is selected.
		int curIndex = 0;
		if (this.initCity != null && this.initCity.length() > 0) {
			curIndex = areaAdapter.getItemIndex(this.initCity);
		}
		area.setViewAdapter(areaAdapter);
		area.setCurrentItem(curIndex);
	}

	private void refreshCity() {
		cityAdapter = new XMgerCityAdapter(this, chinaCitys);
		cityAdapter.setTextColor(Color.WHITE);
		cityAdapter.setItemResource(R.layout.xmger_text_wheel_black_layout);
		city.setWheelBackground(android.R.color.transparent);
		city.setWheelForeground(R.drawable.wheel_val_holo);
		city.setShadowColor(Color.WHITE, 0x88FFFFFF, 0x00FFFFFF);
		city.setDrawShadows(false);
		// Reset before the lookup so that a missing or empty preset province selects index 0.
		current = 0;
		if (this.initProvince != null && this.initProvince.length() > 0) {
			current = cityAdapter.getItemIndex(this.initProvince);
		}
		city.setViewAdapter(cityAdapter);
		// When the wheel moves from item 0 to 3, current becomes 3 and the areas of
		// chinaCitys.get(3) are loaded into the second wheel.
		city.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				current = newValue;
				loadArea();
			}
		});
		city.setCurrentItem(current);
	}

	public void loadArea() {
		this.chinaArea.clear();
		this.chinaArea.addAll(XMgerCityDBHelper.getInstance().getCity(chinaCitys.get(current)));
		updateArea();
	}

	public void loadData() {
		// The helper is given this context before its getProvince and getCity queries are used.
		XMgerCityDBHelper.getInstance().init(this);
		this.chinaCitys.clear();
		this.chinaCitys.addAll(XMgerCityDBHelper.getInstance().getProvince());
		updateCity();
		// Runs after updateCity so that current already holds the preset province's index when its
		// areas are queried.
		loadArea();
	}

	public void updateCity() {
		refreshCity();
	}

	public void updateArea() {
		refreshArea();
	}

}
