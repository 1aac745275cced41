/*
 * Circular hue and saturation picker: on each size change it renders a disc in which angle gives
 * hue and distance from the centre gives saturation, computes it at half resolution, enlarges it
 * into a bitmap, and onDraw paints that bitmap through a shader inside a white ring. colorHsv is
 * shared state: touches write hue and saturation into it through getColorForPoint, setColor
 * replaces them but keeps the value, and onDraw turns them back into the pointer position. The
 * listener gets the resulting colour on down, on up and on larger moves.
 */
package com.alterel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.alterel.utils.XMgerColorsUtils;

public class XMgerHSVColorPickerView extends View {
    /** 全屏画笔 */
    private Paint mBitmapPaint;
    /** 设置填充色(白色) */
    private Paint outCirclePaint;
    /** 缓冲图片 */
    private Bitmap bitmap;
    /** 存放颜色的HSV值 */      
    private float colorHsv[];
    /** 计算元素缩放比例 */
    private float density;
    /** 宽度 */
    private int mWidth;
    /** 指针按下/松开时的半径 */
    private static final int POINTER_PRESS_RADIUS = 18;
    private static final int POINTER_RELEASE_RADIUS = 14;
    /** 外圈与颜色的间距 */
    private int innerPadding;
    /** 底层指针 */
    private Paint outerPointerPaint;
    /** 顶层指针 */
    private Paint innerPointerPaint;
    /** 底层指针半径 */
    private int outerPointerRadius;
    /** 顶层指针半径 */
    private int innerPointerRadius;
    /** 颜色选择监听器 */
    private XMgerOnColorSelectedListener listener;
    private static final float SCALE = 2.0f;
    private static final float FADE_OUT_FRACTION = 0.0f;
    private int scale;
    private int scaledWidth, scaledHeight;
    /**
     * With FADE_OUT_FRACTION at 0 each inner radius equals its full radius, so the fade width is 0
     * and every pixel inside the disc gets alpha 0xff.
     */
    private float scaledFullCircleRadius, scaledInnerCircleRadius, fullCircleRadius, innerCircleRadius, scaledFadeOutSize;           
    private int[] scaledPixels, pixels;
    /** 横移 */
    final public static int xStep = 10;
    /** 竖移 */
    final public static int yStep = 10;
    private Rect rect;
    private int pointRadius;
    private int action = -1;
    private Point selectedPoint = new Point();    
    private int xOld, yOld;
    private int xNew, yNew;
    private final Context context;
    
    public XMgerHSVColorPickerView(final Context context) {
        super(context);
        this.context = context;
        init();
    }

