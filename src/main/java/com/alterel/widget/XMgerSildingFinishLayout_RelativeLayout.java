/*
 * RelativeLayout version of the swipe-to-dismiss layout. Touch handling is delegated to the shared
 * SildingTouch helper from the LinearLayout variant, and a completed slide is forwarded to this
 * class's own OnSildingFinishListener.
 */
package com.alterel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 向右滑动结束 Activity 的布局（RelativeLayout 版，做法同 XMgerSildingFinishLayout_LinearLayout）
 */
public class XMgerSildingFinishLayout_RelativeLayout extends RelativeLayout {

    private OnSildingFinishListener listener;
    /**
     * Reuses the package-private helper, so slide detection and the one-third release threshold
     * match the LinearLayout variant exactly.
     */
    private final XMgerSildingFinishLayout_LinearLayout.SildingTouch touch = new XMgerSildingFinishLayout_LinearLayout.SildingTouch(this) {
        @Override
        void onFinish() {
            if (listener != null) {
                listener.onSildingFinish();
            }
        }
    };

    public XMgerSildingFinishLayout_RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.listener = listener;
    }

    public void setTouchView(View touchView) {
        touch.touchView = touchView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touch.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touch.onTouchEvent(event);
    }

    public interface OnSildingFinishListener {
        void onSildingFinish();
    }
}
