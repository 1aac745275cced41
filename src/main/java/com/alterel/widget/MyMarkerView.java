/*
 * Chart marker that shows the value of the selected entry; layoutResource must contain a TextView
 * with id tvContent.
 */
package com.alterel.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.renlerix.app.R;

/**
 * 柱状图选中柱子时显示的数值提示
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        // The cast truncates, so 12.7 shows as 12.
        tvContent.setText(String.valueOf((int) e.getVal()));
    }
}
