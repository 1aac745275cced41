/*
 * Pull-to-refresh wrapper around a WebView that allows pulling only while the page is scrolled to
 * its very top.
 */
package com.alterel.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context) {
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        // Uses the WebView's own scrollY, which is separate from this container's scrollY that
        // reveals the header.
        return getRefreshableView().getScrollY() == 0;
    }
}
