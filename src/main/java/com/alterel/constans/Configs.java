/*
 * Holds app-wide settings in one lazily created instance: constants for error codes, request codes
 * and file names, plus typed getters and setters that keep user profile fields and sync flags in a
 * single SharedPreferences file. Every stored value goes through the generic save and get helpers,
 * which open that same file through getSharedPreferences and commit one key at a time. setContext
 * must run before any method that touches storage, paths or the version, because all of them read
 * mContext. The update flag, the cached version and the head image live only in memory on the
 * instance and are gone when the process ends.
 */
package com.alterel.constans;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * File Description:
 * 
 * System config file
 */
public class Configs {

	public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	public static final String WX_APP_SECRET = "WX_APP_SECRET_PLACEHOLDER";
	
	public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	public static final String QQ_APP_SECRET = "QQ_APP_SECRET_PLACEHOLDER";
	
	public static final String UMENG_LOGIN = "com.renlerix.app";

	/**
	 * Set by setContext and null until then, so a preference, cache-path or version call made
	 * first fails with a NullPointerException.
	 */
	private Context mContext = null;
	
	/**
	 * Name of the one preferences file every key below shares; changing it leaves all values
	 * stored under the old name unread.
	 */
	private final String PREFS_NAME 						= "common_data_prefs";
    /**
     * These strings are the on-disk identity of each value; renaming one makes existing data read
     * back as its getter's default.
     */
    private final String PREFS_USER_INFO_USER_ID 			= "common_data_prefs_user_info_id";
    private final String PREFS_USER_INFO_USER_NICK 			= "common_data_prefs_user_info_nick";
    private final String PREFS_USER_INFO_USER_PASSWORD 		= "common_data_prefs_user_info_password";
    private final String PREFS_USER_INFO_USER_SEX			= "prefs_user_info_user_sex";
    private final String PREFS_USER_INFO_USER_AGE			= "prefs_user_info_user_age";
    private final String PREFS_USER_INFO_USER_PHONE_NUM		= "prefs_user_info_phone_num";
    private final String PREFS_USER_INFO_HEAD_URL			= "prefs_user_info_head_url";
    private final String PERFS_USER_INFO_LOCATION				= "prefs_user_info_location";
    private final String PERFS_ROOM_TABLE_CHANGE_FLAG		= "prefs_room_table_fresh_flag";
    private final String PERFS_DEVICE_SETTING_TABLE_CHANGE_FLAG = "prefs_device_setting_table_change_flag";
    private final String PERFS_IS_ROUTE_CONTROL				= "prefs_is_route_contrl";
    private final String PERFS_NEED_LOAD_SERVICE_DATA		= "prefs_need_load_service_data";
    
	public static final int ERROR_CODE_NONE 	= -2000;
	public static final int ERROR_CODE_UNKOWN 	= -2001;
	public static final int ERROR_CODE_JSON_PARSE_FAIL 	= -2002;
	/**
	 * Shares the value -2002 with the JSON parse failure, so the two cases can be told apart only
	 * by their messages, not by code.
	 */
	public static final int ERROR_CODE_REQ_PARAMS_ERROR = ERROR_CODE_JSON_PARSE_FAIL;
	public static final String ERROR_MSG_NONE 	= "";
	public static final String ERROR_MSG_UNKOWN = "unkown error";
	public static final String ERROR_MSG_JSON_PARSE_FAIL = "json parse fail";
	public static final String ERROR_MSG_REQ_PARAMS_ERROR = "参数错误";
	
	public static final String ERROR_MSG_RESP_CODE_EXCEPTION_KEY   = "msg";
	public static final String ERROR_MSG_RESP_CODE_EXCEPTION_VALUE = "访问异常，稍候片刻，马上回来";
	
	public static final int ERROR_CODE_VIEW_FLAG = 2000;
	/**
	 * Works out to 2001, one above the view flag base, which keeps view-side codes positive and
	 * apart from the negative -2000 range above.
	 */
	public static final int ERROR_CODE_NOT_NET = ERROR_CODE_VIEW_FLAG + 1;
	public static final String ERROR_MSG_NOT_NET = "网络连接异常，请稍后重试";
	/**
	 * Uses the external storage root when the platform returns one, otherwise falls back to the
	 * app cache directory, which needs the context to be set.
	 */
	public String getExternalPath() {
		return Environment.getExternalStorageDirectory() != null ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : getCacheDir();
	}
    
