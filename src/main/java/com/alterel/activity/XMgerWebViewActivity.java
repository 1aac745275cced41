/*
 * Hosts a pull-to-refresh web page whose title, URL, HTTP credentials, scroll flag, share button
 * and choice of GET or POST all come from intent extras read in initComponentData. Back navigation
 * walks the page's own history before closing. Closing sets a result code that onActivityResult in
 * this same class answers with a reload. Pulling down reloads after a fixed delay, and a selected
 * image goes to the inherited upload routine. The webView field is replaced each time
 * initComponentData runs, and every method here uses the WebView created last.
 */
package com.alterel.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.constans.XMgerResultCode;
import com.alterel.eitte.UmengShare;
import com.alterel.utils.XMgerCompUtils;
import com.alterel.widget.XMgerSildingFinishLayout_RelativeLayout;
import com.alterel.widget.pulltorefresh.PullToRefreshBase;
import com.alterel.widget.pulltorefresh.PullToRefreshWebView;
import com.lidroid.xutils.view.annotation.ViewInject;

public class XMgerWebViewActivity extends XMgerWebImageUploadActivity implements
		PullToRefreshBase.OnRefreshListener<WebView> {
	private RelativeLayout immersive_com;
	@ViewInject(R.id.pull_refresh_webview)
	private PullToRefreshWebView pullRefreshWebView;
	private WebView webView;
	private boolean postRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the content view already exists when the
		// base class's creation logic runs. The immersive header is shown only from KitKat (API
		// 19) up.
		setContentView(R.layout.xmger_webview_activity);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_webView);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			setImersiveExpersive(this);
			immersive_com.setVisibility(View.VISIBLE);
		}

		super.onCreate(savedInstanceState);
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, null);

		XMgerSildingFinishLayout_RelativeLayout mSildingFinishLayout = (XMgerSildingFinishLayout_RelativeLayout) findViewById(R.id.XmgerSiliding11);
		mSildingFinishLayout
				.setOnSildingFinishListener(new XMgerSildingFinishLayout_RelativeLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						XMgerWebViewActivity.this.finish();
					}
				});
		mSildingFinishLayout.setTouchView(pullRefreshWebView);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Re-reading the new intent rebuilds the WebView in this existing instance and loads the
		// new URL instead of the old page.
		initComponentData(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void initComponentData(Intent intent) {
		// A missing title becomes an empty string, so setPageTitle never receives null.
		String pageTitle = intent.getStringExtra("pageTitle");// 设置页面标题
		if (pageTitle == null) {
			pageTitle = "";
		}

		setPageTitle(pageTitle);

		pullRefreshWebView.setOnRefreshListener(this);

		String username = intent.getStringExtra("username");// 是否需要通过http验证
		String password = intent.getStringExtra("password");// 是否需要通过http验证

		// The WebView is created inside the pull-to-refresh container and kept in the field.
		// Username and password are null when those extras are absent, and canScroll defaults to
		// false.
		webView = XMgerCompUtils.createWebView(this, pullRefreshWebView,
				username, password,
				intent.getBooleanExtra("canScroll", false));

		// The share button defaults to shown; only an explicit false extra hides it.
		if (intent.getBooleanExtra("showShareButton", true)) {// 是否要显示分享按钮
			showShareButton();
		}

		postRequest = intent.getBooleanExtra("postRequest", false);// 是否post请求提交数据
		// Both branches take the URL from the loadUrl extra; POST also sends the postData extra as
		// the request body.
		if (postRequest) {// 以post方式来请求
			postUrl(intent.getStringExtra("loadUrl"),
					intent.getByteArrayExtra("postData"));
		} else {// 以get方式来请求
			loadUrl(intent.getStringExtra("loadUrl"));
		}
	}

	@Override
	protected void onBackButtonClick() {
		// Back first steps through the page history, so the screen closes only when there is
		// nothing left to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// This is the result that onActivityResult below answers with a reload.
			setResult(XMgerResultCode.FINISHED_WEBVIEW_ACTIVITY);
			finish();
		}
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void postUrl(String url, byte[] postData) {
		webView.postUrl(url, postData);
	}

	public String getCurrentPageContentUrl() {
		return webView.getUrl();
	}

	@Override
	public void onImageSelected() {
		uploadImage(webView);
	}

	@Override
	public void onRefresh(final PullToRefreshBase<WebView> refreshView) {
		// The reload runs 2000 ms after the pull and then ends the refresh indicator, so the
		// spinner stays visible for about two seconds.
		refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.reload();
				refreshView.onRefreshComplete();
			}
		}, 2000);
	}

	public void showShareButton() {
		TextView btn_share = new TextView(this);

		btn_share.setBackgroundResource(R.drawable.nav_btn_selector);
		// setCompoundDrawables draws nothing without bounds, so the icon is first given its
		// intrinsic size.
		Drawable drawable = getResources().getDrawable(R.drawable.btn_share);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		btn_share.setCompoundDrawables(drawable, null, null, null);

		// The button fills the nav container's height and wraps its width, and the rules below pin
		// it to the right edge.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		btn_share.setGravity(Gravity.CENTER_VERTICAL);
		btn_share.setPadding(
				getResources().getDimensionPixelSize(
						R.dimen.navigation_btn_padding),
				0,
				getResources().getDimensionPixelSize(
						R.dimen.navigation_btn_padding), 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		params.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// URL and title are read at click time, so the share reflects the page shown then,
				// not the one first loaded.
				new UmengShare(XMgerWebViewActivity.this, webView.getUrl(),
						webView.getTitle());
			}
		});

		getNavContainer().addView(btn_share, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reload depends only on this result code, whatever requestCode started the child.
		if (resultCode == XMgerResultCode.FINISHED_WEBVIEW_ACTIVITY) {
			webView.reload();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
