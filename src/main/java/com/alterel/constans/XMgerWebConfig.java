/*
 * Holds the app's server endpoints as string constants, each built by joining a base host with a
 * path. It also has two helpers: one builds a user's avatar image URL from the numeric id, the
 * other splits a URL's query into a map of a leading action and numbered arguments. The constants
 * are compile-time concatenations, so changing a base host changes every URL built on it.
 * XMgerBusManager appends extra query pairs with '&' to some of these; that works only for
 * constants that already carry a '?'.
 */
package com.alterel.constans;

import java.util.HashMap;
import java.util.Map;

public class XMgerWebConfig extends XMgerConstants {

	public static final String WEB_API = "http://web.example:8080";
	public static final String WEB_GO_API = "http://api.example:8080";
	public static final String WEB_IMAGE = "http://img.example:8080";
	
	public static final String WEB_NAV_HOME_URL = WEB_API + "/main";
	public static final String WEB_GET_RANK_URL = WEB_GO_API + "/sport/get_air_top?kind=country&top_type=all";
	public static final String WEB_NAV_CIRCLE_URL = WEB_API + "/nav/circle";
	public static final String WEB_FOLLOW_USER_URL = WEB_API + "/nav/getUserInfo";
	/**
	 * Already ends in a query string, so callers add parameters with '&'; XMgerBusManager appends
	 * an oper_type pair to this one.
	 */
	public static final String WEB_GET_FOLLOW_URL = WEB_API + "/nav/getFollow?begin_cnt=0&end_cnt=10";
	public static final String WEB_GET_MY_TOPIC_URL = WEB_API + "/myTopic"; 
	public static final String WEB_GET_LIKE_TOPIC_URL = WEB_API + "/likeTopic";
	public static final String WEB_GET_NOTIFICATION = WEB_API + "/nav/myreply?begin_cnt=0&end_cnt=10";
	public static final String WEB_GET_MY_RANK_URL = WEB_API + "/nav/myrank?kind=country&top_type=all"; 
	public static final String WEB_GET_USER_INFO_URL = WEB_GO_API + "/sport/get_user_info";
	
	public static final String WEB_FOLLOW_URL = WEB_GO_API + "/sport/user_follow";
	/**
	 * Points to the same endpoint as WEB_FOLLOW_URL.
	 */
	public static final String WEB_GET_FOLLOW_NUM_URL = WEB_GO_API + "/sport/user_follow";
	public static final String WEB_UPLOAD_HEADER_URL = WEB_GO_API + "/sport/upload_head"; // 修改头像
	public static final String WEB_EDIT_USER_INFO_URL = WEB_GO_API + "/sport/modify_user_info"; //完善个人信息
	public static final String WEB_MESSAGE_VERTIFIED = WEB_GO_API + "/sport/send_phone_verify_code"; //获取手机验证码
	public static final String WEB_MESSAGE_CHECK_PHONE = WEB_GO_API + "/sport/check_phone_exist";     // 验证手机号是否被注册
	public static final String WEB_MESSAGE_CHECK_CODE = WEB_GO_API + "/sport/check_phone_verify_code"; // 验证码校验
	public static final String WEB_RESET_PASSWORD = WEB_GO_API + "/sport/passwd_resert"; //重置密码
	public static final String WEB_SIGN_UP_URL = WEB_GO_API + "/sport/register";

	public static final String WEB_GET_WIFI_FIRMWARE = "http://firmware.example/HLK-RM04_XYY.img";
	public static final String WEB_GET_ILIGHT_FIRMWARE = "http://firmware.example/RENLERIX.bin";
	/**
	 * These two hold a %s where a device host must be substituted before use, and they do not
	 * start from a base host.
	 */
	public static final String WEB_WIFI_CONFIG = "http://%s/home.asp";
	public static final String WEB_WIFI_FIRMWARE_UPDATE = "http://%s/wifi_upload2.asp";
	
	public static final String WEB_ROUTE_CONTROL_URL = WEB_GO_API + "/sport/control_room_dev"; //通过服务器控制房间设备
	public static final String WEB_GET_ROOM_URL = WEB_GO_API + "/sport/get_light"; //获取房间信息
	public static final String WEB_GET_ROOM_INFO_BY_QRCODE = WEB_GO_API + "/sport/get_light"; //通过二维码获取房间信息
	public static final String WEB_REPORT_ROOM_URL = WEB_GO_API + "/sport/report_light"; //上报房间信息
	public static final String WEB_REPORT_ROOM_DEVICE_URL = WEB_GO_API +"/sport/report_room_dev"; //上报房间设备信息
	public static final String WEB_GET_UPDATE_FILE_ADDR_URL = WEB_GO_API + "/sport/get_new_bin"; //获取升级文件地址
	public static final String WEB_GET_ROOM_DEVICE_URL = WEB_GO_API + "/sport/get_room_dev"; //从服务器中获取房间和设备信息
	public static final String WEB_AIQ_REPORT_URL = WEB_GO_API + "/sport/report_pm25"; //上报pm2.5数据
	public static final String WEB_AIQ_DATA_GET_URL = WEB_GO_API + "/sport/get_pm25"; // 获取pm2.5数据
	public static final String WEB_GET_UER_HEADER_URL = WEB_IMAGE + "/head/";
	public static final String WEB_LOGIN_URL = WEB_GO_API + "/sport/login"; // 登陆
	
	public static final String ZXIS_TAOBAO = "http://h5.m.taobao.com/awp/core/detail.htm?spm=0.0.0.0.dT4f9y&id=521870864251";
	
	/**
	 * Avatars are grouped in folders of 500 ids, and the integer quotient picks the folder. For
	 * userId "1234", 1234/500 = 2, giving the header base plus "2/head_1234_80.jpg". A non-numeric
	 * id makes Integer.parseInt throw NumberFormatException.
	 */
	public static String getUserHeaderIconUrl(String userId){
		return WEB_GET_UER_HEADER_URL + Integer.parseInt(userId)/500 + "/head_" + userId +"_80" + ".jpg";
	}
	
	public static Map<String, String> getQueryParams(String url){
		Map<String, String> params = new HashMap<String, String>();
		// With no '?' the index is -1, so substring(0) treats the whole string as the query.
		int index = url.indexOf('?');
		String paramsStr = url.substring(index+1);
		String[] paramsArr = paramsStr.split("&");
		
		// 第一个是action,其他参数
		params.put("local_action", paramsArr[0].split("=", 2)[1]);
		for (int i=1;i< paramsArr.length;i++){
			
			// Later pairs are stored by position, not by name: "?a=x&b=y&c=z" gives
			// local_action=x, args0=y, args1=z. The split limit of 2 keeps any '=' that sits
			// inside a value.
			params.put("args" + (i-1), paramsArr[i].split("=", 2)[1]);
		}
		
		return params;
	}
	
}