    /**
     * holder class for single instance
     */
    private static class ConfigHolder {
    	/**
    	 * Built when ConfigHolder is first loaded, which happens on the first getInstance call;
    	 * class initialisation runs once, so every caller gets the same object.
    	 */
    	private static final Configs INSTANCE = new Configs();
    }
    
    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private Configs() {
    }
    
    public static Configs getInstance() {
        return ConfigHolder.INSTANCE;
    }
    
    //store the context and this is useful for some android SDK resource, now we can use it anywhere
    public void setContext(Context context) {
    	// The context is held until another call replaces it; every storage, path and version
    	// method reads it.
    	this.mContext = context;
    }
    
    public String getTestPath() {
    	// Always a file named stepRecord.txt directly inside the app cache directory; the file
    	// itself is not created here.
    	return mContext.getCacheDir().getAbsolutePath() + "/" + "stepRecord.txt";
    }
    
    public String getCacheDir() {
    	return mContext.getCacheDir().getAbsolutePath();
    }
    
    public void saveUserId(int id) {
    	saveIntData(PREFS_USER_INFO_USER_ID, id);
    }
    
    public int getUserId() {
    	// -1 marks that no user is stored; loginOut removes this key, so after logging out this
    	// returns -1 again.
    	return getIntData(PREFS_USER_INFO_USER_ID, -1);
    }
    
    public void saveSex(int sex) {
    	saveIntData(PREFS_USER_INFO_USER_SEX, sex);
    }
    
    public int getSex() {
    	// 0 comes back when sex, or age below, was never saved, so a stored 0 cannot be told apart
    	// from an unset value.
    	return getIntData(PREFS_USER_INFO_USER_SEX, 0);
    }
    
    public void saveAge(int age) {
    	saveIntData(PREFS_USER_INFO_USER_AGE, age);
    }
    
    public int getAge() {
    	return getIntData(PREFS_USER_INFO_USER_AGE, 0);
    }
    
    public String getPhoneNum() {
    	return getStringData(PREFS_USER_INFO_USER_PHONE_NUM, "");
    }
    
    public void savePhoneNum(String phoneNum) {
    	saveStringData(PREFS_USER_INFO_USER_PHONE_NUM, phoneNum);
    }
    
    public String getHeadUrl() {
    	return getStringData(PREFS_USER_INFO_HEAD_URL, "");
    }
    
    public void saveHeadUrl(String headUrl) {
    	saveStringData(PREFS_USER_INFO_HEAD_URL, headUrl);
    }
    
    public String getLocation() {
    	return getStringData(PERFS_USER_INFO_LOCATION, "");
    }
    
    public void saveLocation(String location) {
    	saveStringData(PERFS_USER_INFO_LOCATION, location);
    }
    
    public boolean isRoomTableChange() {
    	// The room and device table flags read false when never set.
    	return getBooleanData(PERFS_ROOM_TABLE_CHANGE_FLAG, false);
    }
    
    public void setRoomTableChangeStatus(boolean isChange) {
    	saveBooleanData(PERFS_ROOM_TABLE_CHANGE_FLAG, isChange);
    }
    
    public boolean isDeviceTableChange() {
    	return getBooleanData(PERFS_DEVICE_SETTING_TABLE_CHANGE_FLAG, false);
    }
    
    public void setDeviceTableChangeStatus(boolean isChange) {
    	saveBooleanData(PERFS_DEVICE_SETTING_TABLE_CHANGE_FLAG, isChange);
    }
    
    public boolean isRouteControl() {
    	return getBooleanData(PERFS_IS_ROUTE_CONTROL, false);
    }
    
    public void setRouteControlStatus(boolean isRoute) {
    	saveBooleanData(PERFS_IS_ROUTE_CONTROL, isRoute);
    }
    
    public boolean needLoadServiceData() {
    	// Defaults to true, unlike the other flags, so a fresh install, or a user after loginOut
    	// (which removes this key), reads as needing a load.
    	return getBooleanData(PERFS_NEED_LOAD_SERVICE_DATA, true);
    }
    
    public void setLoadServiceDataStatus(boolean needLoad) {
    	saveBooleanData(PERFS_NEED_LOAD_SERVICE_DATA, needLoad);
    }
    
    public String getGuideKey() {
    	// A fixed value in code, not read from storage.
    	return "2_5_0";
    }
    
    /**
     * Kept only in memory, so every new process starts with it false.
     */
    private boolean update = false;
    /**
     * Reads and clears the flag in one step: after setUpdate, the first call returns true and
     * every later call returns false until setUpdate runs again.
     */
    public boolean checkUpdate() {
    	if(update) {
    		update = false;
    		return true;
    	}
    	
    	return false;
    }
    
