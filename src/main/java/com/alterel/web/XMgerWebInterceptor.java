/*
 * Intercepts every navigation in a WebView and decides where it goes. URLs carrying the local-call
 * marker are not loaded at all; their local_action query value is dispatched to native actions
 * such as login, share or opening a user page. Any other URL gets the logged-in user's id
 * appended, then loads in the current XMgerWebViewActivity or opens in a new one. The client also
 * answers HTTP auth challenges with the credentials given to the constructor, and turns automatic
 * image loading back on when a page finishes.
 */
package com.alterel.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alterel.activity.XMgerPreviewLoginActivity;
import com.alterel.activity.XMgerWebViewActivity;
import com.alterel.constans.XMgerWebConfig;
import com.alterel.eitte.UmengShare;
import com.normetor.juheapi.demo.MyApplication;

import java.util.Map;

public class XMgerWebInterceptor extends WebViewClient {

	private static final String TAG = "XMgerWebInterceptor";
	private final String LOCAL_CALL = "/local_call?local_action";
	private final String ACTION = "local_action";
	private String username;
	private String password;
	private Activity mActivity;
	private MyApplication xContext;

	/**
	 * The application context must be a MyApplication, or the cast throws ClassCastException.
	 */
	public XMgerWebInterceptor(Activity activity,String username,String password) {
		mActivity = activity;
		xContext = (MyApplication)activity.getApplicationContext();
		this.username = username;
		this.password = password;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d(TAG, url);
		// The marker may appear anywhere in the URL, for example
		// ".../local_call?local_action=login".
		if (url.indexOf(LOCAL_CALL) != -1) {
			controlLocalAction(view, url);
		} else {
			if (xContext.isLogined()) {
				url += (url.indexOf("?") > 0 ? "&user_id="
						+ xContext.getUserInfo().getUserId() : "?user_id="
						+ xContext.getUserInfo().getUserId());
			}

			// Discussion reply and edit pages always open in a new activity, even when the host is
			// already a web view activity.
			if(url.indexOf("replyDiscussion") >= 0 ||url.indexOf("editDiscussion") >= 0)
			{
				// The WebView's tag becomes the page title; a tag that is not a String makes this
				// cast throw.
				openNewActivity(url, (String) view.getTag());
			} else {
				if(mActivity instanceof XMgerWebViewActivity){
					((XMgerWebViewActivity) mActivity).loadUrl(url);
				}
				else{
					openNewActivity(url, (String) view.getTag());
				}
			}
		}
		// Returning true means the WebView never loads the URL itself, so every navigation goes
		// through the branches above.
		return true;
	}

	private void controlLocalAction(WebView view, String url) {
		// Each action below is tested with its own if, not else-if, so only the action value
		// decides which branch runs.
		Map<String, String> params = XMgerWebConfig.getQueryParams(url);
		// join group run
		if (params.get(ACTION).equalsIgnoreCase("")) {
			// args0 must be a decimal integer, otherwise Integer.parseInt throws
			// NumberFormatException, which nothing here catches.
			int id = Integer.parseInt(params.get("args0"));
			joinGroupRun(id);
		}

		// PERSONINFO
		if (params.get(ACTION).equalsIgnoreCase("personinfo")) {

			int follow_user_id = Integer.parseInt(params.get("args0"));
			String uri="http://web-host.example:8080" +"/nav/getUserInfo?"+"follow_user_id=" + follow_user_id;
			uri=xContext.appendUserId(uri);
			gotoUserInfo(uri);
		}

		// login
		if (params.get(ACTION).equalsIgnoreCase("login")) {
			gotoLogin();
		}

		// share
		if (params.get(ACTION).equalsIgnoreCase("share")) {
			onTitleShare(view);
		}

		// start outer run
		if (params.get(ACTION).equalsIgnoreCase("start_run")) {
			gotoOuterRun();
		}
	}

	public void setBlockNetworkImg() {

	}

	public void joinGroupRun(int id) {
	}

	public void gotoUserInfo(String url) {
		openNewActivity(url, "");
	}

	public void gotoLogin() {
		Intent intent = new Intent(mActivity, XMgerPreviewLoginActivity.class);
		mActivity.startActivity(intent);
	}

	public void onTitleShare(WebView view) {
		new UmengShare(mActivity, view.getUrl(), view.getTitle());
	}
	
	public void gotoOuterRun() {
	}

	public void showLoadFailed() {

	}

	public void showLoadSuccess() {

	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		// String.valueOf turns a missing "loadUrl" extra into "null", which parses to a URI with
		// no host. The comparison then fails and the default handling runs.
		if (host.equals(Uri.parse(String.valueOf(mActivity.getIntent().getStringExtra("loadUrl"))).getHost())) {
			handler.proceed(username,password);
		} else {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// XMgerWebView disables automatic image loading below KitKat, so images are fetched only
		// after the page has finished.
		if (!view.getSettings().getLoadsImagesAutomatically()) {
			view.getSettings().setLoadsImagesAutomatically(true);
		}

		super.onPageFinished(view, url);

	}

	public void openNewActivity(String url, String title) {
		Intent intent = new Intent(mActivity, XMgerWebViewActivity.class);
		intent.putExtra("loadUrl", url);
		intent.putExtra("pageTitle", title);
		// Request code 0; the result is delivered to mActivity's onActivityResult.
		mActivity.startActivityForResult(intent, 0);	
	}
	
}
