// Stand-in for xUtils 2's HttpUtils: requests over HttpURLConnection; asynchronous ones on a worker thread, answered on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private int timeout = 15000;

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return new ResponseStream(connect(method, url, null, null));
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Nothing is returned here, so a request cannot be cancelled; xUtils' send returns an
     * HttpHandler whose cancel stops it.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        WORKERS.execute(() -> {
            try {
                String body = new ResponseStream(connect(method, url, params, callBack)).readString();
                main.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) body)));
            } catch (HttpException e) {
                main.post(() -> callBack.onFailure(e, e.getMessage()));
            } catch (IOException e) {
                HttpException error = new HttpException(e.toString(), e);
                main.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        });
    }

    /** Sends the request and returns the body stream of a status below 300. */
    private InputStream connect(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<?> progress) throws HttpException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            long sent = params == null ? 0 : params.writeTo(conn);
            if (sent == 0) {
                conn.setDoOutput(true);
                conn.getOutputStream().close();
            } else if (progress != null) {
                // Progress is reported once, after the whole body is written, with total equal to
                // current; xUtils reports upload progress repeatedly while the body is sent.
                new Handler(Looper.getMainLooper()).post(() -> progress.onLoading(sent, sent, true));
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status + " " + conn.getResponseMessage(), null);
            }
            return conn.getInputStream();
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        }
    }
}
