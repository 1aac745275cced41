/*
 * LinearLayout that lets the user drag its content to the right and dismiss it. A gesture counts
 * only when it begins inside touchView. The shared SildingTouch helper decides when to take over
 * the touch stream, moves the content with the finger, and on release either snaps it back or
 * moves it fully off-screen and calls the listener. setTouchView must be called before any drag
 * can start.
 */
package com.alterel.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 向右滑动结束 Activity 的布局：从 touchView 上开始向右拖动，内容跟随手指，
 * 松手时超过布局宽度的三分之一即通知 OnSildingFinishListener
 */
public class XMgerSildingFinishLayout_LinearLayout extends LinearLayout {

    private OnSildingFinishListener listener;
    /**
     * Anonymous SildingTouch that turns a finished slide into the listener call; the
     * RelativeLayout variant reuses the same helper.
     */
    private final SildingTouch touch = new SildingTouch(this) {
        @Override
        void onFinish() {
            if (listener != null) {
                listener.onSildingFinish();
            }
        }
    };

    public XMgerSildingFinishLayout_LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Without a touchView, inTouchView is always false, so no slide can start and the layout
     * consumes no touches.
     */
    public void setTouchView(View touchView) {
        touch.touchView = touchView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once a slide has started, which takes the stream away from the children
        // from then on.
        return touch.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touch.onTouchEvent(event);
    }

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    /** 两种滑动结束布局共用的拖动处理：从 touchView 内开始的向右横滑由布局接管 */
    abstract static class SildingTouch {
        private final View layout;
        private final int touchSlop;
        private final Rect rect = new Rect();
        View touchView;
        private float downX, downY;
        /**
         * inTouchView is fixed at ACTION_DOWN for the whole gesture; sliding becomes true once per
         * gesture and is cleared on the next down or on release.
         */
        private boolean inTouchView, sliding;

        SildingTouch(View layout) {
            this.layout = layout;
            touchSlop = ViewConfiguration.get(layout.getContext()).getScaledTouchSlop();
        }

        abstract void onFinish();

        /**
         * A slide starts only if the down was inside touchView, the finger has moved right by more
         * than touchSlop, and the vertical travel is smaller than the horizontal travel. For
         * example, with a slop of 16 px, dx = 30 and dy = 10 starts a slide, while dx = 30 and dy
         * = 40 does not.
         */
        private void checkStart(MotionEvent event) {
            float dx = event.getRawX() - downX;
            if (!sliding && inTouchView && dx > touchSlop && Math.abs(event.getRawY() - downY) < dx) {
                sliding = true;
            }
        }

        boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
                sliding = false;
                // Also runs for every ACTION_DOWN, because a ViewGroup always offers the down
                // event to onInterceptTouchEvent; that is where downX and downY are recorded for
                // onTouchEvent.
                inTouchView = touchView != null && touchView.getGlobalVisibleRect(rect)
                        && rect.contains((int) downX, (int) downY);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                checkStart(event);
            }
            return sliding;
        }

        boolean onTouchEvent(MotionEvent event) {
            float dx = event.getRawX() - downX;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    checkStart(event);
                    if (sliding) {
                        // A negative scrollX shifts the content right by dx; leftward movement
                        // past the start point is clamped to 0.
                        layout.scrollTo(-(int) Math.max(dx, 0), 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a real ACTION_UP can finish; a cancel always snaps back. Integer
                    // division: for a 900 px wide layout the finger must travel more than 300 px.
                    boolean finish = sliding && event.getActionMasked() == MotionEvent.ACTION_UP && dx > layout.getWidth() / 3;
                    sliding = false;
                    // On finish the content is left scrolled one full width to the right, so it
                    // stays off-screen while the listener acts.
                    layout.scrollTo(finish ? -layout.getWidth() : 0, 0);
                    if (finish) {
                        onFinish();
                    }
                    break;
            }
            // Consumes the stream only when it began inside touchView, so a down that no child
            // handled elsewhere falls through to the parent.
            return inTouchView;
        }
    }
}
