/*
 * Builds a WebView with JavaScript enabled, a cache mode that depends on connectivity, and image
 * loading deferred below KitKat. back() steps to the previous history entry but reloads it with
 * user_id added when the user is logged in. The back key steps through history only when
 * enableKeyBack is set. The constructor sets it false, and nothing here changes it.
 */
package com.alterel.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alterel.network.XMgerNetworkManager;
import com.normetor.juheapi.demo.MyApplication;

public class XMgerWebView extends WebView {

	private MyApplication xContext;
	private WebBackForwardList mWebBackForwardList;
	private boolean enableKeyBack;
	private Context context;
	private XMgerNetworkManager networkManager;

	public XMgerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		xContext = (MyApplication) context.getApplicationContext();
		initSettings();
		enableKeyBack = false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initSettings() {
		this.requestFocusFromTouch();
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(false);
		settings.supportMultipleWindows();

		networkManager = XMgerNetworkManager.getNetworkManager(context);
		if (networkManager.isNetworkConnected()) {
			// This mode is replaced by setCacheMode() at the end of initSettings, so a connected
			// device ends up with LOAD_DEFAULT.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// The manager is released right after the check; setCacheMode obtains its own instance.
		networkManager.release();
		networkManager = null;
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Below KitKat, images load only after XMgerWebInterceptor.onPageFinished enables them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			settings.setLoadsImagesAutomatically(true);
		} else {
			settings.setLoadsImagesAutomatically(false);
		}
		settings.setNeedInitialFocus(true);
		// 设置缓存模式
		setCacheMode();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// While enableKeyBack is false, every key, including back, goes straight to WebView's own
		// handling.
		if (enableKeyBack) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (this.canGoBack()) {
					this.goBack();
				} else {
					ret = super.onKeyDown(keyCode, event);
				}
				return ret;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void back() {
		mWebBackForwardList = this.copyBackForwardList();
		// Index 0 means there is no earlier entry, so back() does nothing.
		if (mWebBackForwardList.getCurrentIndex() > 0) {
			String url = mWebBackForwardList.getItemAtIndex(
					mWebBackForwardList.getCurrentIndex() - 1).getUrl();
			if (xContext.isLogined() && url.indexOf("user_id") < 0) {
				url += (url.indexOf("?") > 0 ? "&" : "?") + "user_id="
						+ xContext.getUserInfo().getUserId();
				super.loadUrl(url);
			} else {
				this.goBack();
			}
		}
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	/**
	 * 根据当前网络状态设置缓存模式
	 */
	public void setCacheMode() {
		// Connected uses LOAD_DEFAULT; offline prefers cached pages and uses the network only on a
		// cache miss.
		if (XMgerNetworkManager.getNetworkManager(context).isNetworkConnected()) {
			getSettings().setCacheMode(
					WebSettings.LOAD_DEFAULT);
		} else {
			getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	/**
	 * 使用软件绘制图层
	 */
	@SuppressLint("NewApi")
	public void setLayerType() {
		// The software layer is applied only on Honeycomb and later, where this setLayerType
		// overload exists.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
