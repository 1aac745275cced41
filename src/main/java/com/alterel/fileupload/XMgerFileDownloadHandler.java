/*
 * Each download() starts a fresh GET whose body is written to savePath. Success and failure both
 * report savePath, not the File, to the single callback.
 */
package com.alterel.fileupload;

import com.alterel.http.AsyncHttpClient;
import com.alterel.http.FileAsyncHttpResponseHandler;

import java.io.File;

/**
 * Downloads a URL into a file; the callback runs on the thread that called download() (its looper).
 */
public class XMgerFileDownloadHandler {
    private final String url;
    private final String savePath;
    /**
     * Read only when the response arrives, so it must be set by then or the callback call throws.
     */
    private XMgerFileDownloadCallback callback;

    public XMgerFileDownloadHandler(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public void setOnFileDownLoadCallback(XMgerFileDownloadCallback callback) {
        this.callback = callback;
    }

    public void download() {
        new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(new File(savePath)) {
            @Override
            public void onSuccess(File file) {
                callback.onSuccessDownload(savePath);
            }

            @Override
            public void onFailure(Throwable e, File file) {
                callback.onFailedDownload(savePath);
            }
        });
    }

    public interface XMgerFileDownloadCallback {
        void onSuccessDownload(String path);

        void onFailedDownload(String path);
    }
}
