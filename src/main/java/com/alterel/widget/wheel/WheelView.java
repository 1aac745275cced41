/*
 * Draws a vertical picker whose items come from a WheelViewAdapter; the selection is the item in
 * the centre slot. Drags and flings all end in scrollItems, which adds to a pixel offset and moves
 * currentItem one item height at a time, so afterwards the absolute offset is always below one
 * item height. When a drag ends with the finger lifted, justify snaps it to an item. A fling is
 * played by the Scroller through computeScroll, which calls justify once the fling stops.
 * Listeners hear every change of currentItem, whether it comes from a gesture or from
 * setCurrentItem.
 */
package com.alterel.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.alterel.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示 VISIBLE_ITEMS 项，中间一项为当前项；拖动或甩动后停靠到最近的一项
 */
public class WheelView extends View {

    /**
     * onMeasure sizes the wheel for five slots. onDraw paints one more item above and below them,
     * so items that are partly scrolled in are not cut off at the edges.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    /**
     * Index of the item in the centre slot. Every path that sets it clamps it to 0..count-1, and
     * it is 0 when the adapter is empty.
     */
    private int currentItem;
    /** 内容相对当前项向上移动的像素 */
    private int offset;
    /**
     * Height of item 0, measured once by itemHeight(). 0 means it has not been measured yet, and
     * setViewAdapter resets it to 0.
     */
    private int itemHeight;
    /**
     * Item views made by the adapter, cached by index for as long as the adapter stays;
     * setViewAdapter clears them.
     */
    private final SparseArray<View> items = new SparseArray<View>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private Drawable centerDrawable;
    private GradientDrawable topShadow, bottomShadow;
    private boolean drawShadows = true;
    /**
     * Drives both flings and the snap animation; computeScroll turns each change in its position
     * into a scrollItems delta.
     */
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Scroller position already passed to scrollItems. It is zeroed before each fling or snap
     * because both start at 0.
     */
    private int lastScrollY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling or snap, so the finger takes over at the
                // current offset.
                scroller.forceFinished(true);
                // Keeps the parent from taking over the following moves as its own scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous finger position minus the current one. Dragging up
                // therefore gives a positive delta, which adds to offset and moves towards later
                // items.
                scrollItems((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The velocity is negated so that an upward fling (negative velocityY) scrolls
                // forward like an upward drag. The huge limits leave the fling effectively
                // unbounded, because scrollItems clamps at the ends.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        items.clear();
        itemHeight = 0;
        offset = 0;
        // Cached views and the measured height were dropped above, so both will come from the new
        // adapter. Here currentItem is clamped into the new range without notifying listeners;
        // with an empty adapter, min gives -1 and max raises it to 0.
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Does nothing when there are no items. Otherwise it jumps straight to the clamped index: the
     * running scroll stops and the offset is dropped, so the item sits exactly in the centre.
     * Example: with 10 items, setCurrentItem(15) selects 9.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        scroller.forceFinished(true);
        offset = 0;
        changeCurrent(Math.max(0, Math.min(index, adapter.getItemsCount() - 1)));
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        centerDrawable = getResources().getDrawable(resource);
        invalidate();
    }

    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[] { start, middle, end };
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    /**
     * Notifies listeners with the old and new index, and only when the two differ. Callers have
     * already clamped index.
     */
    private void changeCurrent(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /**
     * Measures item 0 with no size limits and uses its height for every item, so all items are
     * taken to be equally tall. Returns 0 while there is no adapter or no item, and that makes
     * scrolling and drawing do nothing.
     */
    private int itemHeight() {
        if (itemHeight == 0 && adapter != null && adapter.getItemsCount() > 0) {
            View view = adapter.getItem(0, null, null);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    /**
     * Returns the cached view for index, creating it once through the adapter with no convertView.
     * Whenever a view's size differs from wheel width by height, it is measured and laid out to
     * exactly that size, because it is drawn straight onto the canvas with no parent layout pass.
     */
    private View item(int index, int height) {
        View view = items.get(index);
        if (view == null) {
            view = adapter.getItem(index, null, null);
            items.put(index, view);
        }
        if (view.getWidth() != getWidth() || view.getHeight() != height) {
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), height);
        }
        return view;
    }

    /**
     * Applies a scroll delta in pixels. offset / h truncates towards zero, so whole item heights
     * move currentItem and the remainder stays in offset.
     */
    private void scrollItems(int dy) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int h = itemHeight();
        if (count == 0 || h == 0) {
            return;
        }
        offset += dy;
        // Example with h = 40, currentItem 3 and 10 items: dy = 90 gives offset 90 and target 3 +
        // 2 = 5, then offset 90 - 80 = 10.
        int target = Math.max(0, Math.min(count - 1, currentItem + offset / h));
        offset -= (target - currentItem) * h;
        changeCurrent(target);
        // At the first item the wheel cannot go further back (offset below 0), and at the last it
        // cannot go further forward (offset above 0). In either case offset is zeroed and any
        // fling is stopped.
        if (currentItem == 0 && offset < 0 || currentItem == count - 1 && offset > 0) {
            offset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /** 停靠到最近的一项 */
    private void justify() {
        int h = itemHeight();
        if (offset == 0 || h == 0) {
            return;
        }
        // More than half an item past the centre goes on to the neighbour; otherwise it goes back.
        // With h = 40, offset 25 gives d = 15, which reaches 40, and scrollItems turns that into
        // the next item with offset 0. Offset -10 gives d = 10, back to 0.
        int d = Math.abs(offset) > h / 2 ? (offset > 0 ? h - offset : -h - offset) : -offset;
        lastScrollY = 0;
        // A 200 ms Scroller run whose deltas flow through computeScroll into scrollItems.
        scroller.startScroll(0, 0, 0, d, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Runs on each frame while the Scroller is active and passes the change since the last
        // frame to scrollItems. When a fling finishes, justify starts the snap. When the snap
        // finishes, offset is 0, so justify returns at once and the loop ends.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollItems(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                justify();
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // A drag without a fling snaps as soon as the finger lifts. After a fling the scroller is
        // still running, so computeScroll does the snap when it stops.
        if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
            justify();
        }
        // Always consumes the event so that the detector sees the whole gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five item heights within what the parent allows; the width takes the parent's
        // size or the minimum.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        if (h == 0) {
            return;
        }
        // top is the upper edge of the centre slot. Item i is drawn (i - currentItem) item heights
        // from it, moved up by offset. Example: a view height of 200 and h = 40 give top 80, so
        // with offset 10 the next item is drawn at 110.
        int top = getHeight() / 2 - h / 2;
        // Runs from currentItem - 3 to currentItem + 3, which covers the five slots plus one item
        // beyond each edge. Indexes outside the adapter are skipped.
        for (int i = currentItem - VISIBLE_ITEMS / 2 - 1; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
            if (i >= 0 && i < adapter.getItemsCount()) {
                canvas.save();
                canvas.translate(0, top + (i - currentItem) * h - offset);
                item(i, h).draw(canvas);
                canvas.restore();
            }
        }
        // The foreground covers exactly the centre slot and is drawn over the items.
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, top, getWidth(), top + h);
            centerDrawable.draw(canvas);
        }
        // The shadows fill the areas above and below the centre slot. setShadowColor always
        // creates both, so checking topShadow is enough.
        if (drawShadows && topShadow != null) {
            topShadow.setBounds(0, 0, getWidth(), top);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, top + h, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }
}
