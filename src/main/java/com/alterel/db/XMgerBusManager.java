/*
 * Static helpers that open screens by building an Intent and starting it from the given Activity.
 * Most pass a page title in the "pageTitle" extra, and web pages are shown in XMgerWebViewActivity
 * with the address in "loadUrl". The entries for notifications, fans, follows and topics go
 * through onStartWebActivity, and profile editing goes through onStartClientActivity. Both of
 * these send a user who is not logged in to XMgerPreviewLoginActivity instead.
 */
package com.alterel.db;

import android.app.Activity;
import android.content.Intent;

import com.alterel.activity.XMgerClientImageUploadActivity;
import com.alterel.activity.XMgerLoginActivity;
import com.alterel.activity.XMgerMainActivity;
import com.alterel.activity.XMgerPreviewLoginActivity;
import com.alterel.activity.XMgerSignUpActivity;
import com.alterel.activity.XMgerUserInfoSettingsActivity;
import com.alterel.activity.XMgerWebViewActivity;
import com.alterel.activity.XmgerWelcomeActivity;
import com.alterel.constans.XMgerWebConfig;
import com.normetor.juheapi.demo.MyApplication;

public class XMgerBusManager {



	/**
	 * 启动主界面
	 * @param activity
	 */
    public static void onBoot(Activity activity) {
        Intent intent = new Intent(activity,XMgerMainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 登录
     * @param activity
     */
    public static void onLogin(Activity activity,String account,String password) {
    	// The credentials travel as intent extras, and request code 0 lets the calling Activity
    	// receive the result in onActivityResult.
    	Intent intent = new Intent(activity,XMgerLoginActivity.class);
    	intent.putExtra("account", account);
    	intent.putExtra("password", password);
    	activity.startActivityForResult(intent, 0);
	}

	public static void reboot(Activity activity){
		Intent intent = new Intent(activity,XmgerWelcomeActivity.class);
        activity.startActivity(intent);
	}

	/**
	 * 上传个人头像界面
	 * @param activity
	 * @param context
	 */
	public static void onUploadHeadIcon(Activity activity, MyApplication context) {
		Intent intent = new Intent(activity,
				XMgerClientImageUploadActivity.class);
		// The upload screen receives the logged-in user's id and is started with its own request
		// code, so the caller can tell its result apart from others.
		intent.putExtra("userId", context.getUserInfo().getUserId());
		activity.startActivityForResult(intent, XMgerClientImageUploadActivity.UPLOAD_HEAD_REQUESRT_CODE);
	}

	/**
	 * 编辑个人信息
	 * @param activity
	 * @param context
	 * @param title
	 */
	public static void onEditUserInfo(Activity activity,MyApplication context,String title) {
		// Opens the settings screen only when the user is logged in, otherwise the login preview.
		onStartClientActivity(activity, context,title, XMgerUserInfoSettingsActivity.class,true);
    }


	/**
	 * 注册界面
	 * @param activity
	 * @param context
	 * @param title
	 */
    public static void onSignUp(Activity activity,MyApplication context,String title) {
		// No login check is made here, unlike the web and client helpers.
		Intent intent = new Intent(activity ,XMgerSignUpActivity.class);
		intent.putExtra("pageTitle", title);
        activity.startActivity(intent);
	}

	/**
	 * 查看消息
	 * @param activity
	 * @param xContext
	 * @param title
	 */
	public static void onCheckNotification(Activity activity,
											MyApplication xContext,String title) {
		// The notification URL gets the user id only inside onStartWebActivity.
		onStartWebActivity(activity, xContext, title, XMgerWebViewActivity.class,
				XMgerWebConfig.WEB_GET_NOTIFICATION);
	}

	/**
	 * 查看粉丝
	 * @param activity
	 * @param xContext
	 * @param title
	 */
	public static void onCheckFans(Activity activity,
				MyApplication xContext,String title) {
		// The oper_type pair is joined with '&' because WEB_GET_FOLLOW_URL already holds a query;
		// fans use get_followed and follows use get_follow.
		onStartWebActivity(activity, xContext,title, XMgerWebViewActivity.class,
				xContext.appendUserId(XMgerWebConfig.WEB_GET_FOLLOW_URL + "&oper_type=get_followed"));
	}

	/**
	 * 查看关注
	 * @param activity
	 * @param context
	 * @param title
	 */
	public static void onCheckInterest(Activity activity,
									MyApplication context,String title) {
		onStartWebActivity(activity, context, title, XMgerWebViewActivity.class,
				context.appendUserId(XMgerWebConfig.WEB_GET_FOLLOW_URL + "&oper_type=get_follow"));
	}

	/**
	 * 查看参与话题
	 * @param activity
	 * @param context
	 * @param title
	 */
	public static void onCheckPartakeTalk(Activity activity,
			MyApplication context,String title) {
		onStartWebActivity(activity, context, title, XMgerWebViewActivity.class,
				context.appendUserId(XMgerWebConfig.WEB_GET_MY_TOPIC_URL));
	}

	/**
	 * 查看话题点赞信息
	 * @param activity
	 * @param context
	 * @param title
	 */
	public static void onCheckTopicPraise(Activity activity,
			MyApplication context,String title) {
		onStartWebActivity(activity, context, title, XMgerWebViewActivity.class,
				context.appendUserId(XMgerWebConfig.WEB_GET_LIKE_TOPIC_URL));
	}

	/**
	 * 跳转到淘宝
	 */
    public static void onSwitchTotaobao(Activity activity,String title) {
		// Goes through onSwitchToRankDetial, so this page opens without a login check.
		onSwitchToRankDetial(activity ,title, XMgerWebConfig.ZXIS_TAOBAO);
	}

	/**
	 * 根据具体链接跳转
	 */
	public static void onSwitchToRankDetial(Activity activity,String title,
			String loadUrl) {
		// Opens any URL in the web view regardless of login state, with the username and password
		// extras set to empty strings.
		Intent intent = new Intent();
		intent.setClass(activity, XMgerWebViewActivity.class);
		intent.putExtra("pageTitle", title);
		intent.putExtra("loadUrl", loadUrl);
		intent.putExtra("username", "");
		intent.putExtra("password", "");
		activity.startActivity(intent);
	}

	/**
	 * 跳转到登录预览界面
	 */
	public static void onShare(Activity activity) {
		Intent intent = new Intent(activity,XMgerPreviewLoginActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 跳转到登录预览界面
	 */
	public static void onConnect(Activity activity) {
		// Identical to onShare: both open the login preview screen.
		onShare(activity);
	}
	/**
	 * 跳转到指定界面,未登录时跳转到登录预览界面
	 * @param activity
	 * @param xContext
	 * @param title
	 * @param topActivityClass
	 * @param finished
	 */
	public static void onStartClientActivity(Activity activity,
											 MyApplication xContext,String title,
											 Class<?> topActivityClass, boolean finished) {
		Intent intent = new Intent();
		// Only a logged-in user reaches topActivityClass with the title; otherwise the title is
		// dropped and the login preview opens.
		if (xContext.isLogined()) {
			intent.putExtra("pageTitle", title);
			intent.setClass(activity, topActivityClass);
		} else {
			intent.setClass(activity, XMgerPreviewLoginActivity.class);
		}
		activity.startActivity(intent);
	}

	/**
	 * 通过url跳转页面
	 * @param activity
	 * @param xContext
	 * @param title
	 * @param topActivityClass
	 * @param loadUrl
	 */
	public static void onStartWebActivity(Activity activity,
			MyApplication xContext,String title,
			Class<?> topActivityClass, String loadUrl) {

		Intent intent = new Intent();
		if (xContext.isLogined()) {
			intent.putExtra("pageTitle", title);
			intent.setClass(activity, topActivityClass);
			// The given URL is passed through appendUserId before it is placed in the extra.
			intent.putExtra("loadUrl", xContext.appendUserId(loadUrl));
			activity.startActivity(intent);
		} else {
			intent.setClass(activity, XMgerPreviewLoginActivity.class);
			activity.startActivity(intent);
		}

	}
}
