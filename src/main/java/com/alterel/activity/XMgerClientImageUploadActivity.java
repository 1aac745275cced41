/*
 * Lets the user pick an image, crop it to a 300x300 square in the system crop activity, preview it
 * and upload it as a multipart POST. After the parent class reports a pick through
 * onImageSelected, cropImage sends the file at saveFilePath to the crop activity. onActivityResult
 * writes the cropped bitmap back to that path, shows it and sets selectedIcon, which gates the
 * upload button. XMgerImageUploadTask re-encodes the image to the user's head icon path, streams
 * that file as the request body, deletes saveFilePath and then finishes the activity.
 */
package com.alterel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerix.app.R;
import com.alterel.constans.XMgerResultCode;
import com.alterel.task.XMgerAsyncTask;
import com.alterel.utils.XMgerImageUtil;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XMgerClientImageUploadActivity extends XMgerImageUploadActivity {
	
	public static final int UPLOAD_HEAD_REQUESRT_CODE = 1001;
	
	@ViewInject(R.id.rl_image_layout)
	private RelativeLayout rl_image_layout;
	
	private RelativeLayout immersive_com;
	
	@ViewInject(R.id.iv_head_icon)
	private ImageView iv_head_icon;
	
	@ViewInject(R.id.tv_head)
	private TextView tv_head;
	
	@ViewInject(R.id.btn_upload)
	private Button btn_upload;
	
	/**
	 * title and msg are passed to XMgerAsyncTask as the title and message of the upload task.
	 */
	@ResInject(id = R.string.file_uploading, type = ResType.String)
	private String title;
	
	@ResInject(id = R.string.file_upload_waiting, type = ResType.String)
	private String msg;
	
	/**
	 * Set in onCreate from the user id, for example id 42 gives "42.jpg"; it is sent as the
	 * multipart filename.
	 */
	private String fileName;
	
	/**
	 * Becomes true only after a crop result is shown; until then, clicks on the upload button do
	 * nothing.
	 */
	private boolean selectedIcon;
	
	private static final int CROP_WIDTH = 300;
	
	private static final int CROP_HEIGHT = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xmger_head_icon_upload_activity);
		immersive_com = (RelativeLayout) findViewById(R.id.immersive_iconUpload); 
		// The immersive header is shown only on KITKAT (API 19) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			immersive_com.setVisibility(View.VISIBLE);
			setImersiveExpersive(XMgerClientImageUploadActivity.this);
		}
		super.onCreate(savedInstanceState);
		fileName = xContext.getUserInfo().getUserId() + ".jpg";
		setPageTitle("上传新头像");
		showBackButton(getNavContainer(), R.drawable.btn_menubar_back, null);
		setsildingFinish(R.id.sildingFinishLayout);
	}
	
	@OnClick(value = {R.id.rl_image_layout, R.id.iv_head_icon, R.id.tv_head, R.id.btn_upload})
	public void onCompClick(View view) {
		switch(view.getId()) {
		// The image area, the icon and its label all open the same chooser.
		case R.id.rl_image_layout:
		case R.id.iv_head_icon:
		case R.id.tv_head:
			showImageChooser();
			break;
		case R.id.btn_upload:
			if (selectedIcon) {
				new XMgerImageUploadTask(XMgerClientImageUploadActivity.this, title, msg).execute(); 
			}
			break;
		}
	}
	
	@Override
	public void onImageSelected() {
		cropImage();
	}
	
	public boolean cropImage() {
		// The crop activity reads the image picked into saveFilePath.
		Intent intent = getCropImageIntent(Uri.fromFile(new File(saveFilePath)));
		startActivityForResult(intent, XMgerResultCode.CROP_CAPTUREDIMAGE_CODE);
		return true;
	}
	
	private Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		// Asks for a 1:1 crop scaled to CROP_WIDTH x CROP_HEIGHT, returned as a bitmap in the
		// "data" extra that onActivityResult reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_WIDTH);
		intent.putExtra("outputY", CROP_HEIGHT);
		intent.putExtra("UMENG_SCALE", true);
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("return-data", true);
		return intent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful crop is handled here; every other result goes to the parent class.
		if (requestCode == XMgerResultCode.CROP_CAPTUREDIMAGE_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				Bitmap bmp = data.getParcelableExtra("data");
				// The returned bitmap is saved over saveFilePath, so the decode below and the
				// later upload both use the cropped image.
				if (bmp != null && XMgerImageUtil.saveBitmap(bmp, saveFilePath, true))
					bmp.recycle();
			}
			
			// This decode is for the preview only; the bitmap is recycled once the cropped copy is
			// set on the ImageView.
			Bitmap bitmap = BitmapFactory.decodeFile(saveFilePath);
			iv_head_icon.setImageBitmap(XMgerImageUtil.getCroppedBitmap(bitmap));
			bitmap.recycle();
			selectedIcon = true;
	    	return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class XMgerImageUploadTask extends XMgerAsyncTask<Void, Integer, Boolean> {
		
		public XMgerImageUploadTask(Context context, String title, String message) {
			super(context, title, message);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays true unless any step in the try block throws.
			boolean result = true;
			final String attachmentName = "myfile";
			final String attachmentFileName = fileName;
			final String crlf = "\r\n";
			final String twoHyphens = "--";
			// Each part starts with "--*****" and the body ends with "--*****--".
			final String boundary = "*****";
			try {
				String productImgUrl = "http://upload.example:8080/sport/upload_head";
				// Spaces in the URL are percent-encoded as %20 before the URL object is built.
				productImgUrl = productImgUrl.replaceAll(" ", "%20");
				URL url = new URL(productImgUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				// Connecting and reading each give up after 30 seconds, which ends in the catch
				// below.
				con.setConnectTimeout(30 * 1000);
				con.setReadTimeout(30 * 1000);

				// Write message
				DataOutputStream ds = new DataOutputStream(con.getOutputStream());
				ds.writeBytes(twoHyphens + boundary + crlf);
				ds.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName
						+ "\";filename=\"" + attachmentFileName + "\"" + crlf);
				ds.writeBytes(crlf);

				// The picked image is re-encoded as JPEG at quality 100 into the head icon path,
				// and that file is what gets streamed, so the local head icon changes even if the
				// upload fails.
				Bitmap bitmap = XMgerImageUtil.getBitmap(saveFilePath);// 得到原始图片
				String path = xContext.getUserInfo().getHeadIconUri();
				FileOutputStream fileOutputStream = new FileOutputStream(new File(path));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				bitmap.recycle();
				FileInputStream fStream = new FileInputStream(path);
				// The file is copied into the request in 1024-byte chunks until read returns -1.
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}
				ds.writeBytes(crlf);
				// The closing boundary ends the multipart body; the server may reject the request
				// without it.
				ds.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
				fStream.close();
				ds.flush();

				// Reading the input stream sends the request and waits for the reply; an HTTP
				// error status throws an IOException here, which sets result to false.
				InputStream is = con.getInputStream();
				int ch;
				StringBuffer response = new StringBuffer();
				while ((ch = is.read()) != -1) {
					response.append((char) ch);
				}
				// 返回值
				is.close();
				ds.close();
				con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			
			// The temporary file is deleted whether the upload succeeded or failed.
			File file = new File(saveFilePath);
			if (file.exists()) {
				// 删除压缩的文件
				file.delete();
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread; it shows a success or failure toast and then finishes the
			// activity in both cases.
			if (result) {
				xContext.toastShow(R.string.alert_success_upload);
				setResult(XMgerResultCode.FINISHED_IMAGE_UPLOAD);
			} else {
				xContext.toastShow(R.string.alert_failed_upload);
			}
			setResult(RESULT_OK);
			finish();
		}
		
	}

}
