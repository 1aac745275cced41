/*
 * Static helpers for an empty-string test, density-based unit conversions rounded to whole pixels,
 * colours for sensor readings chosen by thresholds, and an SDK level check. Each colour method
 * walks a chain of ternaries where the first matching threshold wins. It parses that band's hex
 * string with Color.parseColor into an ARGB int.
 */
package com.alterel.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

public class XMgerColorsUtils {

    public static boolean isEmptyString(String str) {
        return (str == null || "".equals(str)) ? true : false;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // density is pixels per dp. Adding 0.5 before the int cast rounds positive results half
        // up: 45 px at density 2.0 gives 22.5 + 0.5, so 23. Negative inputs truncate toward zero
        // instead.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dip(dp) 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // scaledDensity also carries the user's font-size setting, so sp results change with it
        // while dp results do not.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 根据PM2.5的数值获取不同的颜色数值。
     */
    public static int getPM_25Color(int num) {
        // Below 3 takes the first colour, then inclusive upper bounds step by 3 up to 45 and by 5
        // or 10 after that. Anything over 100 gets the last colour. For example 50 passes the 45
        // test and lands in the ≤55 band.
        return num < 3 ? Color.parseColor("#228B22") : num <= 6 ? Color.parseColor("#7FFF00")
                : num <= 9 ? Color.parseColor("#008000") : num <= 12 ? Color.parseColor("#90EE90") : num <= 15 ? Color.parseColor("#228B22") : num <= 18 ? Color.parseColor("#00FF00")
                : num <= 21 ? Color.parseColor("#32CD32") : num <= 24 ? Color.parseColor("#3CB375") : num <= 27 ? Color.parseColor("#00FA9A") : num <= 30 ? Color.parseColor("#98FB98")
                : num <= 33 ? Color.parseColor("#00FF7F") : num <= 36 ? Color.parseColor("#00EE00") : num <= 39 ? Color.parseColor("#CD9B1D") : num <= 42 ? Color.parseColor("#CDAD00")
                : num <= 45 ? Color.parseColor("#CD853F") : num <= 55 ? Color.parseColor("#EE7600") : num <= 65 ? Color.parseColor("#FF7F24") : num <= 70 ? Color.parseColor("#F4A460")
                : num <= 75 ? Color.parseColor("#FF6374") : num <= 80 ? Color.parseColor("#FF4040") : num <= 85 ? Color.parseColor("#FF4500") : num <= 90 ? Color.parseColor("#FF4040")
                : num <= 95 ? Color.parseColor("#FF3030") : num <= 100 ? Color.parseColor("#FF0000") : Color.parseColor("#FF1493");
    }

    /**
     * 根据VOC的值获取不同的颜色
     */
    public static int getVocColor(int num) {
        // Same bounds as the PM2.5 map with an extra ≤50 band after 45 and different colours from
        // 30 up; 48 lands in the ≤50 band.
        return num < 3 ? Color.parseColor("#228B22") : num <= 6 ? Color.parseColor("#7FFF00") : num <= 9 ? Color.parseColor("#008000")
                : num <= 12 ? Color.parseColor("#90EE90") : num <= 15 ? Color.parseColor("#228B22") : num <= 18 ? Color.parseColor("#00FF00")
                : num <= 21 ? Color.parseColor("#32CD32") : num <= 24 ? Color.parseColor("#3CB375") : num <= 27 ? Color.parseColor("#00FA9A") : num <= 30 ? Color.parseColor("#FFF68F")
                : num <= 33 ? Color.parseColor("#FFFF00") : num <= 36 ? Color.parseColor("#FF7D00") : num <= 39 ? Color.parseColor("#FFEC8B") : num <= 42 ? Color.parseColor("#EEEE00")
                : num <= 45 ? Color.parseColor("#EEE685") : num <= 50 ? Color.parseColor("#FF6374") : num <= 55 ? Color.parseColor("#FFEC8B") : num <= 65 ? Color.parseColor("#FFFF00")
                : num <= 70 ? Color.parseColor("#FFD700") : num <= 75 ? Color.parseColor("#FF7F00") : num <= 80 ? Color.parseColor("#FF7256") : num <= 85 ? Color.parseColor("#FF6347")
                : num <= 90 ? Color.parseColor("#FF4500") : num <= 95 ? Color.parseColor("#FF3030") : num <= 100 ? Color.parseColor("#FF0000") : Color.parseColor("#FF1493");
    }

    /**
     * 根据温度获取 对应的颜色
     */
    public static int getColor(int num) {
        // Lower bounds are inclusive and checked from the top, so 27 matches the ≥25 band.
        // Anything below 2, negatives included, gets a black with alpha 0x33.
        return num >= 40 ? Color.parseColor("#DA3F00") : num >= 35 ? Color.parseColor("#DA0045") : num >= 30 ? Color.parseColor("#DA0089")
                : num >= 25 ? Color.parseColor("#C019B3") : num >= 20 ? Color.parseColor("#7919C0") : num >= 15 ? Color.parseColor("#1934C0")
                : num >= 10 ? Color.parseColor("#199BC0") : num >= 5 ? Color.parseColor("#00CC9E") : num >= 2 ? Color.parseColor("#1CC019")
                : Color.parseColor("#33000000");
    }

    /**
     * 根据AQI的值获取对应的颜色
     * 目前只是针对 室外空气
     */
    public static int getColorOutdoorAirAQI(int num) {
        // 300 itself falls in the ≥201 band; only values above 300 get the darkest colour, and
        // lower band edges 51, 101, 151 and 201 are inclusive.
        return num > 300 ? Color.parseColor("#860022") : num >= 201 ? Color.parseColor("#99074E")
                : num >= 151 ? Color.parseColor("#F10617") : num >= 101 ? Color.parseColor("#E4993E") : num >= 51 ? Color.parseColor("#E4F33E")
                : Color.parseColor("#32F43E");
    }

    /**
     * 根据voc的值 获取到对应的颜色
     * 目前只是针对 室内空气质量
     */
    public static int getColorDeviceVoc(double num) {
        // Upper bounds are exclusive, so exactly 0.3 already takes the second colour.
        return num < 0.3 ? Color.parseColor("#32F43E") : num < 0.5 ? Color.parseColor("#E4F33E") : num < 0.75 ? Color.parseColor("#F10617") : Color.parseColor("#860022");
    }

    /**
     * 根据PM2.5的值 获取到对应的颜色
     * 目前只是针对 室内空气质量
     */
    public static int getColorDevicePm25(int num) {
        // Exclusive upper bounds again: 35 takes the second colour and 100 the last.
        return num < 35 ? Color.parseColor("#32F43E") : num < 75 ? Color.parseColor("#E4F33E") : num < 100 ? Color.parseColor("#F10617") : Color.parseColor("#860022");
    }

    /**
     * 当前版本是否支持该系统API
     */
    public static boolean isSupport(int number) {
        // True when the running SDK level is at least number.
        int ver = Build.VERSION.SDK_INT;
        if (ver < number) {
            return false;
        } else {
            return true;
        }
    }
}
