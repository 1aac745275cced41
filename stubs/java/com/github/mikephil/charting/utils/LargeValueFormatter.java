// Stand-in for MPAndroidChart 1.x's LargeValueFormatter: large values shortened with k, m, b, t.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class LargeValueFormatter implements ValueFormatter {
    private static final String[] SUFFIX = { "", "k", "m", "b", "t" };

    @Override
    public String getFormattedValue(float value) {
        double v = value;
        int i = 0;
        while (Math.abs(v) >= 1000 && i < SUFFIX.length - 1) {
            v /= 1000;
            i++;
        }
        return new DecimalFormat("###.##").format(v) + SUFFIX[i];
    }
}
