package com.alterel.network;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.regex.Pattern;

/*
 * 网络工具类
 */
@SuppressLint("DefaultLocale")
public class XMgerNetworkUtil {

	private static final int BUILD_VERSION_JELLYBEAN = 17;

	/**
	 * Strips one pair of surrounding double quotes, e.g. "\"home\"" becomes "home". Null, empty or
	 * unquoted input is returned unchanged.
	 */
	public static String removeSSIDQuotes(String ssid) {
		if (!TextUtils.isEmpty(ssid)) {
			if (!ssid.startsWith("\"") || !ssid.endsWith("\""))
				return ssid;

			ssid = ssid.substring(1, ssid.length() - 1);
		}

		return ssid;
	}

	/**
	 * Calculates the level of the signal. This should be used any time a signal
	 * is being shown.
	 * 
	 * @param numLevels
	 *            The highest level to return.
	 * @param rssi
	 *            The power of the signal measured in RSSI.
	 * @return A level of the signal, given in the range of 0 to numLevels
	 *         (both inclusive).
	 */
	public static int calculateSignalLevel(int rssi, int numLevels) {
		// Linear scale between -100 and -55 dBm, truncated. Example: rssi -70 with numLevels 4
		// gives 30 * 4 / 45 = 2.67, so 2. Only rssi >= -55 reaches numLevels.
		int MIN_RSSI = -100;
		int MAX_RSSI = -55;
		if (rssi <= MIN_RSSI)
			return 0;
		else if (rssi >= MAX_RSSI) {
			return numLevels;
		} else {
			float inputRange = (MAX_RSSI - MIN_RSSI);
			float outputRange = numLevels;
			return (int) ((float) (rssi - MIN_RSSI) * outputRange / inputRange);
		}
	}

	public static String intToIp(int i) {
		return String.format("%d.%d.%d.%d", (i & 0xFF), ((i >> 8) & 0xFF),
				((i >> 16) & 0xFF), (i >> 24 & 0xFF));
	}

	public static boolean isValidIp(String ip) {
		// The whole string must match. Only 10.x.x.x, 172.16-31.x.x and 192.168.x.x addresses
		// pass, each octet 0-255.
		String pattern = "((192\\.168|172\\.([1][6-9]|[2]\\d|3[01]))(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){2}|10(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){3})$";
		boolean result = false;

		result = Pattern.matches(pattern, ip);

		return result;
	}

}
