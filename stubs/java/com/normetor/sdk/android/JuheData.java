// Stand-in for the data SDK's JuheData: performs the given HTTP request on a worker thread and hands status and body to the callback on the main looper.
package com.normetor.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class JuheData {
    private static ExecutorService workers;
    private static final Map<Context, List<Future<?>>> REQUESTS = new HashMap<Context, List<Future<?>>>();

    static synchronized void start() {
        if (workers == null) {
            workers = Executors.newCachedThreadPool();
        }
    }

    /** method is "get" (parameters in the query) or "post" (form body); apiId names the data API and is not sent. */
    public static synchronized void executeWithAPI(Context context, int apiId, String url, String method,
            Parameters params, DataCallBack callBack) {
        if (workers == null) {
            throw new IllegalStateException("JuheSDKInitializer.initialize has not been called");
        }
        Handler main = new Handler(Looper.getMainLooper());
        Future<?>[] self = new Future<?>[1];
        FutureTask<Void> task = new FutureTask<Void>(() -> {
            int status = 0;
            String body = null;
            Throwable error = null;
            try {
                boolean post = "post".equalsIgnoreCase(method);
                String query = params == null ? "" : params.encode();
                HttpURLConnection conn = (HttpURLConnection) new URL(post || query.isEmpty() ? url
                        : url + (url.contains("?") ? "&" : "?") + query).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (post) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(query.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = conn.getResponseCode();
                try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        text.write(buf, 0, n);
                    }
                    body = text.toString("UTF-8");
                }
            } catch (Exception e) {
                error = e;
            }
            int code = status;
            String answer = body;
            Throwable failure = error != null || code / 100 == 2 ? error : new Exception("HTTP " + code);
            main.post(() -> {
                if (!forget(context, self[0])) {
                    return; // cancelled
                }
                if (failure == null) {
                    callBack.onSuccess(code, answer);
                } else {
                    callBack.onFailure(code, answer, failure);
                }
                callBack.onFinish();
            });
        }, null);
        self[0] = task;
        REQUESTS.computeIfAbsent(context, c -> new ArrayList<Future<?>>()).add(task);
        workers.execute(task);
    }

    /** Stops the context's requests; their callbacks are not called. */
    public static synchronized void cancelRequests(Context context) {
        List<Future<?>> requests = REQUESTS.remove(context);
        for (Future<?> f : requests == null ? new ArrayList<Future<?>>() : requests) {
            f.cancel(true);
        }
    }

    /** Removes a finished request; false when it was cancelled. */
    private static synchronized boolean forget(Context context, Future<?> request) {
        List<Future<?>> requests = REQUESTS.get(context);
        boolean pending = requests != null && requests.remove(request);
        if (requests != null && requests.isEmpty()) {
            REQUESTS.remove(context);
        }
        return pending;
    }
}
