/*
 * Uploads one image as a multipart/form-data POST on a background daemon thread and passes the
 * server's raw reply to a listener. A caller takes the shared instance from getInstance, registers
 * an XMgerFileUploadListener with setOnFileUploadListener, then calls uploadFile. doInBackground
 * re-encodes the image as JPEG into a temporary file, streams it as the single form part, and then
 * calls exactly one of the listener's two methods.
 */
package com.alterel.fileupload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.alterel.constans.XMgerConstants;
import com.alterel.utils.XMgerImageUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XMgerImageFileUploadHandler {
	
	private final String TAG = "UploadFile";
	private XMgerFileUploadListener fileUploadListener = null;
	
	private String filePath = null;
	private String m_uploadFileName = ""; //上传文件 名称
	
    /**
     * Holder idiom: the nested class is loaded, and the single instance built, on the first
     * getInstance call.
     */
    private static class UploadFileHolder {
        private static final XMgerImageFileUploadHandler INSTANCE = new XMgerImageFileUploadHandler();
    }

    private XMgerImageFileUploadHandler() {
    }
    
    public static XMgerImageFileUploadHandler getInstance() {
        return UploadFileHolder.INSTANCE;
    }

	/**
	 * Returns at once; the upload runs on a daemon thread, so it does not keep the process alive,
	 * and its outcome arrives on that thread through the listener, which must already be set.
	 */
	public void uploadFile(Activity context,final String path,final String uploadFileName) {
		filePath = path;
		m_uploadFileName = uploadFileName;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Argument order matters: args[0] is the local image path to decode and args[1] is
				// the file name written into the part header.
				doInBackground(path, uploadFileName);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	protected void onPreExecute() {

	}

	protected String doInBackground(String... args) {
		Log.i(TAG, "start upload file");
		String end = "\r\n";
		try {
			String twoHyphens = "--";
			String boundary = "*****";
			String productImgUrl="http://api.upload-service.example:8080/sport/upload_head";
			productImgUrl = productImgUrl.replaceAll(" ", "%20");
			URL url = new URL(productImgUrl);
			Log.i(TAG, "upload file url success");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			Log.i(TAG, "upload file url connection success");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);

			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			Log.i(TAG, "upload file url connection params success");

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			Log.i(TAG, "upload file DataOutputStream success");

			// The opening boundary must match the one declared in the Content-Type header; the
			// closing line below appends a trailing "--" to end the body.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"myfile\";filename=\""+ args[1] + "\"" + end);
			ds.writeBytes(end);

			// The image is decoded and recompressed as JPEG at quality 100 into a temporary .jpg,
			// so the bytes sent are this re-encoding, not the original file.
			Bitmap bitmap = XMgerImageUtil.getBitmap(args[0]);

			String path = XMgerConstants.createTempImageFile(".jpg");

			FileOutputStream fileOutputStream = new FileOutputStream(
					new File(path));

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			Log.i(TAG, "upload file compress success");

			// The bitmap is recycled once its JPEG bytes are on disk, which frees its pixel memory
			// before streaming.
			bitmap.recycle();

			FileInputStream fStream = new FileInputStream(path);
			Log.i(TAG, "upload file stream success");
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			// Copies the temp file into the request in 1024-byte chunks, writing only the count
			// each read returned.
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();
			// Getting the input stream sends the request and waits for the reply; each byte read
			// becomes one char, so the text given to onSuccessUpload is decoded byte by byte.
			InputStream is = con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}

			fileUploadListener.onSuccessUpload(b.toString());
			ds.close();

			File file = new File(path);
			if (file.isFile() && file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			// Any failure, from connecting to reading the reply, lands here and is reported
			// through onFailedUpload with the exception message, which may be null.
			Log.i(TAG, "upload file" + e.toString());
			e.printStackTrace();
			Log.i(TAG, " start upload file");
			fileUploadListener.onFailedUpload(e.getMessage());
		}
		Log.i(TAG, "end upload file");

		return null;
	}
	
	public void setOnFileUploadListener(XMgerFileUploadListener fileUploadListener) {
		this.fileUploadListener = fileUploadListener;
	}

	public interface XMgerFileUploadListener {
		public void onSuccessUpload(String url);
		
		public void onFailedUpload(String info);
	}
}
