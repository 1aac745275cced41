/*
 * Shows a QR code both in the layout and in a centered popup that a tap on the image opens and
 * closes. A button tap posts a cached .img file as multipart form data to an upload CGI, using
 * xUtils HttpUtils, and reports the outcome in a toast. The host comes from the system property
 * "ilight.hub.ip" and falls back to a fixed default. The inner XMgerFileUpload task reaches the
 * same endpoint another way: it builds an XMgerFormFile and hands it to
 * com.alterel.fileupload.XMgerFileUpload.post behind a progress dialog.
 */
package com.alterel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.bean.XMgerFormFile;
import com.alterel.constans.XMgerConstants;
import com.alterel.qrcode.app.XMgerQRBuilder;
import com.alterel.task.XMgerAsyncTask;
import com.alterel.utils.XMgerColorsUtils;
import com.alterel.widget.menu.XMgerListviewPopupMenu;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.HashMap;

public class XMgerTestActivity extends XMgerBaseActivity{
	private final static String TAG = "XMgerTestActivity";
	Button button;
	private View container;
	XMgerListviewPopupMenu pop;
	private RelativeLayout immersive_com;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmger_test_activity);
		// The immersive header view is made visible only on KITKAT and later, together with
		// setImersiveExpersive; on older releases it keeps the visibility set in the layout.
		immersive_com = (RelativeLayout)findViewById(R.id.immersive_test);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			immersive_com.setVisibility(View.VISIBLE);
			setImersiveExpersive(this);
		}
		button =  (Button)findViewById(R.id.button1);
		container = findViewById(R.id.container);
		ImageView img = (ImageView)findViewById(R.id.iv_room_qr_code);
		WebView wv = (WebView)findViewById(R.id.webView1);
		// Uses the builder's one-argument overload, so the bitmap size is whatever XMgerQRBuilder
		// picks by default, unlike the explicit 400x400 in getView.
		img.setImageBitmap(XMgerQRBuilder.createQRImage("AA:BB:CC:DD:EE,FF:II:JJ:KK:NN"));
		// The last argument makes the popup focusable, so it takes touches and the back key while
		// it is shown.
		final PopupWindow popupWindow = new PopupWindow(getView(),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopAnimation);
		// An empty BitmapDrawable background is set because older Android releases only dismiss a
		// PopupWindow on an outside touch or the back key when it has a background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap toggles the popup: a showing popup is dismissed, otherwise it is shown
				// centered over the window that holds the tapped view.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				// Fixed Basic credentials, cache, origin and referer headers are sent with every
				// upload.
				params.addHeader("Authorization", "Basic YWRtaW46YWRtaW4=");
				params.addHeader("Cache-Control", "max-age=0");
				params.addHeader("Origin", "http://192.168.1.201");
				params.addHeader("Referer", "http://192.168.1.201/wifi_upload2.asp");
				// The content type, with its fixed boundary, is set explicitly here rather than
				// left to the library.
				params.setContentType("multipart/form-data; boundary=----WebKitFormBoundaryRoCpwCbIRxaB4bBo");
				// The form field is named "file" and points at HLK-RM04.img in the directory
				// returned by XMgerConstants.getCachePath().
				params.addBodyParameter("file", new File(XMgerConstants.getCachePath()+File.separator+"HLK-RM04.img"));
				HttpUtils http = new HttpUtils();
				// The host comes from System.getProperty("ilight.hub.ip", default), so setting
				// that property redirects the upload without a code change.
				http.send(HttpRequest.HttpMethod.POST,"http://" + System.getProperty("ilight.hub.ip", "192.168.1.201") + "/cgi-bin/upload.cgi",
						params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(XMgerTestActivity.this, "上传失败!", Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Toast.makeText(XMgerTestActivity.this, "上传成功!", Toast.LENGTH_SHORT).show();
						
					}
				});
			}
		});
	}

	/**
	 * Builds the popup content: an ImageView whose width and height both come from
	 * XMgerColorsUtils.px2dip(this, 200), showing a QR bitmap rendered at 400x400.
	 */
	private ImageView getView()
	  {
		 ImageView imgView = new ImageView(this);
	    imgView.setLayoutParams(new ViewGroup.LayoutParams(XMgerColorsUtils.px2dip(this, 200), XMgerColorsUtils.px2dip(this, 200)));
	    imgView.setImageBitmap(XMgerQRBuilder.createQRImage("AA:BB:CC:DD:EE,FF:II:JJ:KK:NN",400,400));
	    return imgView;
	  }
	
	 /**
	  * Runs the upload in doInBackground and shows a toast in onPostExecute; the dialog's title
	  * and message go to the XMgerAsyncTask superclass.
	  */
	 class XMgerFileUpload extends XMgerAsyncTask<Void, Integer, Boolean>{
		 private int pkgCount;
	     /**
	      * The no-argument constructor passes the enclosing activity as the context, so the task
	      * can only be created from an XMgerTestActivity instance.
	      */
	     public XMgerFileUpload(){
	    	 this(XMgerTestActivity.this,"文件上传","正在上传文件...");
	     }
	     
		
		protected XMgerFileUpload(Context context,String title, String message) {
			super(context, title, message);
		}
		

		@Override
		protected Boolean doInBackground(Void... params) {
			return uploadFile("http://" + System.getProperty("ilight.hub.ip", "192.168.1.201") + "/cgi-bin/upload.cgi");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Rewrites the dialog message with pkgCount and the first published progress value.
			setMessage("总共 "+pkgCount+"个包, 已发送 "+values[0]+" 包");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				Toast.makeText(XMgerTestActivity.this, "文件上传成功!", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(XMgerTestActivity.this, "文件上传失败!", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Fills an XMgerFormFile with the boundary, field name, server-side file name, content
		 * type, local path and request headers. It then calls the static post and treats any
		 * result other than the empty string, including null, as success.
		 */
		private boolean uploadFile( String actionUrl) {
			Log.i(TAG,"start upload file") ;
			XMgerFormFile formFile = new XMgerFormFile();
			formFile.boundary = "----WebKitFormBoundaryRoCpwCbIRxaB4bBo";
			formFile.fileName = "filename";
			formFile.serverFileName = "HLK-RM04_XYY_20150601.img";
			formFile.contentType = "application/octet-stream";
			formFile.filePath = XMgerConstants.getCachePath()+File.separator+"HLK-RM04.img";
			formFile.requestProperty = new HashMap<String, String>();
			formFile.requestProperty.put("Connection", "Keep-Alive");
			formFile.requestProperty.put("Content-Length", "3527974");
			formFile.requestProperty.put("Cache-Control", "max-age=0");
			formFile.requestProperty.put("Authorization", "Basic YWRtaW46YWRtaW4=");
			formFile.requestProperty.put("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
			formFile.requestProperty.put("Origin", "http://192.168.1.201");
			formFile.requestProperty.put("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");
			formFile.requestProperty.put("Referer", "http://192.168.1.201/wifi_upload2.asp");
			formFile.requestProperty.put("Accept-Encoding", "gzip, deflate");
			formFile.requestProperty.put("Accept-Language", "zh-CN,zh;q=0.8");
			// The fully qualified name is needed because the inner class XMgerFileUpload has the
			// same simple name.
			boolean flag = !"".equals(com.alterel.fileupload.XMgerFileUpload.post(actionUrl, formFile));
			Log.i(TAG,"end upload file")  ;
			return flag;
		}

	 }
}
