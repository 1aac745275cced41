/*
 * Supplies menu rows to a list or grid from three parallel arrays of resource ids. For each
 * position it inflates or reuses a row, then sets the row's background, button image, icon image
 * and text from the entries at that index.
 */
package com.alterel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerix.app.R;

public class XMgerMenuActionAdapter extends BaseAdapter {
	private Context context;
	private int[] TVResId;
	private int[] IVResId;
	private int[] IBResId;
	private LayoutInflater inflater;

	/**
	 * Arguments come in the order text, button, icon ids. IBResId and IVResId must each be at
	 * least as long as TVResId, because getCount takes the row count from TVResId alone.
	 */
	public XMgerMenuActionAdapter(Context context, int[] TVResId,
			int[] IBResId, int[] IVResId) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.TVResId = TVResId;
		this.IBResId = IBResId;
		this.IVResId = IVResId;
	}

	class ViewHolder {
		TextView tv_menu;
		ImageButton ib_menu;
		ImageView iv_menu;

		RelativeLayout RelativeLayout1;
	}

	@Override
	public int getCount() {
		return TVResId.length;
	}

	/**
	 * Returns the boxed icon resource id, not the text id.
	 */
	@Override
	public Object getItem(int position) {
		return IVResId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. The ViewHolder stored as the
		// view's tag spares repeated findViewById calls on reuse.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.xmger_main_action_menu_item, null);
			holder.iv_menu = (ImageView) convertView.findViewById(R.id.iv_menu);
			holder.ib_menu = (ImageButton) convertView
					.findViewById(R.id.btn_menu);
			holder.tv_menu = (TextView) convertView.findViewById(R.id.tv_menu);
			holder.RelativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.RelativeLayout1.setBackgroundResource(R.drawable.rl_selector);
		holder.ib_menu.setImageResource(IBResId[position]);
		holder.iv_menu.setImageResource(IVResId[position]);
		holder.tv_menu.setText(TVResId[position]);
		return convertView;

	}
}
