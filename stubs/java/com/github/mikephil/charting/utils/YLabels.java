// Stand-in for MPAndroidChart 1.x's YLabels: settings of the y-axis labels.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class YLabels {
    public enum YLabelPosition {
        LEFT
    }

    private ValueFormatter formatter;
    private YLabelPosition position = YLabelPosition.LEFT;
    private boolean showOnlyMinMax;
    private Typeface typeface;

    /**
     * Nothing here is read, because this stub's BarChart draws no y labels, unlike MPAndroidChart.
     */
    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setPosition(YLabelPosition position) {
        this.position = position;
    }

    public void setShowOnlyMinMax(boolean enabled) {
        showOnlyMinMax = enabled;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
