package com.alterel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerix.app.R;

/**
 * @Description:TODO(简单ListView组件显示适配器)
 */
public class XMgerSimpleListViewAdapter extends BaseAdapter {
	
	/**
	 * icon and title are read at the same position, so icon must be at least as long as title.
	 */
	private int[] icon;
	private String[] title;
	// The resource id of the list view item layout
	private int resId;
	private LayoutInflater inflater;
	
	/**
	 * @param aContext
	 * @param aResId:Int:ListView item 的 Layout的资源ID
	 */
	public XMgerSimpleListViewAdapter(Context aContext, int aResId, int[] aIcon, String[] aTitle){
		resId = aResId;
		icon = aIcon;
		title = aTitle;
		inflater = LayoutInflater.from(aContext);
	}
	
	@Override
	public int getCount() {
		// The row count comes from title alone.
		return title != null ? title.length : -1;
	}

	@Override
	public Object getItem(int aPosition) {
		// The title string is the item returned for a position.
		return title != null ? title[aPosition] : null;
	}

	@Override
	public long getItemId(int aPosition) {
		return 0;
	}
	
	@Override
	public View getView(int aPosition, View aView, ViewGroup aViewGroup) {
		
		// A recycled view is reused as is. Only a null view causes a new inflate.
		if (null == aView) {
			// Inflate view from the layout of item of the list view
			aView = aView == null ? inflater.inflate(resId, null) : aView;
		}
		
		initComponent(aView, aPosition);
		
		return aView;
	}
	
	/**
	 * @Description: TODO(初始化ListView item组件数据)
	 * @param aView
	 * @param aPosition   
	 * void
	 */
	private void initComponent(View aView, int aPosition) {
		// Views are looked up on every bind because no holder is kept. The item layout must
		// contain both of these ids.
		TextView tv_simple_item_text = (TextView) aView.findViewById(R.id.airCont_simple_item_text);
		ImageView iv_simple_item_icon = (ImageView) aView.findViewById(R.id.iv_simple_item_icon);
		tv_simple_item_text.setText(title[aPosition]);
		iv_simple_item_icon.setImageResource(icon[aPosition]);
	}
}
