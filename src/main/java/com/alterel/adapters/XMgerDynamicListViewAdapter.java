/*
 * Binds a list of maps to simple text rows from a caller-supplied layout. Each row shows a title,
 * with a background taken either from a drawable resource id or from an image file path.
 */
package com.alterel.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.utils.XMgerColorsUtils;

import java.util.ArrayList;
import java.util.Map;

public class XMgerDynamicListViewAdapter extends BaseAdapter
{

	private Context context;

	private LayoutInflater inflater;

	private int resId;

	/**
	 * Each map must hold a String under title and an Integer under icon, and may also hold a path
	 * under iconUri.
	 */
	private ArrayList<Map<String, Object>> dataList;

	public XMgerDynamicListViewAdapter(Context context, int resId, ArrayList<Map<String, Object>> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.resId = resId;
		dataList = list;
	}

	@Override
	public int getCount()
	{
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return dataList != null ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			convertView = inflater.inflate(resId, null);
		}
		initComponent(convertView, position);
		return convertView;
	}

	private void initComponent(View view, int position)
	{
		TextView tv_simple_item_text = (TextView) view.findViewById(R.id.tv_simple_item_text);
		Map<String, Object> dataMap = dataList.get(position);
		tv_simple_item_text.setText((String) dataMap.get("title"));
		// A resource id above 0 wins. With an id of 0, a non-empty iconUri is decoded as an image
		// file into the background instead. A missing icon entry throws NullPointerException when
		// it is unboxed.
		if ((Integer) dataMap.get("icon") > 0) {
			tv_simple_item_text.setBackgroundResource((Integer) dataMap.get("icon"));
		} else if (!XMgerColorsUtils.isEmptyString((String) dataMap.get("iconUri"))) {
			tv_simple_item_text
					.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (String) dataMap.get("iconUri")));
		}
	}
}
