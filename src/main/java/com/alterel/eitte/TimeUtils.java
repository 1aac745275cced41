package com.alterel.eitte;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TimeUtils {

	/**
	 * 将时间字符串转为秒数
	 * @param time HH:mm:ss
	 */
	public static float transform(String time) {

		// Needs at least three colon-separated parts, or the index 2 read throws.
		String[] temp = time.split(":");
		int hours = Integer.valueOf(temp[0]);
		int minutes = Integer.valueOf(temp[1]);
		// Seconds are parsed as a float, so "01:02:03.5" gives 3600 + 120 + 3.5 = 3723.5.
		float seconds = Float.valueOf(temp[2]);
		float allSeconds = hours * 60 * 60 + minutes * 60 + seconds;
		return allSeconds;
	}

	/**
	 * 根据秒数生成“几分钟前发布”的文本
	 * @param l 秒数
	 */
	public static String cal(int l){
		// Hours and minutes reach the result, counted in minutes.
		int t =l%(60*60);
		int h ;
		int m ;
		int s ;
		if(l>60*60){
			h = l/(60*60);
			if (t==0) {
				s=0;
				m=0;
			}else {
				if(t>=60){
					m = t /60;
					if (t%60==0) {
						s=0;
					}else{
						s =t%60;
					}
				}
				else{
					m = 0;
					s = t;
				}
			}
			
			
		}else {
			h = 0;
			if (l%60==0) {
				m = l/60;
				s =0;
			}else {
				m = l/60;
				s =l%60;
			}
			
		}
		return (h*60+m)+"分钟前发布";
	}
	
	public static boolean checkNetworkInfo(Context context){		

		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile ConnectivityManager.TYPE_MOBILE
		NetworkInfo mobileInfo = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();

		// wifi ConnectivityManager.TYPE_WIFI
		NetworkInfo wifiInfo = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

		// 移动网络或wifi任一已连接即返回true
		if (mobile == NetworkInfo.State.CONNECTED) {
			return true;
		}else if (wifi == NetworkInfo.State.CONNECTED) {
			return true;
		}else{
			return false;
		}
			
	}
	
}
