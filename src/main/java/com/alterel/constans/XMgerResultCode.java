/*
 * Numbers request and result codes by deriving each from the one before it, which gives unique
 * values from 1 to 22, with -1 kept apart for errors.
 */
package com.alterel.constans;

public class XMgerResultCode {
	public final static int ERROR = -1;

	public final static int FINISHED_CHOOSE_DEVICE = 0x01;
	/**
	 * Inserting a code in the middle of the chain shifts every later value by one.
	 */
	public final static int FINISHED_INPUT_ROOM_NAME = FINISHED_CHOOSE_DEVICE + 1;
	public final static int FINISHED_LOGIN = FINISHED_INPUT_ROOM_NAME + 1;
	public final static int FINISHED_CREATE_ROOM_INFO = FINISHED_LOGIN + 1;
	public final static int FINISHED_WIFI_CONFIG = FINISHED_CREATE_ROOM_INFO + 1;
	public final static int FINISHED_CHOOSE_ROOM = FINISHED_WIFI_CONFIG + 1;
	public final static int FINISHED_USER_INFO_SETTING = FINISHED_CHOOSE_ROOM + 1;
	public final static int FINISHED_LOCATION_CHOOSE = FINISHED_USER_INFO_SETTING
			+ 1;
	public final static int FINISHED_SIGN_UP = FINISHED_LOCATION_CHOOSE + 1;
	public final static int FINISHED_QR_CODE = FINISHED_SIGN_UP + 1;
	/**
	 * These three come out as 11, 12 and 13, unlike the same-named constants in Configs, which are
	 * 1002, 1000 and 1001.
	 */
	public final static int SYSTEM_PICTURE_BOOK_CODE = FINISHED_QR_CODE + 1;
	public final static int SYSTEM_CAMERA_RESULT_CODE = SYSTEM_PICTURE_BOOK_CODE + 1;
	public final static int CROP_CAPTUREDIMAGE_CODE = SYSTEM_CAMERA_RESULT_CODE + 1;
	public final static int FINISHED_IMAGE_UPLOAD = CROP_CAPTUREDIMAGE_CODE + 1; 
	public final static int FINISHED_USER_INFO_EDIT = FINISHED_IMAGE_UPLOAD+1; 
	public final static int RECOVER_WIFI_CONFIG = FINISHED_USER_INFO_EDIT + 1; 
	public final static int SUCCESS_FETCHED_ROOM_INFO_BY_QRCODE = RECOVER_WIFI_CONFIG + 1; 
	
	/**
	 * WebViewActivity request code
	 */
	public final static int FINISHED_WEBVIEW_ACTIVITY = SUCCESS_FETCHED_ROOM_INFO_BY_QRCODE + 1; 
	public final static int CLEARDELETEANDRESTROOM = FINISHED_WEBVIEW_ACTIVITY + 1;
	/**
	 * Two above CLEARDELETEANDRESTROOM, giving 21, while SUCCES_GET_LIGHT below takes the 20 in
	 * between; SWITCH_INTO_CLOUND then follows at 22.
	 */
	public final static int DELETE_ROOM_SUCESS = CLEARDELETEANDRESTROOM + 2;
	public final static int SUCCES_GET_LIGHT = CLEARDELETEANDRESTROOM + 1;
	
	/**
	 * get config parameters successfully, and switch into cloud AP mode.
	 */
	public final static int SWITCH_INTO_CLOUND = DELETE_ROOM_SUCESS + 1;
}
