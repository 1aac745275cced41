/*
 * Draws a green-to-yellow-to-red line across the middle of the view, a 0–300 scale beneath it,
 * dashed markers at 35 and 75 with captions, and a triangular cursor with its number at the
 * current value. onDraw stores the canvas in mCanvas, then sets up the content rect, the gradient
 * paint and the line length before the helpers run, because each helper maps a value v to x = 30 +
 * length * v / 300 on that canvas. setValue only stores the value and redraws.
 */
package com.alterel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class XMgerColorLineView extends View {

    private Paint gradient;
    /**
     * The left inset is also where the scale starts: the helpers add mOffSetLeft, which equals
     * mContentRect.left.
     */
    private final int mOffSetLeft = 30;
    private final int mOffSetRight = 30;
    private final int mOffSetTop = 12;
    private final int mOffSetBottom = 12;
    protected RectF mContentRect = new RectF();
    protected RectF mEraseRect = new RectF();

    /**
     * Replaced at every onDraw; eraseCursor draws on the canvas kept from the last draw.
     */
    private Canvas mCanvas = new Canvas();

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mColorLineLen = 0;
    private List<String> mXLabels = new ArrayList<String>();

    private int colorRed = Color.RED;
    private int colorYellow = Color.YELLOW;
    private int colorGreen = Color.GREEN;
    /**
     * Values below 0 draw no cursor, and values above 300 are drawn at 300.
     */
    private int value = 50;

    public RectF getmEraseRect() {
        return mEraseRect;
    }

    public void setmEraseRect(RectF mEraseRect) {
        this.mEraseRect = mEraseRect;
    }

    public List<String> getmXLabels() {
        return mXLabels;
    }

    public void setmXLabels(List<String> mXLabels) {
        this.mXLabels = mXLabels;
    }
    public XMgerColorLineView(Context context) {
        super(context);
    }

    public XMgerColorLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMgerColorLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initRect()
    {
        mContentRect.set(mOffSetLeft, mOffSetTop, getWidth() - mOffSetRight,
                getHeight() - mOffSetBottom);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        //初始化颜色块位置
        initRect();
        // The clip reaches 8 px left, 30 px right and 60 px below the content rect, which leaves
        // room for labels and captions at the ends.
        canvas.clipRect(mContentRect.left - 8, 0, mContentRect.right + 30, mContentRect.bottom + 60);

        //绘制颜色块
        getGradientPaint();
        // Reset on every draw because drawCursor switches this shared paint to width 1 for the
        // cursor.
        gradient.setStrokeWidth(5.0f);
        canvas.drawLine(mContentRect.left, getHeight()/2, mContentRect.right, getHeight()/2, gradient);
        // For a 630 px wide view this is 600 - 30 = 570 px.
        mColorLineLen = mContentRect.right - mContentRect.left;

        //绘制X轴标签
        drawXLabels();
        //绘制范围提示文字
        drawHint();
        //绘制指示游标
        drawCursor(value);
    }

    public void setValue(int value)
    {
        this.value = value;
        invalidate();
    }

    private void drawXLabels()
    {
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(20);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float xPos;
        float yPos = getHeight() / 2 + 24;
        // Seven labels, 0, 50 … 300, sit 24 px under the line; with a 570 px line the label 150
        // lands at 30 + 570 * 150 / 300 = 315.
        for(int i = 0;i < 7;i++)
        {
        	int xLabelValue = i*50;
        	xPos = mOffSetLeft + mColorLineLen*xLabelValue/300.0f;
            mCanvas.drawText(xLabelValue + " ", xPos, yPos,
                    textPaint);
        }
    }

    private void drawHint()
    {
    	Paint mVertiLinePaint = new Paint();
        // 默认黑色，虚线效果
        mVertiLinePaint.setColor(Color.BLACK);
        mVertiLinePaint.setPathEffect(new DashPathEffect(new float[]
        { 2, 2, 2, 2 }, 1));
        float[] pts = new float[8];
        int dest = 35;
        // With a 570 px line the 35 marker is at 570 * 35 / 300 + 30 = 96.5. Its line reaches 12
        // px above the bottom, while the 75 marker stops at three quarters of the height, so the
        // two captions sit at different heights.
        pts[0] = mColorLineLen * dest / 300.0f + mOffSetLeft;
        pts[1] = getHeight() / 2;
        pts[2] = pts[0];
        pts[3] = getHeight() - mOffSetBottom;
        dest = 75;
        pts[4] = mColorLineLen * dest / 300.0f + mOffSetLeft;
        pts[5] = getHeight() / 2;
        pts[6] = pts[4];
        pts[7] = getHeight()*3/4;
        mCanvas.drawLines(pts, mVertiLinePaint);
        mVertiLinePaint.setPathEffect(null);
        mVertiLinePaint.setColor(Color.GREEN);
        mCanvas.drawCircle(pts[2], pts[3], 6, mVertiLinePaint);
        mCanvas.drawCircle(pts[6], pts[7], 6, mVertiLinePaint);
        textPaint.setTextSize(15);
        textPaint.setTextAlign(Paint.Align.LEFT);
        mCanvas.drawText("美国安全标准"+" "+35+"ug/m³", pts[2]+10, pts[3]+5, textPaint);
        mCanvas.drawText("中国安全标准"+" "+75+"ug/m³", pts[6]+10, pts[7]+5, textPaint);
    }

    private void drawCursor(float value)
    {
    	if(value < 0)
    	{
    		return;
    	}
    	// 超过上限显示上限
        if (value > 300)
        {
            value = 300;
        }
        // Subtracting 5 centres the 10 px triangle, so its lower apex x3 lands exactly at 30 +
        // length * value / 300.
        float xPos = mColorLineLen * value / 300.0f-5;

        float x1 = mOffSetLeft + xPos;
        float y1 = getHeight() / 2 - 36;
        float x2 = x1 + 10;
        float y2 = y1;
        float x3 = (x2 - x1) / 2 + x1;
        float y3 = getHeight() / 2 - 5;
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        // The gradient's shader spans the content rect, so the filled triangle takes the line's
        // colour at that x.
        gradient.setStyle(Paint.Style.FILL);
        gradient.setStrokeWidth(1);
        mCanvas.drawPath(path, gradient);

        Paint cursorTextPaint = new Paint();
        cursorTextPaint.setTextAlign(Paint.Align.CENTER);
        cursorTextPaint.setTextSize(25);
        cursorTextPaint.setColor(Color.BLACK);
        cursorTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics fontMetricsInt = cursorTextPaint.getFontMetrics();
        // Top minus bottom is minus the line height, so the text baseline sits half a line above
        // the triangle's top edge.
        float baseline = fontMetricsInt.top - fontMetricsInt.bottom;
        mCanvas.drawText((int) value + "", x3, y1 + baseline / 2, cursorTextPaint);

    }
    
    public void eraseCursor()
    {
    	Paint erasePaint = new Paint();
    	erasePaint.setColor(Color.RED);
    	erasePaint.setStyle(Paint.Style.FILL);
    	erasePaint.setStrokeWidth(1);
    	mCanvas.drawRect(mOffSetLeft, mOffSetTop, mOffSetLeft, getHeight() / 2,erasePaint);
    }

    private void getGradientPaint()
    {
    	// Built once, from the content rect at the first draw; MIRROR tiling reflects the
    	// green-yellow-red run beyond the line's ends.
    	if (gradient == null)
    	{
    		gradient = new Paint();
    		gradient.setStyle(Paint.Style.STROKE);
    		int[] colors = new int[]
    		{ colorGreen, colorYellow, colorRed };
    		float[] positions = new float[]
    		{ 0.0f, 0.5f, 1.0f };
    		gradient.setShader(new LinearGradient(mContentRect.left,
    		        getHeight(), mContentRect.right, getHeight(),
    		        colors,positions, Shader.TileMode.MIRROR));
    	}
    }
}
