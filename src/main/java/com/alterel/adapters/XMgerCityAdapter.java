/*
 * Supplies location names to a wheel widget from the list given at construction, and maps a name
 * back to its position.
 */
package com.alterel.adapters;

import android.content.Context;

import com.alterel.bean.XMgerLocation;
import com.alterel.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.List;

/**
 * 用于Wheelview控件显示的城市列表适配器
 * 
 */
public class XMgerCityAdapter extends AbstractWheelTextAdapter {
	private List<XMgerLocation> locations = null;

	public XMgerCityAdapter(Context context, List<XMgerLocation> locations) {
		super(context);
		this.locations = locations;
	}

	@Override
	public int getItemsCount() {
		return locations.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return locations.get(index).getName();
	}

	/**
	 * Case-insensitive linear search. For names ["Beijing", "Shanghai"], "shanghai" gives 1, while
	 * an unknown "Tokyo" returns 0 and so selects the first row.
	 */
	public int getItemIndex(String locationName) {
		for (int i = 0; i < locations.size(); i++) {
			if (locations.get(i).getName().equalsIgnoreCase(locationName)) {
				return i;
			}
		}
		return 0;
	}
}
