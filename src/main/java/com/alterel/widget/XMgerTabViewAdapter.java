/*
 * Supplies the pager's pages from a fixed fragment list. It also builds the matching tabs from a
 * list of maps, each holding an Integer drawable id under "icon" and a String under "text".
 * getView appends one centred TextView per map to the tab container, with the icon above the text
 * and in map order. Tab i therefore matches fragment i only when both lists share that order.
 */
package com.alterel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.fragment.XMgerFragment;

import java.util.ArrayList;
import java.util.Map;

public class XMgerTabViewAdapter extends FragmentPagerAdapter{

	private ArrayList<XMgerFragment> tabFragments;
	private ArrayList<Map<String, Object>> tabResource;

	private Context context;
	
	public XMgerTabViewAdapter(Context context, FragmentManager fm,
			ArrayList<XMgerFragment> al_fragment, ArrayList<Map<String, Object>> tabResource) {
		super(fm);
		this.context = context;
		this.tabFragments = al_fragment;
		this.tabResource = tabResource;
	}

	public View getView(View view, ViewGroup parent){
		
		// When no container is passed, it is looked up inside parent by the bottom tab id.
		if(view == null) {
			view = parent.findViewById(R.id.tab_container_bottom);
		}
		
		// One params object is shared by every tab, and each gets the same weight of 1.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);		
		if(tabResource != null) {
			for(Map<String,Object> tabItem : tabResource) {
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				text.setTextColor(context.getResources().getColor(R.color.tab_unseleted_text));
				Drawable drawable =  context.getResources().getDrawable((Integer)tabItem.get("icon"));
				// setCompoundDrawables draws with the bounds it is given, so the drawable's
				// minimum size is set first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				text.setCompoundDrawables(null, drawable , null, null);
				text.setText((String)tabItem.get("text"));
				
				((ViewGroup)view).addView(text);
				text.setLayoutParams(llParams);
			}
		}
		return view;
	}
	
	@Override
	public Fragment getItem(int position) {
		
		// Returns the list entry itself rather than building a new fragment.
		return tabFragments.get(position);
	}

	@Override
	public int getCount() {
		return tabFragments.size();
	}

}
