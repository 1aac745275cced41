/*
 * Static helpers: parse an H:M:S string into total seconds, turn a second count into a minutes-ago
 * label, and report whether mobile or wifi is connected.
 */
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

		// Needs at least three colon-separated fields or the indexing throws; non-numeric parts
		// throw NumberFormatException. Example: "01:02:03.5" gives 3600 + 120 + 3.5 = 3723.5.
		String[] temp = time.split(":");
		int hours = Integer.valueOf(temp[0]);
		int minutes = Integer.valueOf(temp[1]);
		float seconds = Float.valueOf(temp[2]);
		float allSeconds = hours * 60 * 60 + minutes * 60 + seconds;
		return allSeconds;
	}

	/**
	 * 根据秒数生成“几分钟前发布”的文本
	 * @param totalSeconds 秒数
	 */
	public static String cal(int totalSeconds){
		// Hours and minutes reach the result, counted in minutes.
		int remainder =totalSeconds%(60*60);
		int h ;
		int m ;
		int s ;
		// Exactly 3600 seconds goes to the else branch, giving m = 60, the same total as h = 1, m
		// = 0.
		if(totalSeconds>60*60){
			h = totalSeconds/(60*60);
			if (remainder==0) {
				s=0;
				m=0;
			}else {
				if(remainder>=60){
					m = remainder /60;
					if (remainder%60==0) {
						s=0;
					}else{
						s =remainder%60;
					}
				}
				else{
					m = 0;
					s = remainder;
				}
			}
			
			
		}else {
			h = 0;
			if (totalSeconds%60==0) {
				m = totalSeconds/60;
				s =0;
			}else {
				m = totalSeconds/60;
				s =totalSeconds%60;
			}
			
		}
		// Example: 3725 gives h = 1, remainder 125, m = 2, so 62 minutes; the leftover 5 seconds
		// are dropped.
		return (h*60+m)+"分钟前发布";
	}
	
	public static boolean checkNetworkInfo(Context context){		

		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile ConnectivityManager.TYPE_MOBILE
		NetworkInfo mobileInfo = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// A device lacking that network type yields null info, so the state falls back to null
		// rather than throwing.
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