    public void setUpdate() {
    	update = true;
    }
    
    public void saveUserNick(String nick) {
    	saveStringData(PREFS_USER_INFO_USER_NICK, nick);
    }
    
    public String getUserNick() {
    	return getStringData(PREFS_USER_INFO_USER_NICK, "");
    }
    
    public void saveUserPassword(String pwd) {
    	saveStringData(PREFS_USER_INFO_USER_PASSWORD, pwd);
    }
    
    public String getUserPassword() {
    	return getStringData(PREFS_USER_INFO_USER_PASSWORD, "");
    }
    
    /**
     * Marks the user logged out, then removes the user id and the service-data flag so their
     * getters fall back to -1 and true. Nick, password, phone and the other profile keys stay
     * stored. Any exception, such as one from a missing context, is swallowed, so this method
     * never throws.
     */
    public void loginOut() {
    	try {
    		setLoginStatus(false);
    		
    		isLogin();
    		
    		// Removing the key rather than writing a value lets getUserId and needLoadServiceData
    		// return their defaults.
    		removeKey(PREFS_USER_INFO_USER_ID);
    		removeKey(PERFS_NEED_LOAD_SERVICE_DATA);
    	}catch(Exception e) {
    		
    	}
    }
    
    /**
     * Like every save helper, opens a new editor, applies one change and commits synchronously on
     * the calling thread; the boolean result of commit is ignored, so a failed write goes
     * unreported.
     */
    public void removeKey(String strKey) {
    	SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove(strKey);
        editor.commit();
    }
    
    public void saveBooleanData(String key, boolean data) {
    	SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(key, data);
        editor.commit();
    }
    
    public void saveFloatData(String key, float data) {
    	SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putFloat(key, data);
        editor.commit();
    }
    
    public float getFloatData(String key) {
    	SharedPreferences settings = getSharedPreferences();
    	// Takes no default parameter: a missing key reads as 1.0f.
    	float data = settings.getFloat(key, 1.0f);
    	return data;
    }
    
    public void saveIntData(String key, int data) {
    	SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putInt(key, data);
        editor.commit();
    }
    
    public void saveStringData(String key, String data) {
    	SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(key, data);
        editor.commit();
    }
    
    public int getIntData(String key, int defaultValue) {
    	SharedPreferences settings = getSharedPreferences();
    	// Returns defaultValue when the key is absent; a key stored with a different type makes
    	// SharedPreferences throw ClassCastException, and the same holds for the boolean and
    	// string getters.
    	int data = settings.getInt(key, defaultValue);
    	return data;
    }
    
    public boolean getBooleanData(String key, boolean defaultValue) {
    	SharedPreferences settings = getSharedPreferences();
    	boolean data = settings.getBoolean(key, defaultValue);
    	return data;
    }
    
    public String getStringData(String key, String defaultValue) {
    	SharedPreferences settings = getSharedPreferences();
    	String data = settings.getString(key, defaultValue);
    	return data;
    }
    
    /**
     * Get the application version of apk file
     * @return string of version
     */
    public String getVersion() {
		// version starts as "0", which serves as the not-yet-loaded marker: the first call asks
		// the PackageManager for this package's versionName and caches it, and later calls return
		// the cached string.
		if(version.equalsIgnoreCase("0")) {
	    	try {
				PackageInfo pinfo = mContext.getPackageManager()
				        .getPackageInfo(mContext.getPackageName(), 0); 
				version = pinfo.versionName;
	    	} catch (PackageManager.NameNotFoundException e) {
				// On failure version stays "0", so "0" is returned and the lookup runs again on
				// the next call.
				e.printStackTrace();
			}
		}
		
    	return version;
    }
    
    /**
     * Touch the shared data editor for the common store and other places which
     * need store system config
     * @return SharedPreferences.Editor object
     */
    @SuppressLint("CommitPrefEdits")
	public SharedPreferences.Editor getSharedPreferencesEditor() {
    	// Each call returns a fresh editor whose changes are written only when the caller commits
    	// or applies them.
    	SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        
        return editor;
    }
    
    /**
     * The Shared Preferences for the common store and other places which
     * need store system config
     * @return SharedPreferences object
     */
    @SuppressLint("InlinedApi")
	public SharedPreferences getSharedPreferences() {
    	// Opened in MODE_MULTI_PROCESS so the file is read again if another process has changed
    	// it.
    	SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 
    			Context.MODE_MULTI_PROCESS);
    	
