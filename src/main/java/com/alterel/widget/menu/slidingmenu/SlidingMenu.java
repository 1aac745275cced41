/*
 * ViewGroup holding a menu view behind a content view. Opening slides the content right, via
 * translationX, by the menu width (view width minus behindOffset). slideTo sets the open state and
 * animates or jumps the offset; onLayout keeps the offset in line with that state after size
 * changes. The touch methods start drags either from the left margin or, when the menu is open,
 * from the exposed content, and snap to the nearer state on release. dispatchDraw dims the
 * uncovered menu and draws a shadow at the content's left edge.
 */
package com.alterel.widget.menu.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单：后面是菜单视图（behind），前面是内容视图（above）。
 * 打开时内容向右滑开，只留出 behindOffset 宽；可点按或拖动内容关上，
 * 关着时按触摸模式从左边缘（TOUCHMODE_MARGIN）拖出菜单。
 */
public class SlidingMenu extends ViewGroup {

    /** 菜单在左侧 */
    public static final int LEFT = 0;
    /** 只在内容左边缘可拖出菜单（其他值：内容任意处） */
    public static final int TOUCHMODE_MARGIN = 0;

    private View behind;
    private View above;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean menuShowing;
    private final int touchSlop;
    /**
     * 48 dp converted to pixels: the strip at the left edge where a drag can open the menu in
     * TOUCHMODE_MARGIN.
     */
    private final int marginWidth;
    /**
     * startOffset is the content's translation at ACTION_DOWN, so a drag continues from where the
     * content already was.
     */
    private float downX, downY, startOffset;
    private boolean dragging;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (48 * getResources().getDisplayMetrics().density);
    }

    public void setContent(View view) {
        if (above != null) {
            // Replacing the content removes the old view first, so there is always at most one
            // content child.
            removeView(above);
        }
        above = view;
        addView(view);
    }

    public void setMenu(View view) {
        if (behind != null) {
            removeView(behind);
        }
        behind = view;
        // Inserted at index 0 so the menu is drawn beneath the content.
        addView(view, 0);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /** 只支持左侧菜单（LEFT） */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle(boolean animate) {
        slideTo(!menuShowing, animate);
    }

    public void showContent() {
        slideTo(false, true);
    }

    /**
     * For example, a 1080 px wide view with a 200 px behindOffset gives an 880 px menu; it is
     * never negative, even when the offset exceeds the width.
     */
    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private float offset() {
        return above == null ? 0 : above.getTranslationX();
    }

    private void setOffset(float x) {
        if (above != null) {
            // Clamped to the range [0, menuWidth], so drags and animations can never push the
            // content past fully closed or fully open.
            above.setTranslationX(Math.max(0, Math.min(menuWidth(), x)));
            invalidate();
        }
    }

    private void slideTo(boolean show, boolean animate) {
        // The state flips right away, before any animation, so isMenuShowing and onLayout already
        // see the target state.
        menuShowing = show;
        if (animator != null) {
            // Cancels a running slide so that two animators never write the offset at the same
            // time.
            animator.cancel();
        }
        float target = show ? menuWidth() : 0;
        if (!animate) {
            setOffset(target);
            return;
        }
        // Animates from the current offset, so a slide interrupted halfway continues smoothly in
        // 250 ms.
        animator = ValueAnimator.ofFloat(offset(), target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (behind != null) {
            // The menu is measured at the menu width only, so it exactly fills the area the
            // content uncovers.
            behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), h);
        }
        if (above != null) {
            above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (behind != null) {
            behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
        }
        if (above != null) {
            above.layout(0, 0, r - l, b - t);
            // Leaves the offset alone during a drag or an animation; otherwise it snaps to the
            // current state, for example after a rotation changes menuWidth.
            if (!dragging && (animator == null || !animator.isRunning())) {
                setOffset(menuShowing ? menuWidth() : 0);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = offset();
        int width = menuWidth();
        if (behind != null && width > 0 && fadeDegree > 0) {
            canvas.save();
            // Clipped to the strip from 0 to x, which is the part of the menu the content has
            // uncovered.
            canvas.clipRect(0, 0, (int) x, getHeight());
            // Alpha = 255 * fadeDegree * (1 - x / width). With fadeDegree 0.35 and width 880, x =
            // 440 gives about 44, and a fully open menu (x = 880) gives 0.
            canvas.drawARGB((int) (255 * fadeDegree * (1 - x / width)), 0, 0, 0);
            canvas.restore();
        }
        if (shadow != null && x > 0) {
            // The shadow is shadowWidth wide and ends at the content's left edge, so it falls on
            // the menu side.
            shadow.setBounds((int) x - shadowWidth, 0, (int) x, getHeight());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset();
                dragging = false;
                // 菜单打开时，按在露出的内容上由本控件处理（点按关上或拖动）
                return menuShowing && downX >= startOffset;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag may start when the menu is open, when the touch mode is not MARGIN, or
                // when the down landed inside the left marginWidth strip.
                boolean allowed = menuShowing || touchModeAbove != TOUCHMODE_MARGIN || downX < marginWidth;
                // The motion must pass touchSlop and be more horizontal than vertical, so vertical
                // scrolling in the content is not stolen.
                if (allowed && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                return dragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down; it uses downX recorded by
                // onInterceptTouchEvent and keeps the stream only if a drag could be allowed.
                return menuShowing || touchModeAbove != TOUCHMODE_MARGIN || downX < marginWidth;
            case MotionEvent.ACTION_MOVE:
                // Unlike the intercept path, this checks horizontal travel only, because this view
                // already owns the stream.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The finger's travel is added to the starting translation, and setOffset
                    // clamps the result to the menu range.
                    setOffset(startOffset + ev.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Snaps to whichever state is nearer: with an 880 px menu, releasing past 440
                    // px opens the menu and anything less closes it.
                    slideTo(offset() > menuWidth() / 2f, true);
                } else if (menuShowing) {
                    // A tap without a drag on the exposed content closes an open menu.
                    showContent();
                }
                return true;
        }
        return false;
    }
}
