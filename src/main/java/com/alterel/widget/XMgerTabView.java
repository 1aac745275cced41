/*
 * Hosts a pager and a tab strip, inflated from a bottom or top layout chosen by attribute 0, which
 * defaults to bottom. setAdapter joins them. The adapter fills the strip with one tab per entry,
 * and a page listener keeps the highlighted tab and the shown fragment in step with the pager.
 * Each tab's click moves the pager to the page whose index equals that tab's id.
 */
package com.alterel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renlerix.app.R;

/**
 * 可替代viewpage+framgent实现选项卡界面的自定义组件
 */
public class XMgerTabView extends FrameLayout{
	
	private View view;
	private ViewGroup tabContainer;
	private Context context;
	private XMgerViewPager viewPager;
	
	public XMgerTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if(view == null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XMgerTabView);
			// 属性 0：选项卡是否在底部
			boolean isTabAtBottom = a.getBoolean(0, true);
			if(isTabAtBottom) {
				view = LayoutInflater.from(context).inflate(R.layout.xmger_tab_bottom_view, this);	
			}else {
				view = LayoutInflater.from(context).inflate(R.layout.xmger_tab_top_view, this);	
			}
			a.recycle();
			initComponent();
		}
	}


	private void initComponent() {
		// The same ids are looked up whichever layout was inflated.
		viewPager = (XMgerViewPager)view.findViewById(R.id.viewpager_bottom);
		tabContainer =  (ViewGroup)view.findViewById(R.id.tab_container_bottom);
	}

	/**
	 * 设置缓存页数
	 * @param offscreenPageLimit
	 */
	public void initSettings(int offscreenPageLimit) {
		viewPager.setOffscreenPageLimit(offscreenPageLimit);
	}

	/**
	 * 设置适配器
	 * @param adapter
	 */
	public void setAdapter(XMgerTabViewAdapter adapter) {
		viewPager.setAdapter(adapter);
		// This must run before the page listener is built, because that listener's constructor
		// selects tab 0 and needs that child to exist.
		adapter.getView(tabContainer, (ViewGroup)this.view);
		viewPager.setOnPageChangeListener(new XMgerViewPagerListener(adapter, context, tabContainer, 0));
		if (tabContainer.getChildCount() > 0) {
			XMgerOnTabClickListener tabClickListener = new XMgerOnTabClickListener();
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				// Each child's id is replaced with its index so onClick can pass v.getId()
				// straight to setCurrentItem; for example, the third tab gets id 2 and opens page
				// 2.
				tabContainer.getChildAt(i).setId(i);
				tabContainer.getChildAt(i).setOnClickListener(tabClickListener);
			}
		}
	}
	
	public void setCurrentItem(int index) {
		viewPager.setCurrentItem(index);
	}
	
	
	public int getCurrentItem(){
		return viewPager.getCurrentItem();
	}
	
	class XMgerOnTabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(v.getId());
		}
	}

	public XMgerViewPager getViewPager() {
		return viewPager;
	}
}
