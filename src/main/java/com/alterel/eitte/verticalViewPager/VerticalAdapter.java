/*
 * Adds nothing; every behaviour, including keeping the caller's list, comes from BasePagerAdapter.
 */
package com.alterel.eitte.verticalViewPager;

import android.view.View;

import java.util.List;

/**
 * VerticalViewPager 的页面适配器
 */
public class VerticalAdapter extends BasePagerAdapter {

    public VerticalAdapter(List<View> views) {
        super(views);
    }
}
