/*
 * Updates a device's firmware in two ways, both shown through one modal progress dialog. The main
 * button asks a server for the newest firmware URL and downloads the file to the cache directory.
 * It then runs XMgerFirewareUpdate against the ip and port from the launching intent, which
 * reports back through updateProgress, updateSuccess and updateFail. The WiFi button downloads a
 * separate image and, on a worker thread, uploads it as a multipart form to the device's own web
 * server, judging success by the response text. initComponentData must run before any click,
 * because it creates the updater and the dialog.
 */
package com.alterel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlerix.app.R;
import com.alterel.bean.XMgerFormFile;
import com.alterel.connection.XMgerFirewareUpdate;
import com.alterel.constans.Configs;
import com.alterel.constans.XMgerConstants;
import com.alterel.fileupload.XMgerFileDownloadHandler;
import com.alterel.fileupload.XMgerFileUpload;
import com.alterel.http.AsyncHttpClient;
import com.alterel.http.FileAsyncHttpResponseHandler;
import com.alterel.http.JsonHttpResponseHandler;
import com.alterel.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:iLight固件升级
 *
 */
public class XMgerILightUpdateActivity extends XMgerBaseActivity implements XMgerFirewareUpdate.UpdateStatus {
    /**
     * Fallback firmware URL; it is overwritten whenever the server returns new_ver_url, and the
     * new value stays for later clicks.
     */
    private String downloadUrl = "http://firmware.example/RENLERIX.bin";
    private String wifiUrl = "http://firmware.example/HLK-RM04_XYY.img";
    private XMgerFirewareUpdate update;
    /**
     * Device address from the intent extra "ip"; the updater uses it, and so do the WiFi upload
     * URL and its Origin and Referer headers.
     */
    private String ip;

