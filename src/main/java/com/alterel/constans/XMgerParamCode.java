/*
 * Names the keys used to pass a URL, a page title and a room object between screens, and three
 * distinct int flags, 0 to 2, for reload, add and update.
 */
package com.alterel.constans;

public class XMgerParamCode {

	public static final String LOAD_URL = "loadUrl";
	public final static String PAGE_TITLE = "pageTitle";
	public final static String PARAM_ROOM_PARCEL = "ROOM_PARCEL";
	
	/**
	 * just reuse default fragment, no data changed
	 */
	public static final int FRAGMENT_DATA_RELOAD = 0;
	
	/**
	 * reseve add iLight
	 */
	public static final int ILIGHT_ADD = 1;
	
	/**
	 * reserve update iLight
	 */
	public static final int ILIGHT_UPDATE = 2;
}
