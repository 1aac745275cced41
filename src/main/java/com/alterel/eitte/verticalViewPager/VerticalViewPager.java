/*
 * Stacks every page the adapter creates as a child, each one page-height below the previous, and
 * moves between them by scrolling the whole group vertically. Touch handling decides when a
 * gesture becomes a vertical drag and follows the finger within the stacked range. On release it
 * picks a page from fling speed or nearest position. scrollToItem animates there with the
 * Scroller, which computeScroll advances frame by frame. The listener hears page selections,
 * scroll offsets, and changes between idle, dragging and settling.
 */
package com.alterel.eitte.verticalViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 竖直翻页的 ViewPager：页面上下排列，拖动或甩动后停在一整页上
 */
public class VerticalViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private PagerAdapter adapter;
    private int currentItem;
    private OnPageChangeListener listener;
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Four times the platform minimum, so only a clearly fast release turns a page by speed alone.
     */
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * downX and downY mark the gesture's start for the slop test; lastY is the previous move's Y,
     * used for scrolling step by step.
     */
    private float downX, downY, lastY;
    private boolean dragging;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(PagerAdapter adapter) {
        // All pages are instantiated at once, so the adapter must be non-null and none of its
        // views may already sit in another parent.
        removeAllViews();
        this.adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.instantiateItem(this, i);
        }
        currentItem = 0;
        scrollTo(0, 0);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        scrollToItem(item);
    }

    private void scrollToItem(int item) {
        int count = adapter == null ? 0 : adapter.getCount();
        // Clamped to the valid pages: with 3 pages, 5 becomes 2 and -1 becomes 0; with no adapter
        // or no pages the result is 0.
        item = Math.max(0, Math.min(count - 1, item));
        // Animates from the present offset to the page's top over 300 ms; the state goes to
        // settling even when the view is already there.
        scroller.startScroll(0, getScrollY(), 0, item * getHeight() - getScrollY(), 300);
        setScrollState(SCROLL_STATE_SETTLING);
        invalidate();
        // onPageSelected fires at the start of the animation, and only for a different page.
        if (item != currentItem) {
            currentItem = item;
            if (listener != null) {
                listener.onPageSelected(item);
            }
        }
    }

    private void setScrollState(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current Y and asks for another frame; once the
        // Scroller finishes, the state returns to idle.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            if (scroller.isFinished()) {
                setScrollState(SCROLL_STATE_IDLE);
            }
            invalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int h = getHeight();
        if (listener != null && h > 0) {
            // Example: height 800 and scrollY 1200 give page 1, offset 0.5, 400 pixels.
            listener.onPageScrolled(t / h, (t % h) / (float) h, t % h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * h, r - l, (i + 1) * h);
        }
        // When nothing is animating or dragging, the offset snaps to the current page, so after a
        // resize to height 600, page 2 sits at 1200.
        if (scroller.isFinished() && !dragging) {
            scrollTo(0, currentItem * h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - downY);
                // Intercepts only a move beyond touch slop that is more vertical than horizontal,
                // which leaves sideways gestures to the children.
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    startDrag(ev);
                }
                break;
        }
        return dragging;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastY = ev.getY();
        // Stops any settle in progress and keeps ancestors from intercepting for the rest of the
        // gesture.
        scroller.forceFinished(true);
        getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Here the slop test is vertical only; this check is reached while no drag has
                // started and the pager gets the events itself.
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    int max = Math.max(0, (getChildCount() - 1) * getHeight());
                    // A finger moving up by 30 px raises the offset by 30, kept between 0 and the
                    // last page's top, e.g. 1600 for three pages of 800.
                    scrollTo(0, (int) Math.max(0, Math.min(max, getScrollY() + lastY - ev.getY())));
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    float vy = velocityTracker.getYVelocity();
                    // At least 1, so a zero height cannot divide by zero.
                    int h = Math.max(1, getHeight());
                    // A fast negative velocity means the finger moved up, which gives the next
                    // page. A slow release rounds to the nearest page: height 800 and scrollY 1300
                    // give (1300+400)/800 = 2.
                    int target = Math.abs(vy) > minFlingVelocity ? currentItem + (vy < 0 ? 1 : -1)
                            : (getScrollY() + h / 2) / h;
                    scrollToItem(target);
                }
                // The tracker is recycled at every up or cancel, and a new one is obtained on the
                // next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