    	return settings;
    }
    
    //The Whole Variables that need to keep in memory zone
    private String version = "0";
    /**
     * Kept only in memory on the instance and separate from the head URL stored in preferences; it
     * is empty again after a restart.
     */
    private String headImage = "";
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
    
    /**
     * loginOut sets this key to false rather than removing it; isLogin reads false in both cases.
     */
    private final String PREFS_USER_INFO_IS_LOGIN = "common_data_prefs_user_info_is_login";
    
    public boolean isLogin() {
    	return getBooleanData(PREFS_USER_INFO_IS_LOGIN, false);
    }
    
    public void setLoginStatus(boolean isLogin) {
    	saveBooleanData(PREFS_USER_INFO_IS_LOGIN, isLogin);
    }
    
    /**
     * Together these name a response field called code and the value 0 it holds on success.
     */
    public static final String HTTP_RESP_SUCCESS_CODE_KEY   = "code";
    public static final int HTTP_RESP_SUCCESS_CODE_VALUE = 0;

    public static final int MAP_TYPE_UNKNOWN = 0;
    public static final int MAP_TYPE_BAIDU   = 1;
    public static final int MAP_TYPE_GAODE   = 2;
    
    /*bitmap Bimap start*/
    public static final String PORTRAIT_URL_PREFIX_2 = "/head_";
    /**
     * The three poster suffixes below are the same strings as these portrait ones.
     */
    public static final String PORTRAIT_URL_SUFFIX_BIG    = "_160.jpg";
    public static final String PORTRAIT_URL_SUFFIX_MEDIUM = "_120.jpg";
    public static final String PORTRAIT_URL_SUFFIX_SMALL  = "_80.jpg";
    
    public static final String KIND_POSTER_URL_SUFFIX_BIG    = "_160.jpg";
    public static final String KIND_POSTER_URL_SUFFIX_MEDIUM = "_120.jpg";
    public static final String KIND_POSTER_URL_SUFFIX_SMALL  = "_80.jpg";
    /*bitmap Bimap end*/
    
    /* camera start */
    public static final int 	 CROP_HEIGHT  					= 300;
    public static final int 	 CROP_WIDTH  					= 300;
    /**
     * Request codes run from 1000 to 1004. XMgerResultCode has constants with the same three
     * camera names but values 11 to 13, so codes from the two classes must not be compared with
     * each other.
     */
    public final static int      SYSTEM_CAMERA_RESULT_CODE  	= 1000;
    public static final int 	 CROP_CAPTUREDIMAGE_CODE 		= 1001;
    public static final int 	 SYSTEM_PICTURE_BOOK_CODE       = 1002; 
    public static final int 	 YDWEB_UPLOAD_PIC_BOOK_CODE     = 1003;
    public static final int 	 YDWEB_UPLOAD_CAMERA_CODE       = 1004;
    /* camera end */
    
    /* Regist Activity start */
    
    public static final String REGIST_USER_PORTRAIT_FILE_NAME 	= "user_portrait.jpg";
    public static final String REGIST_TOPIC_PIC_FILE_NAME 		= "topic_pic.jpg";
    
    /* Regist Activity end */
    
    /*webPage share start*/
    public final String PREFS_WEB_PAGE_SHARE_TITLE 		= "prefs_web_page_share_title";
    /**
     * Unlike the other keys these are public instance fields, reached through getInstance.
     */
    public final String PREFS_WEB_PAGE_SHARE_CONTENT	= "prefs_web_page_share_content";
    public final String PREFS_WEB_PAGE_SHARE_URL		= "prefs_web_page_share_url";
    /*webPage share end*/
    
    /*Activity prefs share start*/
    public void saveWebPageShareTitle(String strTitle) {
    	// Title, content and URL are each committed separately, so a reader between calls can see
    	// a new title alongside an old content or URL.
    	saveStringData(PREFS_WEB_PAGE_SHARE_TITLE, strTitle);
    }
    
    public String getWebPageShareTitle() {
    	return getStringData(PREFS_WEB_PAGE_SHARE_TITLE, "");
    }
    
    public void saveWebPageShareContent(String strContent) {
    	saveStringData(PREFS_WEB_PAGE_SHARE_CONTENT, strContent);
    }
    
    public String getWebPageShareContent() {
    	return getStringData(PREFS_WEB_PAGE_SHARE_CONTENT, "");
    }
    
    public void saveWebSpecifyShareUrl(String strUrl) {
    	saveStringData(PREFS_WEB_PAGE_SHARE_URL, strUrl);
    }
    
    public String getWebSpecifyShareUrl() {
    	return getStringData(PREFS_WEB_PAGE_SHARE_URL, "");
    }
    /*Activity prefs share end*/
}
