/*
 * Builds the app's fixed storage paths under external storage and offers small helpers around
 * them: creating the cache directory on demand, naming unique temp image files, checking that
 * storage is mounted, loading the bundled font and opening the local database. The paths are fixed
 * when the class loads, so they reflect the external storage root at that moment. getCachePath and
 * createTempImageFile check mounting again and create the directory on every call.
 */
package com.alterel.constans;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class XMgerConstants {

	/**
	 * 应用目录
	 */
	public final static String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String APP_BASE_PATH = SDCARD_ROOT_PATH
			+ File.separator + "data" + File.separator + "com.renlerix.app";

	public static final String APP_CACHE_PATH = APP_BASE_PATH + File.separator
			+ "cache";

	public static final String APP_TEMP_PATH = APP_BASE_PATH + File.separator
			+ "temp";

	public static final String ILIGHT_WIFI_PREFFIX = "XYY_";

	/**
	 * ILIGHT wifi password
	 */
	public static final String ILIGHT_WIFI_PASSWORD = "12345678";

	/**
	 * ILIGHT native server ip address.
	 */
	public static final String ILIGHT_WIFI_LOCAL_IP = System.getProperty("ilight.hub.ip", "192.168.16.254");

	/**
	 * ILIGHT native tcp port
	 */
	public static final int ILIGHT_TCP_PORT = 8080;

	/**
	 * ILIGHT头像文件完整路径
	 */
	public static final String HEADER_ICON_PATH = APP_BASE_PATH
			+ File.separator + "{0}" + ".jpg";

	/**
	 * 名称
	 */
	public final static String APP_DATA_KEY = "ilight";
	public final static String APP_DB_KEY = "ilight.db";
	public final static int APP_VERSION = 1;
	public final static String APP_FONT = "fonts/DIN-Light.otf";

	/** The last time stamp that named a temp image: two files made in the same millisecond get their own names. */
	private static final AtomicLong lastTempImageStamp = new AtomicLong();

	/**
	 * 创建缓存文件路径
	 * 
	 * @param suffix
	 */
	public static String createTempImageFile(String suffix) {
		// 创建文件
		if (TextUtils.isEmpty(suffix))
			return "";
		// An empty cache path means storage is not mounted or the directory could not be made, and
		// it is passed on as the empty result.
		String tempFileName = getCachePath();
		if (TextUtils.isEmpty(tempFileName))
			return "";
		// The stamp is at least the current time and always above the previous one, so names stay
		// unique: two calls within the millisecond 1000 give 1000 and then 1001. The suffix is
		// appended as given, so it must carry its own dot, for example ".jpg".
		return tempFileName + File.separator
				+ lastTempImageStamp.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()))
				+ suffix;
	}

	public static String getCachePath() {
		if (!isSDCardExisting())
			return "";
		boolean result = true;
		File file = new File(APP_CACHE_PATH);
		if (!file.exists())
			result = file.mkdirs();
		// result stays true when the directory already exists; if mkdirs fails the method returns
		// "", never a path to a missing directory.
		return result ? APP_CACHE_PATH : "";
	}

	/**
	 * 判断系统是否有SDCARD
	 */
	public static boolean isSDCardExisting() {
		String state = Environment.getExternalStorageState();
		// Only a read-write mount counts; a read-only mount reports a different state, and the
		// method returns false.
		if (state.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	public static Typeface getFontType(Context context) {
		// Loads the font asset again on every call.
		return Typeface
				.createFromAsset(context.getAssets(), XMgerConstants.APP_FONT);
	}

	public static DbUtils getDataBaseInstance(Context context) {
		DbUtils dbUtils = null;
		try {
			dbUtils = DbUtils.create(context, APP_DB_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when creation fails, with the error only printed, so callers must check for null.
		return dbUtils;
	}
}