    @ViewInject(R.id.update_btn)
    private Button updateBtn;
    @ViewInject(R.id.update_wifi_btn)
    private Button update_wifi_btn;
    /**
     * One dialog is reused for every attempt; initComponentData creates it and onCompClick shows
     * it.
     */
    private ProgressDialog pgDialog;
    /**
     * Holds the last percentage reported by the updater; it is written on the callback's thread
     * and read later on the UI thread.
     */
    private int percent = 0;
    private RelativeLayout immersive_com;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setContentView comes before super.onCreate so the view lookups and hooks run by the
        // superclass find this layout's views.
        setContentView(R.layout.ilight_software_update_activity);
        immersive_com = (RelativeLayout) findViewById(R.id.immersive_update);
        // 4.4及以上使用沉浸式状态栏，并显示状态栏占位视图
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setImersiveExpersive(this);
            // The placeholder fills the space under the translucent status bar; below API 19 it
            // keeps the visibility set in the layout.
            immersive_com.setVisibility(View.VISIBLE);
        }
        super.onCreate(savedInstanceState);

        setPageTitle(R.string.firmware_update);
        showBackButton(getNavContainer(), R.drawable.btn_menubar_back,
                R.string.app_ilight);

    }

    @Override
    protected void initComponentData(Intent intent) {
        super.initComponentData(intent);

        // A missing "ip" extra leaves ip null, and a missing port falls back to ILIGHT_TCP_PORT.
        ip = getIntent().getStringExtra("ip");
        int port = getIntent().getIntExtra("port", XMgerConstants.ILIGHT_TCP_PORT);

        update = new XMgerFirewareUpdate(ip, port);
        // Registers this activity as the listener, so progress and results arrive in
        // updateProgress, updateSuccess and updateFail.
        update.setUpdateStatus(this);
        pgDialog = new ProgressDialog(this);

    }

    @OnClick({ R.id.update_wifi_btn, R.id.update_btn })
    public void onCompClick(View v) {
        // The dialog cannot be cancelled, so it stays up until a success or failure path dismisses
        // it; onCompClick already runs on the UI thread, so this Runnable runs at once.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pgDialog.setCanceledOnTouchOutside(false);
                pgDialog.setCancelable(false);
                pgDialog.setProgress(100);
                pgDialog.setMessage("正在下载升级文件...");
                pgDialog.show();
            }
        });
        switch (v.getId()) {
        case R.id.update_wifi_btn:
            // The WiFi path always uses the fixed wifiUrl; only the main firmware path asks the
            // server.
            setUpdateWifiHardWare(wifiUrl);
            Toast.makeText(this, "开始wifi固件升级", Toast.LENGTH_SHORT).show();
            break;
        case R.id.update_btn:
            try {
                getDownloadUrlHandler();
                Toast.makeText(this, "开始固件升级", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 
     * @Description:获取ILight固件的下载路径并下载固件
     */
    private void getDownloadUrlHandler() {
        // Posts the user id to this fixed endpoint and expects a JSON object with a new_ver_url
        // field.
        String getDownloadUrl = "http://api.example:8080/sport/get_new_bin";
        RequestParams params = new RequestParams();
        // Appending to an empty string turns the user id into the string form value.
        params.add("user_id", Configs.getInstance().getUserId() + "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getDownloadUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // If new_ver_url is missing, getString throws; the exception is logged and the
                    // download goes on with the current downloadUrl.
                    String url = response.getString("new_ver_url");
                    if (url != null) {
                        downloadUrl = url;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The firmware is always saved under the same cache file name, so every download
                // targets this one path.
                String path = XMgerConstants.getCachePath() + File.separator
                        + "RENLERIX.bin";
                XMgerFileDownloadHandler fileDownload = new XMgerFileDownloadHandler(
                        downloadUrl, path);
                fileDownload
                        .setOnFileDownLoadCallback(new XMgerFileDownloadHandler.XMgerFileDownloadCallback() {
                            @Override
                            public void onSuccessDownload(String path) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        pgDialog.setMessage("开始ILight固件升级...");
                                    }
                                });

                                // Flashing starts only once the file is on disk; from here on, the
                                // updater's callbacks drive the dialog.
                                try {
                                    if (update != null) {
                                        update.execute();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailedDownload(String path) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pgDialog.dismiss();
                                    }
                                });
                                Toast.makeText(XMgerILightUpdateActivity.this,
                                        "下载失败，请检查网络", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                fileDownload.download();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable e, JSONObject errorResponse) {
                // The version lookup failed, so no download starts; the dialog closes and a
                // failure toast appears.
                super.onFailure(statusCode, headers, e, errorResponse);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pgDialog.dismiss();
                    }
                });
                Toast.makeText(XMgerILightUpdateActivity.this, "下载失败",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 
     * @Description:下载ILight wifi的固件
     */
    private void setUpdateWifiHardWare(String url) {
        // The WiFi image gets its own cache file name, separate from the main firmware file.
        String fileName = "HLK-RM04.img";
        String path = XMgerConstants.getCachePath() + File.separator + fileName;

        File file = new File(path);
        // Any earlier copy is deleted first, so the handler writes a fresh image.
        if (file.exists()) {
            file.delete();
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(File file) {
                pgDialog.setMessage("开始ILight Wifi固件升级...");
                // The upload is a blocking call, so it runs on a new thread, and every dialog
                // change from it is posted back with runOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        XMgerFormFile formFile = new XMgerFormFile();

                        // Builds the multipart request from a fixed boundary, the downloaded file
                        // as the body, and browser-style headers whose Origin and Referer point at
                        // the device's own upload page.
                        formFile.requestProperty =
                                new HashMap<String, String>();
                        formFile.boundary = "----WebKitFormBoundaryRoCpwCbIRxaB4bBo";// 分界符
                        formFile.contentType = "application/octet-stream";
                        formFile.fileName = "filename";
                        formFile.filePath = file.getAbsolutePath();
                        // serverFileName carries the download URL, not a file name on the device.
                        formFile.serverFileName = url;

                        formFile.requestProperty.put("Cache-Control",
                                "max-age=0");
                        formFile.requestProperty.put("Authorization",
                                "Basic YWRtaW46YWRtaW4=");
                        formFile.requestProperty
                                .put("Accept",
                                        "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                        formFile.requestProperty.put("Origin", "http://" + ip);
                        formFile.requestProperty
                                .put("User-Agent",
                                        "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.118 Safari/537.36");
                        formFile.requestProperty.put("Referer", "http://" + ip
                                + "/wifi_upload2.asp");
                        formFile.requestProperty.put("Accept-Encoding",
                                "gzip, deflate");
                        formFile.requestProperty.put("Accept-Language",
                                "zh-CN,zh;q=0.8");

                        // Posts to the device's upload CGI on port 80 and returns the response
                        // body as a string, which is checked below.
                        String response = XMgerFileUpload.post("http://" + ip
                                + ":80/cgi-bin/upload.cgi", formFile);
                        // 上传成功时返回内容包含Done
                        if (response.indexOf("Done") >= 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    pgDialog.setMessage("ILight WiFi固件升级成功"
                                            + "正在重新启动,"
                                            + "启动需要大约1分钟时间,请耐心等待!");
                                }
                            });
                            // The worker thread waits 60000 ms, the minute the message announces
                            // for the restart, and only then closes the dialog.
                            try {
                                Thread.sleep(60000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    pgDialog.dismiss();
                                }
                            });
                        } else {
                            // Any response without that marker counts as failure.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    pgDialog.dismiss();
                                    Toast.makeText(XMgerILightUpdateActivity.this,
                                            "iLight Wifi 固件升级失败!",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }.start();

            }

            @Override
            public void onFailure(Throwable e, File response) {
                // A failed download closes the dialog before any upload is tried.
                pgDialog.dismiss();
                Toast.makeText(XMgerILightUpdateActivity.this, "下载失败，请检查网络",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * updateProgress and the Runnable it posts share percent through these accessors.
     */
    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    @Override
    public void updateProgress(int percent) {
        setPercent(percent);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pgDialog.setMessage(getPercent() + "%");
                pgDialog.setProgress(getPercent());
            }
        });
    }

    @Override
    public void updateSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pgDialog.setMessage("升级成功");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                pgDialog.dismiss();
            }
        });
    }

    @Override
    public void updateFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pgDialog.dismiss();
                Toast.makeText(XMgerILightUpdateActivity.this, "升级失败",
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
