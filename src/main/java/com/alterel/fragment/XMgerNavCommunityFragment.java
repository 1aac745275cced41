/*
 * Web page fragment for the community circle. It sets the page title and a back button, then loads
 * the circle page, and loads it again when a login-finished code reaches onReceiver.
 */
package com.alterel.fragment;

import android.content.Intent;

import com.renlerix.app.R;
import com.alterel.constans.XMgerResultCode;

public class XMgerNavCommunityFragment extends XMgerWebViewFragment {
	
	@Override
	protected void initComponents() {
		super.initComponents();
		
		setPageTitle(R.string.frag_nav_circle);
		showBackButton(getNavContainer(), R.drawable.slidingmenu_fragment,null, getActivity().getApplication());
		
		webView.loadUrl(getNavCircleUrl());
	}
	
	
	/**
	 * The user id is appended only when logged in, so a login triggers a reload with it.
	 */
	private String getNavCircleUrl() {
		if(xContext.isLogined()){
			return xContext.appendUserId("http://community.example:8080/nav/circle");
		}
		return "http://community.example:8080/nav/circle";
	}
	
	@Override
	public void onReceiver(int resultCode,Intent intent) {
		switch (resultCode) {
		case XMgerResultCode.FINISHED_LOGIN:
			webView.loadUrl(getNavCircleUrl());
			break;
		default:
			break;
		}
		super.onReceiver(resultCode,intent);
	}
}
