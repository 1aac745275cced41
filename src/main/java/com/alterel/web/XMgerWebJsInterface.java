/*
 * Methods here are called from page JavaScript, which invokes them on a WebView background thread,
 * not the UI thread. They hand an image upload to the hosting activity's chooser, open a URL in a
 * new web view activity, and download a file into the root of external storage. Downloads keep the
 * file's decoded name and never replace an existing file.
 */
package com.alterel.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.renlerix.app.R;
import com.alterel.activity.XMgerWebImageUploadActivity;
import com.alterel.activity.XMgerWebViewActivity;
import com.alterel.constans.XMgerConstants;
import com.alterel.http.AsyncHttpClient;
import com.alterel.http.FileAsyncHttpResponseHandler;
import com.normetor.juheapi.demo.MyApplication;

import java.io.File;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMgerWebJsInterface {

	private Activity mActivity;
	private MyApplication xContext;
	private Pattern pattern;
	private Matcher matcher;
	private Intent intent;

	public XMgerWebJsInterface(Activity activity) {
		mActivity = activity;
		xContext = (MyApplication) activity.getApplication();
		// A run of letters, then "://", then any characters except the letter s. Because find()
		// needs a match only somewhere, any string containing such a scheme prefix passes.
		pattern = Pattern.compile("[a-zA-z]+://[^s]*");
		// One Intent is reused for every openWindow call, so extras set by earlier calls stay on
		// it.
		intent = new Intent();
	}
	
	@JavascriptInterface
	public void uploadFile(String webImagePath) {
		// The hosting activity must be an XMgerWebImageUploadActivity, otherwise this cast throws
		// ClassCastException.
		XMgerWebImageUploadActivity mXMgerWebImageUploadActivity = ((XMgerWebImageUploadActivity) mActivity);
		mXMgerWebImageUploadActivity.setWebImagePath(webImagePath);
		mXMgerWebImageUploadActivity.showImageChooser();	
	}

	@JavascriptInterface
	public void closeWindow() {
	}

	@JavascriptInterface
	public void openWindow(String url) {
		if (!TextUtils.isEmpty(url)) {
			// The matcher is kept in a field, so concurrent calls share it.
			matcher = pattern.matcher(url);
			if (matcher.find()) {
				intent.putExtra("loadUrl", url);
				intent.setClass(mActivity.getApplicationContext(),XMgerWebViewActivity.class);
				mActivity.startActivity(intent);
			}
		}
	}

	@JavascriptInterface
	public void downloadFile(String urlPath) {
		try {
			// 文件存在文本判断
			if (TextUtils.isEmpty(urlPath)) {
				xContext.toastShow(R.string.alert_image_not_exist);
				return;
			}
			// SD卡是否存在判断
			if (!XMgerConstants.isSDCardExisting()) {
				xContext.toastShow(R.string.alert_sdcard_not_exist);
				return;
			}

			// 获取文件名称并解码
			String realPath = urlPath.substring(urlPath.lastIndexOf("/") + 1);
			String fileName = new File(URLDecoder.decode(realPath)).getName();

			File storeDir = Environment.getExternalStorageDirectory();
			File file = new File(storeDir, fileName);
			try {
				// An existing file is never overwritten; the user only gets a toast.
				if (file.exists()) {
					xContext.toastShow(R.string.alert_file_already_exist, 1);
					return;
				}
				// The empty file exists before the asynchronous request starts, and the response
				// handler writes into it.
				file.createNewFile();
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
				asyncHttpClient.get(urlPath, new FileAsyncHttpResponseHandler(
						file));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
