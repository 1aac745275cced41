/*
 * Logs the user in on a background task and fills the shared user profile before returning.
 * loadData reads account and password from the launching intent and starts the loading task.
 * doInBackground runs the password check, the profile fetch and the head icon download in that
 * order and stops at the first failure. Each step records why it failed in errorCode, which
 * onPostExecute turns into a message. On success it marks the context as logged in, broadcasts and
 * sets the result, and in every case it finishes the activity.
 */
package com.alterel.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerWebConfig;
import com.alterel.constans.XMgerResultCode;
import com.alterel.http.SimpleSyncHttpClient;
import com.alterel.utils.MD5Helper;
import com.alterel.utils.XMgerImageUtil;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class XMgerLoginActivity extends XMgerLoadingActivity<Void, Void, Boolean> {

	private String account, password, userId;
	private SimpleSyncHttpClient httpClient;
	/**
	 * Failure reason read by onPostExecute: -1 the server answered empty or with a nonzero code,
	 * -2 an exception during a request, parse or download, -3 no SD card or no cache path; 0 means
	 * no step failed.
	 */
	private int errorCode = 0;

	@Override
	protected void loadData(Intent intent) {
		account = getIntent().getStringExtra("account");
		password = getIntent().getStringExtra("password");
		httpClient = new SimpleSyncHttpClient();
		startLoadingTask();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The && chain short-circuits, so loadUserInfo runs only once userId is set and the icon
		// step only once the profile has loaded.
		return (validUser() && loadUserInfo() && loadUserHeadIcon()) ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			xContext.setLogined(true);
			xContext.getUserInfo().setUserId(userId);
			xContext.getUserInfo().setPhoneNum(account);

			// Besides the activity result, receivers of this action get FINISHED_LOGIN under the
			// "resultCode" extra.
			Intent intent = new Intent("com.renlerix.app");
			intent.putExtra("resultCode", XMgerResultCode.FINISHED_LOGIN);
			sendBroadcast(intent);
			setResult(XMgerResultCode.FINISHED_LOGIN);
		} else {
			if (errorCode == -1) {
				Toast.makeText(this, R.string.alert_failed_login, Toast.LENGTH_SHORT).show();
			} else if (errorCode == -2) {
				Toast.makeText(this, R.string.alert_network_anomaly, Toast.LENGTH_SHORT).show();
			} else if (errorCode == -3) {
				Toast.makeText(this, R.string.alert_sdcard_not_exist, Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}

	/**
	 * 验证密码是否有效
	 */
	private boolean validUser() {
		boolean ret = false;
		try {
			httpClient.appendArgs("phone", account);
			// The password is sent as its MD5 digest from MD5Helper, not as typed.
			httpClient.appendArgs("passwd", MD5Helper.encryptMd5(password));
			String content = httpClient.post("http://sport-api.example:8080/sport/login", "utf-8");
			if (!"".equals(content)) {
				JSONObject response = new JSONObject(content);
				if (response.getInt("code") == 0) {
					userId = response.getString("user_id");
					ret = true;
				} else {
					errorCode = -1;
				}
			} else {
				errorCode = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = -2;
		}
		return ret;
	}

	/**
	 * 加载用户信息
	 */
	private boolean loadUserInfo() {
		boolean ret = false;
		try {
			httpClient.appendArgs("user_ids", userId);
			String content = httpClient.post("http://sport-api.example:8080/sport/get_user_info", "utf-8");
			if (!"".equals(content)) {
				JSONObject response = new JSONObject(content);
				if (response.getInt("code") == 0) {
					// Only the first element of the "info" array is read, since a single user id
					// is sent.
					JSONObject obj = response.getJSONArray("info").getJSONObject(0);
					xContext.getUserInfo().setAge(obj.getString("age"));
					xContext.getUserInfo().setSex(obj.getString("sex"));
					xContext.getUserInfo().setNickName(obj.getString("nick"));
					// Location is stored as province and city joined by one space, e.g. "A" and
					// "B" give "A B".
					xContext.getUserInfo().setLocation(new StringBuilder(obj.getString("province")).append(" ").append(obj.getString("city")).toString());
					ret = true;
				} else {
					errorCode = -1;
				}
			} else {
				errorCode = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = -2;
		}
		return ret;
	}

	/**
	 * 加载用户头像
	 */
	private boolean loadUserHeadIcon() {
		boolean ret = false;
		if (XMgerConstants.isSDCardExisting()) {
			String cachePath = XMgerConstants.getCachePath();
			if (!TextUtils.isEmpty(cachePath)) {
				// The file is named after the user id under APP_CACHE_PATH, e.g. user id 42 gives
				// APP_CACHE_PATH + "/42.jpg"; that path then becomes the head icon URI.
				String strFileName = new StringBuilder(String.valueOf(XMgerConstants.APP_CACHE_PATH)).append(File.separator).append(userId).append(".jpg").toString();
				String headerIconUrl = XMgerWebConfig.getUserHeaderIconUrl(userId);
				try {
					URL url = new URL(headerIconUrl);
					URLConnection conn = url.openConnection();
					XMgerImageUtil.saveBitmap(BitmapFactory.decodeStream(conn.getInputStream()), strFileName, true);
					xContext.getUserInfo().setHeadIconUri(strFileName);
					ret = true;
				} catch (Exception e) {
					e.printStackTrace();
					errorCode = -2;
				}
			} else {
				errorCode = -3;
			}
		} else {
			errorCode = -3;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		if (httpClient != null) {
			httpClient = null;
		}
		super.onDestroy();
	}
}
