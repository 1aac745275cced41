/*
 * Lazily creates one BitmapUtils on first request and returns that same instance afterwards; later
 * context arguments are ignored.
 */
package com.alterel.eitte;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {

	}

	/**
	 * BitmapUtils不是单例的 根据需求自己封装
	 */
	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
		}
		return bitmapUtils;
	}

}
