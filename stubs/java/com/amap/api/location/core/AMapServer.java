// Stand-in for the AMap SDKs' web service calls: GETs an amap.example endpoint on a worker thread and answers on the main looper.
package com.amap.api.location.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AMapServer {
    /** Error code for a request that got no answer (the SDK's network error). */
    public static final int NETWORK_ERROR = 27;
    private static final String BASE = "http://amap.example:8080";
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    public interface Reply {
        /** json is null when the request failed. */
        void on(JSONObject json);
    }

    /** keysAndValues: name, value, name, value, ... */
    public static void get(String path, Reply reply, Object... keysAndValues) {
        WORKERS.execute(() -> {
            JSONObject json = null;
            try {
                StringBuilder url = new StringBuilder(BASE).append(path);
                for (int i = 0; i < keysAndValues.length; i += 2) {
                    url.append(i == 0 ? '?' : '&').append(keysAndValues[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    json = new JSONObject(out.toString("UTF-8"));
                }
            } catch (Exception e) {
                android.util.Log.w("AMapServer", path + " failed", e);
            }
            JSONObject answer = json;
            new Handler(Looper.getMainLooper()).post(() -> reply.on(answer));
        });
    }
}
