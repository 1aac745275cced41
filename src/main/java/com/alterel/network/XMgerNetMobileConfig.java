/*
 * Wraps the system ConnectivityManager in a lazily created single instance and reports whether the
 * mobile data network is in the CONNECTED state. The instance keeps the Context from the first
 * call, and later calls to getNetMobileInstance ignore their argument.
 */
package com.alterel.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class XMgerNetMobileConfig {
	
	
	private static XMgerNetMobileConfig xMgerNetMobileConfig;
	
	private ConnectivityManager mconConnectivityManager;
	private Context mContext = null;
	
	private XMgerNetMobileConfig(Context context){
		mContext = context;
		mconConnectivityManager = (ConnectivityManager)mContext.getSystemService(
																Context.CONNECTIVITY_SERVICE);
	}
	
	public static XMgerNetMobileConfig getNetMobileInstance(Context context){
		if(xMgerNetMobileConfig == null){
			xMgerNetMobileConfig = new XMgerNetMobileConfig(context);
		}
		
		return xMgerNetMobileConfig;
	}
	
	public boolean isNetMobileConnected(){
		NetworkInfo mobileInfo = mconConnectivityManager.getNetworkInfo(
									ConnectivityManager.TYPE_MOBILE);
		// The framework returns null for a network type the device does not support, which counts
		// as not connected.
		if(mobileInfo == null){
			return false;
		}
		NetworkInfo.State state = mobileInfo.getState();
		
		// Only CONNECTED counts; CONNECTING, SUSPENDED and the other states return false.
		return NetworkInfo.State.CONNECTED == state;
	}
	
	public void openNetMobile(){
		if(isNetMobileConnected()){
			
		}
	}
}
