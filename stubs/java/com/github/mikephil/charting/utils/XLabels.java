// Stand-in for MPAndroidChart 1.x's XLabels: settings of the x-axis labels.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class XLabels {
    public enum XLabelPosition {
        BOTTOM
    }

    private XLabelPosition position = XLabelPosition.BOTTOM;
    private boolean centerXLabelText;
    private int spaceBetweenLabels = 4;
    private float textSize = 10;
    private Typeface typeface;

    /**
     * Stored only: this stub's BarChart always draws x labels at the bottom and ignores the
     * centring and spacing settings.
     */
    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public void setCenterXLabelText(boolean enabled) {
        centerXLabelText = enabled;
    }

    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
