/*
 * Wraps a ViewPager as the refreshable child of PullToRefreshBase. The base class gets its content
 * view from createRefreshableView and asks isReadyForPull whether a pull may begin.
 */
package com.alterel.widget.pulltorefresh.extras;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.alterel.widget.pulltorefresh.PullToRefreshBase;

/**
 * 可下拉刷新的 ViewPager（横向翻页，竖直下拉随时可刷新）
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

    public PullToRefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ViewPager createRefreshableView(Context context) {
        return new ViewPager(context);
    }

    /**
     * Always true, so a downward pull can start on any page and at any scroll state; the pager's
     * own state is never consulted.
     */
    @Override
    protected boolean isReadyForPull() {
        return true;
    }
}
