package com.alterel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可选择是否需要将viewPager的滑动事件向父组件分派的viewPager。
 */
public class XMgerViewPager extends ViewPager{

	private XMgerViewPagerSlidable slidable;
	
	public XMgerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With no slidable set, the pager takes every touch as a plain ViewPager. onSlide may
		// run up to three times for one event.
		if (slidable == null || slidable.onSlide(ev)) {
			return super.dispatchTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (slidable == null || slidable.onSlide(ev)) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (slidable == null || slidable.onSlide(ev)) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	public void setSlidable(XMgerViewPagerSlidable slidable) {
		this.slidable = slidable;
	}

	/**
	 * viewPager滑动事件（PS:触摸事件）接口
	 */
	public static interface XMgerViewPagerSlidable {
		public boolean onSlide(MotionEvent event);
	}

}
