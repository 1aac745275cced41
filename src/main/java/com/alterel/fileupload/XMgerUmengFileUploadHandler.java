/*
 * Uploads an image through IO.putFile after fetching an upload token and photo id from a backend,
 * and reports progress and outcome through XMgerImageFileUploaderCallback. doUploadImageTask
 * hashes the file, calls getToken, stores up_token and photo_id in fields, and shrinks the image
 * with compressImage. It then hands off to doUploadTask, which refuses to start while an earlier
 * upload is still running. On failure, a callback body nested in the error message is forwarded to
 * the backend by sendCallback on a daemon thread.
 */
package com.alterel.fileupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.SparseIntArray;

import com.alterel.utils.MD5Helper;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.domain.UpImageParams;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.normetor.juheapi.demo.MyApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XMgerUmengFileUploadHandler
{

	public static final float TARGET_MAX_WIDTH = 640f;

	public static final float TARGET_MAX_HEIGHT = 400f;

	private static XMgerUmengFileUploadHandler instance = null;

	private static Object lock = new Object();

	private static String TAG = "FileUploader";

	/**
	 * Set when IO.putFile is started and cleared in its onSuccess or onFailure; while it is set,
	 * doUploadTask sends nothing and returns false.
	 */
	private boolean uploading;

	private String uptoken = "";

	private String photoId;

	protected MyApplication xContext;

	/**
	 * Filled in the constructor so that each key 1..256 maps to the smallest power of two not
	 * below it: 3 maps to 4, 5 to 8, and 8 to 8.
	 */
	private final SparseIntArray jump = new SparseIntArray();

	private XMgerUmengFileUploadHandler(Context context) {
		xContext = (MyApplication) context.getApplicationContext(); // 上下文
		int ep = 1;
		for (int i = 1; i <= 256; i++)
		{
			if (ep < i)
			{
				ep *= 2;
			}
			jump.put(i, ep);
		}
	}

	/**
	 * Lazy creation with a double check under lock; only the first caller's context is kept.
	 */
	public static XMgerUmengFileUploadHandler getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				if (instance == null)
				{
					instance = new XMgerUmengFileUploadHandler(context);
				}
			}
		}
		return instance;
	}

	 

	/**
	 * Starts at most one asynchronous upload and returns true once IO.putFile has been called. If
	 * uploading is still set, it returns false and callback is never called for this request.
	 */
	private synchronized boolean doUploadTask(final Context context, UpImageParams imageParams, long userId,Uri uri, final String md5,
			final XMgerImageFileUploaderCallback callback) throws MalformedURLException
	{
		if (!uploading)
		{
			uploading = true;
			String.format(Locale.ENGLISH, "%d-%d-%d-%s-%s",userId, imageParams.getActivity_id(),
					imageParams.getFeed_id(), imageParams.getSource(), md5);
			final String key = IO.UNDEFINED_KEY;
			// Copied into a local so the callbacks report this upload's id even if a later
			// doUploadImageTask overwrites the field.
			final String photoId = this.photoId;
			final PutExtra extra = new PutExtra();
			extra.params = new HashMap<String, String>();
			extra.params.put("x:activity_id", String.valueOf(imageParams.getActivity_id()));
			extra.params.put("x:user_id", String.valueOf(userId));
			extra.params.put("x:feed_id", String.valueOf(imageParams.getFeed_id()));
			extra.params.put("x:source", imageParams.getSource());
			extra.params.put("x:md5", md5);
			IO.putFile(context, uptoken, key, uri, extra, new JSONObjectRet()
			{
				@Override
				public void onProcess(long current, long total)
				{
					callback.onProcess(current, total, photoId);
				}

				@Override
				public void onSuccess(JSONObject resp)
				{
					// Both outcomes clear uploading, which lets doUploadTask start again.
					uploading = false;
					callback.onSuccess(resp, photoId);
				}

				@Override
				public void onFailure(Exception ex)
				{
					uploading = false;

					// The message is parsed as a JSON object whose error field is itself a JSON
					// object string holding callback_body. If any step fails, for example a
					// non-object value or a missing key, the Throwable is printed and nothing is
					// forwarded, but onFailure below still runs.
					String msg = ex.getMessage();
					JSONTokener tokener = new JSONTokener(msg);
					
					try
					{
						JSONObject error_return = (JSONObject) tokener.nextValue();
						String error = error_return.getString("error");
						tokener = new JSONTokener(error);
						error_return = (JSONObject) tokener.nextValue();
						final String bodyString = error_return.getString("callback_body");
						
						// 把回调内容转发给服务端
						Thread thread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									XMgerUmengFileUploadHandler.getInstance(context).sendCallback(bodyString);
								}
								catch (MalformedURLException e)
								{
									e.printStackTrace();
								}
							}
						});
						// sendCallback does blocking network I/O, so it runs on its own daemon
						// thread, and its reply is discarded.
						thread.setDaemon(true);
						thread.start();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
					callback.onFailure(ex, photoId);
				}
			});
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Everything before the hand-off runs on the caller's thread: the MD5, the token request and
	 * the compression. Their errors are thrown; an empty reply from getToken makes nextValue throw
	 * JSONException.
	 */
	public synchronized boolean doUploadImageTask(Context context, UpImageParams imageParams, String filePath,
			XMgerImageFileUploaderCallback callback) throws IOException, NoSuchAlgorithmException, JSONException
	{
		String md5 = MD5Helper.md5File(filePath);
		// 1.先获取uptoken
		String data = getToken(Long.parseLong(xContext.getUserInfo().getUserId()), imageParams, md5); // 获取到data后，进行解析
		JSONTokener jsonTokener = new JSONTokener(data);
		JSONObject result = (JSONObject) jsonTokener.nextValue();
		// These fields are overwritten on every call, even when doUploadTask then returns false.
		uptoken = result.getString("up_token");
		photoId = result.getString("photo_id"); // 此次上传图片的id
		Log.i(TAG, "photo_id: " + photoId);
		return doUploadTask(context, imageParams, Long.parseLong(xContext.getUserInfo().getUserId()), compressImage(filePath, 100), md5, callback);
	}

	/**
	 * 调用后台的接口获取uptoken和photo_id<br>
	 * 
	 * @param userId
	 *            传入userid，用于获取
	 * @return Json格式字符串
	 * @throws MalformedURLException
	 */
	private String getToken(long userId, UpImageParams imageParams, String md5) throws MalformedURLException
	{
		String httpUrl = "http://api.upload-service.example:8080/sport/qiniu_uptoken";
		String resultData = "";
		URL url = new URL(httpUrl);
		try
		{
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.connect();
			DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
			String content = String.format("user_id=%s&activity_id=%d&source=%s&feed_id=%d&md5=%s", userId, imageParams.getActivity_id(), imageParams.getSource(), imageParams.getFeed_id(), md5);
			// DataOutputStream.writeBytes将字符串中的16位的unicode字符以8位的字符形式写道流里面
			out.writeBytes(content);
			out.flush();
			out.close(); // flush and close
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line = "";
			// Every line is re-terminated with \n. If an IOException occurs, whatever was read
			// before it is returned, which is empty if it failed before the reply.
			while ((line = reader.readLine()) != null)
			{
				resultData += line + "\n";
			}
			if (!resultData.equals(""))
			{
			}
			reader.close();
			urlConnection.disconnect();
		}
		catch (IOException e)
		{
			Log.e(TAG, "IOException");
			e.printStackTrace();
		}
		return resultData;
	}
	
	private String sendCallback(String body) throws MalformedURLException
	{
		String httpUrl = "http://api.upload-service.example:8080/sport/qiniu_callback";
		String resultData = "";
		URL url = new URL(httpUrl);
		try
		{
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.connect();
			DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());

			// DataOutputStream.writeBytes将字符串中的16位的unicode字符以8位的字符形式写道流里面
			out.writeBytes(body);
			out.flush();
			out.close(); // flush and close
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null)
			{
				resultData += line + "\n";
			}
			if (!resultData.equals(""))
			{
			}
			reader.close();
			urlConnection.disconnect();
		}
		catch (IOException e)
		{
			Log.e(TAG, "IOException");
			e.printStackTrace();
		}
		return resultData;
	}

	/**
	 * Reads only the bounds first and picks inSampleSize from the larger of the width and height
	 * ratios. It then decodes the image and writes JPEG at qualityRate to a new temp file, whose
	 * Uri is returned. For a 3000x2000 image the ratios are 4.6875 and 5, round(5)=5, jump gives
	 * 8, and the decode is about 375x250.
	 */
	public Uri compressImage(String imagePath, int qualityRate) throws IOException
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// 压缩的时候，只返回宽高
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opt);
		int srcWidth = opt.outWidth;
		int srcHeight = opt.outHeight;
		float wRatio = 1f;
		float hRatio = 1f;
		if (srcWidth > TARGET_MAX_WIDTH)
		{
			wRatio = srcWidth / TARGET_MAX_WIDTH;
		}
		if (srcHeight > TARGET_MAX_HEIGHT)
		{
			hRatio = srcHeight / TARGET_MAX_HEIGHT;
		}
		final float ratio = wRatio > hRatio ? wRatio : hRatio;
		// A ratio under 1.5 rounds to 1 and maps to 1, so no subsampling happens; a rounded ratio
		// above 256 has no entry, and get returns 0.
		if (ratio > 1)
		{
			int zoom = jump.get(Math.round(ratio));
			opt.inSampleSize = zoom;
		}
		opt.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(imagePath, opt);

		File tempFile = File.createTempFile("ilight", ".png");
		FileOutputStream out = new FileOutputStream(tempFile);
		bm.compress(Bitmap.CompressFormat.JPEG, qualityRate, out); // jpg
		out.flush();
		out.close();
		return Uri.fromFile(tempFile);
	}

}
