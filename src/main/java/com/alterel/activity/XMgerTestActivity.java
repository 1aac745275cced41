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

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		immersive_com = (RelativeLayout)findViewById(R.id.immersive_test);
		if (Build.VERSION.SDK_INT >= 19) {
			immersive_com.setVisibility(View.VISIBLE);
			setImersiveExpersive(this);
		}
		button =  (Button)findViewById(R.id.button1);
		container = findViewById(R.id.container);
		ImageView img = (ImageView)findViewById(R.id.iv_room_qr_code);
		WebView wv = (WebView)findViewById(R.id.webView1);
		img.setImageBitmap(XMgerQRBuilder.createQRImage("AA:BB:CC:DD:EE,FF:II:JJ:KK:NN"));
		final PopupWindow popupWindow = new PopupWindow(getView(),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopAnimation);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
				params.addHeader("Authorization", "Basic YWRtaW46YWRtaW4=");
				params.addHeader("Cache-Control", "max-age=0");
				params.addHeader("Origin", "http://192.168.1.201");
				params.addHeader("Referer", "http://192.168.1.201/wifi_upload2.asp");
				params.setContentType("multipart/form-data; boundary=----WebKitFormBoundaryRoCpwCbIRxaB4bBo");
				params.addBodyParameter("file", new File(XMgerConstants.getCachePath()+File.separator+"HLK-RM04.img"));
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,"http://192.168.1.201/cgi-bin/upload.cgi",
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

	private ImageView getView()
	  {
		 ImageView imgView = new ImageView(this);
	    imgView.setLayoutParams(new ViewGroup.LayoutParams(XMgerColorsUtils.px2dip(this, 200), XMgerColorsUtils.px2dip(this, 200)));
	    imgView.setImageBitmap(XMgerQRBuilder.createQRImage("AA:BB:CC:DD:EE,FF:II:JJ:KK:NN",400,400));
	    return imgView;
	  }
	
	 class XMgerFileUpload extends XMgerAsyncTask<Void, Integer, Boolean>{
		 private int pkgCount;
	     public XMgerFileUpload(){
	    	 this(XMgerTestActivity.this,"文件上传","正在上传文件...");
	     }
	     
		
		protected XMgerFileUpload(Context context,String title, String message) {
			super(context, title, message);
		}
		

		@Override
		protected Boolean doInBackground(Void... params) {
			return uploadFile("http://192.168.1.201/cgi-bin/upload.cgi");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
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

		private boolean uploadFile( String actionUrl) {
			Log.i(TAG,"start upload file") ;
            String end = "\r\n";  
            String twoHyphens = "--";  
            String boundary = "----WebKitFormBoundaryRoCpwCbIRxaB4bBo";
            boolean flag = true;
			try {
				File file = new File(XMgerConstants.getCachePath()+File.separator+"HLK-RM04.img");
				long lenth = file.length();
				URL url = new URL(actionUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Content-Length", "3527974");
				con.setRequestProperty("Cache-Control", "max-age=0");
				con.setRequestProperty("Authorization", "Basic YWRtaW46YWRtaW4=");
				con.setRequestProperty("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
				con.setRequestProperty("Origin", "http://192.168.1.201");
				con.setRequestProperty("User-Agent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");
				con.setRequestProperty("Content-Type", "multipart/form-data;"	+ "boundary=" + boundary);
				con.setRequestProperty("Referer", "http://192.168.1.201/wifi_upload2.asp");
				con.setRequestProperty("Accept-Encoding", "gzip, deflate");
				con.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);
				DataOutputStream ds = new DataOutputStream(con.getOutputStream());  
	             ds.writeBytes(twoHyphens + boundary + end);  
	             ds.writeBytes("Content-Disposition: form-data;name=\"filename\";filename=\"HLK-RM04_XYY_20150601.img\""+end);
	             ds.writeBytes("Content-Type: application/octet-stream"+ end);
	             ds.writeBytes(end); 
	             ds.writeBytes(twoHyphens + boundary + end);  
	             ds.writeBytes("Content-Disposition: form-data;name=\"UploadFirmwareSubmit\""+end);
	             /*取得文件的FileInputStream*/  
	             FileInputStream fStream = new FileInputStream(file);  
	             /*设置每次写入1024bytes*/  
	             int bufferSize = 1024;  
	             byte[] buffer = new byte[bufferSize];  
	
	             int length = -1;  
	             /*从文件读取数据至缓冲区*/  
	             while((length = fStream.read(buffer)) != -1)  
	             {  
	               /*将资料写入DataOutputStream中*/  
	               ds.write(buffer, 0, length);  
	             }  
	             ds.writeBytes(end);     
	             ds.writeBytes(twoHyphens + boundary + twoHyphens + end);  
	             /* close streams */  
	             fStream.close();  
	             ds.flush();  
	
	             /*取得Response内容*/  
	             InputStream is = con.getInputStream();  
	             int ch;  
	             StringBuffer b =new StringBuffer();  
	             while( ( ch = is.read() ) != -1 ){  
	               b.append( (char)ch );   
	             }  
	             is.close();  
	             
			} catch (Exception e) {
				Log.i(TAG,"upload file"+ e.toString()) ;
				e.printStackTrace();
				Log.i(TAG," start upload file")  ;
				flag = false;
			}
			Log.i(TAG,"end upload file")  ;
			return flag;
		}

	 }
}
