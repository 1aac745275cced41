// Stand-in for MPAndroidChart 1.x's BarChart: a plain view drawing its bars, keeping data, settings and the highlighted value, and telling its listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private BarData data;
    private Entry highlighted;
    private float phase = 1;
    private MarkerView markerView;
    private OnChartValueSelectedListener listener;
    private String noDataText = "No chart data available.";
    private String description = "Description";
    private boolean drawXLabels = true;
    private boolean drawYLabels = true;
    private boolean drawYValues = true;
    private boolean drawLegend = true;
    private boolean drawBarShadow = true;
    private boolean drawVerticalGrid = true;
    private boolean drawHorizontalGrid = true;
    private boolean drawGridBackground = true;
    private boolean threeD = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoomEnabled = true;
    private int maxVisibleValueCount = 100;
    private int borderColor = Color.BLACK;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public void setData(BarData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    /** Highlights the entry at xIndex of the given data set (none when there is no such entry) and tells the listener. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        BarDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        highlighted = set == null ? null : set.getEntryForXIndex(xIndex);
        if (highlighted != null && markerView != null) {
            markerView.refreshContent(highlighted, dataSetIndex);
        }
        invalidate();
        if (listener != null && highlighted != null) {
            listener.onValueSelected(highlighted, dataSetIndex);
        } else if (listener != null) {
            listener.onNothingSelected();
        }
    }

    /** A tap highlights the bar under it; a second tap on the same bar removes the highlight. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getXVals().isEmpty()) {
            return false;
        }
        // Only a tap is handled, and always on data set 0; unlike MPAndroidChart, there is no
        // drag, pinch or double-tap zoom.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int xIndex = (int) (event.getX() * data.getXVals().size() / getWidth());
            highlightValue(highlighted != null && highlighted.getXIndex() == xIndex ? -1 : xIndex, 0);
            performClick();
        }
        return true;
    }

    /**
     * Unlike MPAndroidChart, which animates x and y apart, each with its own duration, this grows
     * only the bar heights, over the longer of the two durations.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(a -> {
            phase = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Draws only the bars, the x labels and the marker; MPAndroidChart also draws the description,
     * legend, y labels, grid, values, shadows and border as its settings ask.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(xLabels.getTypeface());
        paint.setTextSize(xLabels.getTextSize() * getResources().getDisplayMetrics().density);
        if (data == null || data.getXVals().isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        int count = data.getXVals().size();
        float slot = getWidth() / (float) count;
        float bottom = getHeight() - (drawXLabels ? paint.getTextSize() * 1.5f : 0);
        float max = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            for (BarEntry e : data.getDataSetByIndex(s).getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        float barWidth = slot * 0.8f / data.getDataSetCount();
        float markerX = 0;
        float markerY = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getYVals().size(); i++) {
                BarEntry e = set.getYVals().get(i);
                float left = e.getXIndex() * slot + slot * 0.1f + s * barWidth;
                float top = bottom - (max <= 0 ? 0 : bottom * e.getVal() / max * phase);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, top, left + barWidth, bottom, paint);
                if (e == highlighted) {
                    markerX = left + barWidth / 2;
                    markerY = top;
                }
            }
        }
        if (drawXLabels) {
            paint.setColor(Color.DKGRAY);
            for (int i = 0; i < count; i++) {
                canvas.drawText(data.getXVals().get(i), (i + 0.5f) * slot, getHeight() - paint.getTextSize() * 0.3f, paint);
            }
        }
        if (highlighted != null && markerView != null) {
            canvas.save();
            canvas.translate(markerX + markerView.getXOffset(), markerY + markerView.getYOffset());
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * This setter and every one below it only store their value, which nothing in this stub reads,
     * while in MPAndroidChart they change the drawing or the touch handling.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawXLabels(boolean enabled) {
        drawXLabels = enabled;
    }

    public void setDrawYLabels(boolean enabled) {
        drawYLabels = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    public void setDrawLegend(boolean enabled) {
        drawLegend = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawVerticalGrid(boolean enabled) {
        drawVerticalGrid = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        drawHorizontalGrid = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void set3DEnabled(boolean enabled) {
        threeD = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }
}