    public XMgerHSVColorPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public XMgerHSVColorPickerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // Starts as white: saturation 0 puts the pointer at the centre, and the value 1 survives
        // setColor and touches.
        colorHsv = new float[]{0.0f, 0.0f, 1.0f};
        density = context.getResources().getDisplayMetrics().density;
        scale = (int) SCALE;
        outerPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPointerPaint.setStrokeWidth((int) (2.0f * density));
        innerPointerPaint.setStrokeWidth((int) (4.0f * density));
        outCirclePaint = new Paint();
        outCirclePaint.setColor(Color.WHITE);
        outerPointerPaint.setColor(Color.BLACK);
        outerPointerPaint.setStyle(Paint.Style.FILL);
        innerPointerPaint.setColor(Color.rgb(0xef, 0x4a, 0x53));
        innerPointerPaint.setStyle(Paint.Style.FILL);
        // The disc's rect is inset by this amount on every side, and touch coordinates are shifted
        // by the same amount.
        innerPadding = XMgerColorsUtils.dip2px(context, POINTER_PRESS_RADIUS);
        pointRadius = POINTER_RELEASE_RADIUS;
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
    }

    public void setListener(final XMgerOnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setColor(final int color) {
        // 仅更新色相和饱和度，亮度不能变
        final float oldValue = colorHsv[2];
        Color.colorToHSV(color, colorHsv);
        colorHsv[2] = oldValue;
        // 重建位图 (there is none before the first layout, whose draw then shows the colour)
        if (bitmap != null) createBitmap();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Nothing is drawn until onSizeChanged has built the bitmap. Because the view is square,
        // the centre mWidth / 2 equals rect.left + fullCircleRadius, so the white ring (28 px
        // larger in radius), the disc and the pointer share one centre.
        if (bitmap != null) {
            // 填充画布背景
            canvas.drawCircle(mWidth / 2, mWidth / 2, fullCircleRadius + 28, outCirclePaint);
            // 在内框中按原大小绘制Bitmap
            canvas.drawCircle(mWidth / 2, mWidth / 2, fullCircleRadius, mBitmapPaint);
            // 绘制顶层指针
            final float hueInPiInterval = colorHsv[0] / 180 * (float) Math.PI;
            // Inverse of the hue formula in createBitmap, where hue is atan2 in degrees plus 180,
            // so the offset from the centre is minus cos and minus sin of the hue, times
            // saturation and radius. Hue 0 at saturation 1 puts the pointer on the left rim, and
            // hue 90 on the top rim.
            selectedPoint.x = rect.left + (int)(fullCircleRadius + colorHsv[1] * innerCircleRadius * -FloatMath.cos(hueInPiInterval));
            selectedPoint.y = rect.top + (int)(fullCircleRadius + colorHsv[1] * innerCircleRadius * -FloatMath.sin(hueInPiInterval));
            // A down event keeps the previous radius; only a move enlarges the pointer and an up
            // restores the small one. The inner fill is 2 units smaller than the black disc, so a
            // dark rim shows.
            switch (action) {
                case MotionEvent.ACTION_UP:
                    pointRadius = POINTER_RELEASE_RADIUS;
                    break;
                case MotionEvent.ACTION_MOVE:
                    pointRadius = POINTER_PRESS_RADIUS;
                    break;
            }
            outerPointerRadius = (int)(pointRadius * density);
            innerPointerRadius = (int)((pointRadius - 2) * density);
            canvas.drawCircle(selectedPoint.x, selectedPoint.y, outerPointerRadius, outerPointerPaint);
            canvas.drawCircle(selectedPoint.x, selectedPoint.y, innerPointerRadius, innerPointerPaint);
        }
    }

    @Override
    protected void onSizeChanged (final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createCircleColorPicker(w, h);
    }

    /**
     * 为颜色选择器创建位图.
     *
     * @param width 颜色选择器宽度
     * @param height 颜色选择器高度
     */
    public void createCircleColorPicker(final int width, final int height) {
        // 内框大小
        rect = new Rect(innerPadding, innerPadding, width - innerPadding, height - innerPadding);
        // 创建位图
        bitmap = Bitmap.createBitmap(width - innerPadding * 2, height - innerPadding * 2, Bitmap.Config.ARGB_8888);
        // 全圈半径.由框的位数决定
        fullCircleRadius = Math.min(rect.width(), rect.height()) / 2;
        // 内圆形半径
        innerCircleRadius = fullCircleRadius - (fullCircleRadius * FADE_OUT_FRACTION);
        // 位图缩放
        scaledWidth = rect.width() / scale;
        // Integer division drops an odd pixel: a 201 px side gives 100, which is why the enlarging
        // loop clamps. A 400 px view with 36 px padding gives a 328 px rect, fullCircleRadius 164,
        // scaled side 164 and scaled radius 82.
        scaledHeight = rect.height() / scale;
        // 全圈缩放
        scaledFullCircleRadius = Math.min(scaledWidth, scaledHeight) / 2;
        // 内圈缩放
        scaledInnerCircleRadius = scaledFullCircleRadius - (scaledFullCircleRadius * FADE_OUT_FRACTION);
        // 渐隐区域宽度
        scaledFadeOutSize = scaledFullCircleRadius - scaledInnerCircleRadius;
        // 像素
        scaledPixels = new int[scaledWidth * scaledHeight];
        pixels = new int[rect.width() * rect.height()];
        // 创建彩创颜色选择器的新位图
        createBitmap();
    }

    /**
     * 创建彩虹颜色选择
     */
    private void createBitmap() {
        // Y坐标
        int y = (int) -scaledFullCircleRadius;
        // X坐标
        int x = (int) -scaledFullCircleRadius;
        final int width = rect.width();
        final int height = rect.height();
        final float[] scaledHsvColor = new float[]{0.0f, 0.0f, 1.0f};
        // Walks the scaled pixels row by row, with x and y relative to the disc centre. Because y
        // is also incremented at i = 0, the first row is y = -r + 1; for side 164 and radius 82, x
        // runs from -82 to 81 and y from -81 to 82.
        for (int i = 0; i < scaledPixels.length; ++i) {
            // 新的一行
            if (i % scaledWidth == 0) {
                // 颜色返回原始的第一个X
                x = (int) -scaledFullCircleRadius;
                // 按行更换主色
                ++ y;
            // 一条线水平移动
            } else {
                ++ x;
            }
            final double centerDist = Math.sqrt(x * x + y * y);
            // 检查像素到圆心的距离
            if (centerDist <= scaledFullCircleRadius) {
                // 测试以及确保在0-360范围内
                scaledHsvColor[0] = (float)(Math.atan2(y, x) / Math.PI * 180f) + 180;
                // Saturation rises linearly from 0 at the centre to 1 at the rim, and the hue
                // above is moved from atan2's −180..180 into 0..360.
                scaledHsvColor[1] = (float)(centerDist / scaledInnerCircleRadius);
                final int alpha;
                if (centerDist <= scaledInnerCircleRadius) {
                    alpha = 0xff;
                } else {
                    final double fadeOutedDist = centerDist - scaledInnerCircleRadius;
                    alpha = 0xff - (int)((fadeOutedDist / scaledFadeOutSize) * 0xff);
                }
                scaledPixels[i] = Color.HSVToColor(alpha, scaledHsvColor);
            } else {
                scaledPixels[i] = Color.TRANSPARENT;
            }
        }
        // Enlarges by nearest neighbour: each screen pixel takes the scaled pixel at (x / 2, y /
        // 2), clamped to the last row or column. In both arrays the first index is the row, which
        // matches the row stride width given to setPixels because the rect is square.
        for (x = 0; x < width; ++ x) {
            int scaledX = x / scale;
            if (scaledX >= scaledWidth) {
                scaledX = scaledWidth - 1;
            }
            for (y = 0; y < height; ++ y) {
                int scaledY = y / scale;
                if (scaledY >= scaledHeight) {
                    scaledY = scaledHeight - 1;
                }
                pixels[x * height + y] = scaledPixels[scaledX * scaledHeight + scaledY];
            }
        }
        // 设置像素图像
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        setUpShader(bitmap);
        // 重画
        invalidate();
    }

    private void setUpShader(Bitmap bmp) {
    	BitmapShader mBitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The bitmap is drawn unscaled over the inner rect, so the disc shown has the radius that
        // touches and the pointer use.
        Matrix mMatrix = new Matrix();
        mMatrix.setTranslate(rect.left, rect.top);
        mBitmapShader.setLocalMatrix(mMatrix);
        mBitmapPaint.setShader(mBitmapShader);
    }
    /**
     * 测量为正方形
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Both sides take the smaller offered size whatever the measure modes are, and mWidth then
    	// gives the centre used in onDraw.
    	int x = MeasureSpec.getSize(widthMeasureSpec);
    	int y = MeasureSpec.getSize(heightMeasureSpec);
    	mWidth = x < y ? x : y;
        setMeasuredDimension(mWidth, mWidth);
    }

    /**
     * 获取给定坐标的颜色.
     *
     * @param circleColorPickerX 颜色选择X轴
     * @param circleColorPickerY 颜色选择之Y轴
     * @param hsv 存放结果的HSV数组
     * @return 对应的颜色
     */
    public int getColorForPoint(final int circleColorPickerX, final int circleColorPickerY, final float[] hsv) {
        // 触摸坐标后，重置为中心.
        final int x = (int) (circleColorPickerX - fullCircleRadius);
        // Inputs are relative to the inner rect's corner, and subtracting the radius centres them.
        // With radius 164, a touch at (164, 0) becomes (0, -164), atan2 gives −90, so the hue is
        // 90 and the saturation 1.
        final int y = (int) (circleColorPickerY - fullCircleRadius);
        final double centerDist = Math.sqrt(x * x + y * y);
        // 测试并确保在0-360间范围内
        hsv[0] = (float)(Math.atan2(y, x) / Math.PI * 180f) + 180;
        // Clamping to 0..1 gives touches outside the disc the rim colour in that direction. Only
        // hsv[0] and hsv[1] are written, so the returned colour keeps the value already in hsv[2].
        hsv[1] = Math.max(0f, Math.min(1f, (float)(centerDist / innerCircleRadius)));
        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        xNew = (int) (event.getX() - innerPadding);
        yNew = (int) (event.getY() - innerPadding);
        action = event.getActionMasked();
        switch (action) {
            // On down and up, colorHsv is written only inside the listener call, so without a
            // listener these events leave the pointer where it was.
            case MotionEvent.ACTION_DOWN :
                if (listener != null) {
                    invalidate();
                    listener.colorSelected(getColorForPoint(xNew, yNew, colorHsv));
                }
                break;
            case MotionEvent.ACTION_MOVE :
            	// A move always updates colorHsv and redraws. The listener is told only when the
            	// previous position is not (0, 0) and the finger moved more than 10 px on one axis
            	// since the previous event, so a 12 px step notifies while a run of 5 px steps
            	// never does.
            	getColorForPoint(xNew, yNew, colorHsv);
                // 重绘
            	invalidate();        
                if (listener != null && (xOld != 0 || yOld != 0) && (Math.abs(xNew - xOld) > xStep || Math.abs(yNew - yOld) > yStep)) {
                    listener.colorSelected(getColorForPoint(xNew, yNew, colorHsv));
                }
                break;
            case MotionEvent.ACTION_UP :
                if (listener != null) {
                    invalidate();
                    listener.colorSelected(getColorForPoint(xNew, yNew, colorHsv));
                }
                break;
        }
        // Saved after every event, so the move threshold compares consecutive events, not the last
        // notified point.
        xOld = xNew;
        yOld = yNew;
        // Returning true claims the gesture so that move and up events keep arriving.
        return true;
    }

    public interface XMgerOnColorSelectedListener {
        /**
         * 当前选择颜色通知监听器.
         *
         * @param color 一个新的选择颜色
         */
        void colorSelected (Integer color);
    }
}
