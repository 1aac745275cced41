/*
 * Horizontal scroller holding one LinearLayout row. Whenever the adapter reports a change or the
 * divider width changes, every item view is rebuilt and added in order.
 */
package com.alterel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表：适配器的每一项从左到右排开，项间留 dividerWidth 像素
 */
public class XMgerHorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private int dividerWidth;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public XMgerHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
        fill();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter is unhooked, so its later changes no longer rebuild this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    private void fill() {
        row.removeAllViews();
        // The null check lets setDividerWidth run before setAdapter. No views are recycled,
        // because getView always gets null.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Only gaps between items get the margin: three items with divider 8 get margins 0, 8
            // and 8.
            lp.leftMargin = i > 0 ? dividerWidth : 0;
            row.addView(adapter.getView(i, null, row), lp);
        }
    }
}
