/*
 * Logs a user in by fetching profile data and a head icon in parallel. doInBackground posts a
 * user-info request whose callback fills xMgerUser and sets flag, while the same background thread
 * downloads and caches the icon. A CountDownLatch makes the thread wait for the callback before
 * both outcomes are combined. onPostExecute broadcasts the finished-login code only when both
 * succeeded. The latch relies on the callback being delivered on a thread other than this
 * background one.
 */
package com.alterel.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.bean.XMgerUser;
import com.alterel.constans.XMgerConstants;
import com.alterel.constans.XMgerResultCode;
import com.alterel.constans.XMgerWebConfig;
import com.alterel.utils.XMgerImageUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class XMgerLoginTask extends AsyncTask<String, Void, Boolean>{

	private HttpUtils httpUtils;
	
	private Context context;

	/**
	 * Filled by both the info callback and the icon download; protected so subclasses can read the
	 * profile after execution.
	 */
	protected XMgerUser xMgerUser;
	
	/**
	 * Written by the HTTP callback and read after the latch, so its final value combines the info
	 * result with the icon result.
	 */
	private boolean flag = false;
	
	public XMgerLoginTask(Context context)
	{
		this.context = context;
		httpUtils = new HttpUtils();
		this.xMgerUser = new XMgerUser();
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		//请求用户数据
		final CountDownLatch infoDone = new CountDownLatch(1);
		// params[0] is the user id, used both for the query and for the icon file name.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example:8080/sport/get_user_info?user_ids=" + params[0], new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				flag = false;
				Log.d("XMgerLoginTask", "HttpException :" + arg0.toString());
				infoDone.countDown();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.d("XMgerLoginTask", "ResponseInfo :" + arg0.result.toString());
				String str = arg0.result.toString();
				// An empty body leaves flag at its earlier value, false for a fresh task, and
				// still counts down the latch.
				if(!"".equals(str))
				{
					try
					{
						JSONObject objJson = new JSONObject(str);
						// Only code 0 counts as success, and the first entry of info supplies the
						// profile. A missing field throws and resets flag to false.
						if(objJson.getInt("code") == 0)
						{
							flag = true;
							objJson = objJson.getJSONArray("info").getJSONObject(0);
							xMgerUser.setAge(objJson.getString("age"));
							xMgerUser.setSex(objJson.getString("sex"));
							xMgerUser.setNickName(objJson.getString("nick"));
							// Province and city are joined with one space; for example "A" and "B"
							// become "A B".
							xMgerUser.setLocation(objJson.getString("province") + " " + objJson.getString("city"));
						}
					}
					catch(Exception e)
					{
						flag = false;
						Log.d("XMgerLoginTask", "Exception: " + e.toString());
					}
				}
				// The latch is counted down on every success path and in onFailure, so the await
				// below returns once the request ends.
				infoDone.countDown();
			}
		});
		//下载用户头像
		boolean iconLoaded = loadUserHeadIcon(params[0]);
		try {
			infoDone.await();
		} catch (InterruptedException e) {
			// An interrupted wait reports failure without looking at either result.
			return false;
		}
		// Login succeeds only if the icon was saved and the info parsed; a failed download alone
		// fails the whole login.
		flag = iconLoaded && flag;
		return flag;
	}
	
	/**
	 * 网络请求用户头像（缓存到本地）
	 * 
	 * @param user_id
	 *            用户 ID
	 * @return 是否保存成功
	 */
	private boolean loadUserHeadIcon(String user_id)
	{
		boolean saved = false;
		// Nothing is saved when no SD card is present or the cache path is empty, and false is
		// returned.
		if (XMgerConstants.isSDCardExisting())
		{
			String path = XMgerConstants.getCachePath();
			if (!TextUtils.isEmpty(path))
			{
				// The cached file is named after the user id with a .jpg extension.
				String strFileName = XMgerConstants.APP_CACHE_PATH + File.separator + user_id + ".jpg";
				String strImgUrl = XMgerWebConfig.getUserHeaderIconUrl(user_id);
				URL imgUrl;
				try
				{
					imgUrl = new URL(strImgUrl);
					URLConnection conn = imgUrl.openConnection();
					// Any failure in connecting, decoding or saving is caught and leaves saved
					// false. headIconUri is set only after the save call returns.
					Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
					XMgerImageUtil.saveBitmap(bitmap, strFileName, true);
					xMgerUser.setHeadIconUri(strFileName);
					saved = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return saved;
	}


	@Override
	protected void onPostExecute(Boolean result)
	{
		// A broadcast is sent only on success; a failure sends nothing.
		if(result){
			Intent intent = new Intent("com.renlerix.app");
			intent.putExtra("resultCode", XMgerResultCode.FINISHED_LOGIN);
			context.sendBroadcast(intent);
		}
		super.onPostExecute(result);
	}
	
	
	
}
