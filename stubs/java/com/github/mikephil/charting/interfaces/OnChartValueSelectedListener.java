// Stand-in for MPAndroidChart 1.x's OnChartValueSelectedListener: told when a value is highlighted or the highlight goes.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
