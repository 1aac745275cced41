/*
 * Builds the list of city names once in loadData, walking provinces in database order and adding
 * each province's cities after it. It then shows the list as single-choice rows with the caller's
 * currentCity checked and scrolled into view. A tap hands the tapped name back and leaves the
 * page.
 */
package com.alterel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renlerix.app.R;
import com.alterel.bean.XMgerLocation;
import com.alterel.db.XMgerCityDBHelper;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather city picker: every city of the bundled my_city database, province by province; the one
 * picked goes back as "selectedCity" with result 1.
 */
public class XMgerCityListActivity extends XMgerBaseActivity {

	@ViewInject(R.id.listView_city)
	private ListView listView_city;
	private List<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.city_list);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.wheel_city_select);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, null);
	}

	@Override
	protected void loadData(Intent intent) {
		// The helper is initialised with this context before any query is made.
		XMgerCityDBHelper.getInstance().init(this);
		for (XMgerLocation province : XMgerCityDBHelper.getInstance().getProvince()) {
			if (province.getName().endsWith("市")) {// 直辖市本身也是城市
				cities.add(province.getName());
			}
			for (XMgerLocation city : XMgerCityDBHelper.getInstance().getCity(province)) {
				cities.add(city.getName());
			}
		}
	}

	@Override
	protected void initComponentData(Intent intent) {
		listView_city.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, cities));
		// indexOf finds the first equal name; with no currentCity extra, or a name not in the
		// list, it gives -1 and nothing is checked or scrolled.
		int current = cities.indexOf(intent.getStringExtra("currentCity"));
		if (current >= 0) {
			listView_city.setItemChecked(current, true);
			listView_city.setSelection(current);
		}
	}

	@Override
	protected void initComponentListener() {
		listView_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes cities directly, since the adapter shows that same list in the
				// same order.
				data.putExtra("selectedCity", cities.get(position));
				setResult(1, data);
				onBackButtonClick();
			}
		});
	}
}
