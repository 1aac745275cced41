/*
 * Keeps the tab strip's highlight and the shown fragment in step with the pager. It remembers the
 * last selected index. Each selection calls onShow on the new page's fragment, clears the old
 * tab's selected flag and colour, and marks the new tab.
 */
package com.alterel.widget;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.fragment.XMgerFragment;

/**
 * viewPage改变监听器
 */
public class XMgerViewPagerListener implements ViewPager.OnPageChangeListener {
	private int lastViewPagePostion;
	private ViewGroup tabContainer;
	private Context context;
	private FragmentPagerAdapter adapter;
	
	public XMgerViewPagerListener(FragmentPagerAdapter adapter, Context context, ViewGroup tabContainer, int nowItem) {
		this.adapter = adapter;
		this.context = context;
		this.tabContainer = tabContainer;
		lastViewPagePostion = nowItem;
		// Because the last index already equals nowItem, this first call deselects and then
		// reselects the same tab, leaving only that tab highlighted.
		onPageSelected(nowItem);
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	
	@Override
	public void onPageSelected(int position) {
		((XMgerFragment)adapter.getItem(position)).onShow();
		// Deselecting before selecting means a repeat of the current index still ends selected;
		// moving from 0 to 2 clears tab 0, marks tab 2 and stores 2.
		getTextView(lastViewPagePostion).setSelected(false);
		getTextView(lastViewPagePostion).setTextColor(context.getResources().
				getColor(R.color.tab_unseleted_text));
		getTextView(position).setSelected(true);
		getTextView(position).setTextColor(context.getResources().
				getColor(R.color.tab_seleted_text));
		lastViewPagePostion = position;
	}


	public TextView getTextView(int position){
		// The tab strip must have a TextView child at this position.
		return (TextView)tabContainer.getChildAt(position);
	}
}
