// Stand-in for MPAndroidChart 1.x's ValueFormatter: turns a value into label text.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
