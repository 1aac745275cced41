/*
 * LinearLayout hosting a pull-to-refresh header above a subclass-created scrolling view. The
 * header is pushed above the visible area by a negative top margin, and pulling changes this
 * view's scrollY to reveal it. The touch methods take over a downward drag only when the subclass
 * reports it is at the top. Releasing beyond the header height marks the view as refreshing, holds
 * the header in view and calls the listener. Further pulls are blocked until the caller calls
 * onRefreshComplete.
 */
package com.alterel.widget.pulltorefresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlerix.app.R;

/**
 * 下拉刷新容器：上方是藏起来的提示头，下方是可刷新的视图 T。
 * 视图在顶部时向下拉，拉过提示头的高度再松手即进入刷新并调用 OnRefreshListener，
 * 调用者完成后以 onRefreshComplete 收起提示头。布局里写在本控件内的子视图放进可刷新的视图。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final View header;
    private final TextView headerText;
    private final TextView headerSubText;
    private final View headerProgress;
    private final int headerHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    /**
     * While true, canPull is false, so no new pull can start until onRefreshComplete.
     */
    private boolean refreshing;
    private boolean dragging;
    private float downX, downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, false);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerSubText = (TextView) header.findViewById(R.id.pull_to_refresh_sub_text);
        headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative margin equal to the header's height places it just above the top edge;
        // scrollY = -headerHeight reveals it completely.
        lp.topMargin = -headerHeight;
        // super.addView is used because this class's addView override would try to move the child
        // into refreshableView.
        super.addView(header, -1, lp);
        refreshableView = createRefreshableView(context);
        // Added after the header, so the LinearLayout stacks it under the hidden header at full
        // size.
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** 可刷新的视图已在最顶部 */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        headerSubText.setText(label);
        // An empty or null label hides the sub-text line completely instead of leaving a blank
        // row.
        headerSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.pull_to_refresh_pull_label);
        // Scrolls back to 0 over 200 ms, which hides the header again.
        ObjectAnimator.ofInt(this, "scrollY", 0).setDuration(200).start();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children from a layout file go into the refreshable view when it is a plain ViewGroup;
        // AdapterView is excluded because its addView throws UnsupportedOperationException, so
        // such children stay in this container.
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private boolean canPull() {
        return mode != Mode.DISABLED && !refreshing && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // Only a downward move past touchSlop that is more vertical than horizontal can
                // start a pull, and only while canPull holds.
                if (!dragging && dy > touchSlop && dy > Math.abs(event.getX() - downX) && canPull()) {
                    // downY is reset to where the pull starts, so the header does not jump by the
                    // slop distance.
                    downY = event.getY();
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Reached when no child consumed the down, for example on an empty area; the
                // stream is kept only if a pull is possible right now.
                dragging = canPull();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The header moves at half the finger's speed: a 300 px drag gives a 150 px
                    // pull, and upward movement clamps to 0.
                    int pull = (int) Math.max(0, (event.getY() - downY) / 2);
                    scrollTo(0, -pull);
                    // With a 120 px header, that 150 px pull shows the release label.
                    headerText.setText(pull >= headerHeight ? R.string.pull_to_refresh_release_label
                            : R.string.pull_to_refresh_pull_label);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Without a listener the view never enters the refreshing state and the header
                    // always springs back.
                    if (-getScrollY() >= headerHeight && listener != null) {
                        refreshing = true;
                        headerText.setText(R.string.pull_to_refresh_refreshing_label);
                        headerProgress.setVisibility(View.VISIBLE);
                        // Settles at exactly the header's height, so the header stays fully in
                        // view while refreshing.
                        ObjectAnimator.ofInt(this, "scrollY", -headerHeight).setDuration(200).start();
                        // The listener runs after the animation starts, and the header stays shown
                        // until the caller calls onRefreshComplete.
                        listener.onRefresh(this);
                    } else {
                        ObjectAnimator.ofInt(this, "scrollY", 0).setDuration(200).start();
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
