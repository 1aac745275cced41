/*
 * Fragment whose layout is a pull-to-refresh WebView: it inflates the layout, builds the WebView
 * inside the pull-to-refresh container and reloads the page when the user pulls.
 */
package com.alterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renlerix.app.R;
import com.alterel.utils.XMgerCompUtils;
import com.alterel.widget.pulltorefresh.PullToRefreshBase;
import com.alterel.widget.pulltorefresh.PullToRefreshWebView;

/**
 * Tab fragment holding a pull-to-refresh WebView; subclasses load their page into webView.
 */
public class XMgerWebViewFragment extends XMgerFragment {

	protected WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must hold the inflated layout before initComponents runs, because that method looks
		// up the pull-to-refresh container in it.
		view = inflater.inflate(R.layout.xmger_nav_circle, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		PullToRefreshWebView pullRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.pull_refresh_webview);
		webView = XMgerCompUtils.createWebView(getActivity(), pullRefreshWebView, false);
		pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				webView.reload();
				// Completing at once hides the refresh indicator right away, while the reload
				// carries on in the WebView.
				refreshView.onRefreshComplete();
			}
		});
	}
}
