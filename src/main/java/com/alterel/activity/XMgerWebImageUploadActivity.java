/*
 * Uploads the image at the inherited saveFilePath through XMgerUmengFileUploadHandler, with
 * webImagePath as the source parameter. Results go back to the page shown in a WebView by calling
 * the JavaScript functions onFileUploadSuccess, onFileUploadFail and onFileUploadProgress. Callers
 * set webImagePath with the setter before calling uploadImage. The upload starts on its own
 * thread, and every callback is posted to the UI thread before it touches the WebView.
 */
package com.alterel.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.alterel.fileupload.XMgerImageFileUploaderCallback;
import com.alterel.fileupload.XMgerUmengFileUploadHandler;
import com.qiniu.domain.UpImageParams;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class XMgerWebImageUploadActivity extends XMgerImageUploadActivity {

    /**
     * Passed as the upload's source; null unless setWebImagePath ran before uploadImage.
     */
    private String webImagePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void uploadImage(final WebView webView) {
        // The upload call runs on a named background thread. If it throws one of the caught
        // checked exceptions, the stack trace is printed and the page receives no callback.
        new Thread("uploadImage") {
            @Override
            public void run() {
                try {
                    UpImageParams params = new UpImageParams();
                    params.setSource(webImagePath);
                    String path = saveFilePath.replace("file:///", "");
                    XMgerUmengFileUploadHandler.getInstance(xContext).doUploadImageTask(
                            xContext, params, path, new XMgerImageFileUploaderCallback() {

                                //上传成功
                                @Override
                                public void onSuccess(JSONObject resp, final String photoId) {
                                    // WebView methods must run on the UI thread, so each callback
                                    // posts its loadUrl call there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // JSONObject.quote turns the id into a quoted, escaped
                                            // string literal that is safe to embed in the
                                            // javascript: URL.
                                            webView.loadUrl("javascript:onFileUploadSuccess(" + JSONObject.quote(photoId) + ")");
                                        }
                                    });
                                }

                                //上传失败
                                @Override
                                public void onFailure(final Exception ex, String photoId) {

                                    Log.e("Error: ", ex.toString());

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Failures always report code -1 along with the quoted
                                            // exception message.
                                            webView.loadUrl("javascript:onFileUploadFail(-1, " + JSONObject.quote(ex.getMessage()) + ")");
                                        }
                                    });
                                }

                                //上传中
                                @Override
                                public void onProcess(long current, long total, final String photoId) {
                                    // Converts bytes to a whole percent rounded up: 1 of 3 gives
                                    // 0.333, and Math.ceil(33.3) gives 34.
                                    final double progerss = 1.0*current/total;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:onFileUploadProgress("+ (int)Math.ceil(progerss*100)+ ")");
                                        }
                                    });
                                }
                            });
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Returns the source path set by setWebImagePath.
     */
    public String getWebImagePath() {
        return webImagePath;
    }

    /**
     * Must be called before uploadImage, because the upload thread reads this field when it
     * starts.
     */
    public void setWebImagePath(String webImagePath) {
        this.webImagePath = webImagePath;
    }
}
