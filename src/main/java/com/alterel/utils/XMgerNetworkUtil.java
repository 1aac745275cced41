/*
 * Wi-Fi helpers: strip quotes from a reported SSID, scale RSSI to a level count, turn an int
 * address into dotted IPv4 text, and test for private IPv4 ranges.
 */
package com.alterel.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class XMgerNetworkUtil {

    private static final int BUILD_VERSION_JELLYBEAN = 17;

    public static String removeSSIDQuotes(String connectedSSID) {
        // Strips only when the string both starts and ends with a quote; otherwise, null included,
        // it is returned unchanged.
        if (!TextUtils.isEmpty(connectedSSID) && connectedSSID.startsWith("\"") && connectedSSID.endsWith("\"")) {
            connectedSSID = connectedSSID.substring(1, connectedSSID.length() - 1);
        }
        return connectedSSID;
    }

    /**
     * Linear map from -100..-55 dBm onto 0..level, with the int cast rounding down. For example
     * rssi -70 with level 4 gives 30 * 4 / 45 = 2.67, so 2.
     */
    public static int calculateSignalLevel(int rssi, int level) {
        final int MIN_RSSI = -100;
        final int MAX_RSSI = -55;

        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return level;
        } else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = level;
            return (int) ((float) (rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }

    /**
     * 将int类型数据转换为ip地址
     *
     * @return ip地址
     */
    public static String intToIp(int data) {
        StringBuilder sb = new StringBuilder();

        sb.append(data & (0xff)).append(".");
        sb.append((data >> 8) & (0xff)).append(".");
        sb.append((data >> 16) & (0xff)).append(".");
        sb.append((data >> 24) & (0xff));

        return sb.toString();
    }

    public static boolean isValidIp(String ip) {
        // Pattern.matches needs the whole string to match: 192.168 or 172.16–31 plus two octets of
        // 0–255, or 10 plus three.
        return Pattern.matches("((192\\.168|172\\.([1][6-9]|[2]\\d|3[01]))(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){2}|10(\\.([2][0-4]\\d|[2][5][0-5]|[01]?\\d?\\d)){3})$", ip);
    }
}
