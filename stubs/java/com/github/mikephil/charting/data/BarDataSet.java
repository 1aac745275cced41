// Stand-in for MPAndroidChart 1.x's BarDataSet: a labelled series of bars and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class BarDataSet {
    private final ArrayList<BarEntry> yVals;
    private final String label;
    private int[] colors = { Color.rgb(140, 234, 255) };

    public BarDataSet(ArrayList<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** The colours repeat when there are fewer than entries. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public ArrayList<BarEntry> getYVals() {
        return yVals;
    }

    public BarEntry getEntryForXIndex(int xIndex) {
        for (BarEntry e : yVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }
}
