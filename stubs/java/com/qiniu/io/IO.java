// Stand-in for Qiniu 6.x's IO: uploads a file as multipart/form-data to the upload service on a worker thread, answering on the main looper.
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IO {
    /** No key: the service names the file. */
    public static final String UNDEFINED_KEY = null;
    /**
     * Uploads go to this fixed address, not to the Qiniu upload host the SDK uses.
     */
    private static final String UPLOAD_URL = "http://api.upload-service.example:8080/qiniu/upload";
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    public static void putFile(Context context, String uptoken, String key, Uri uri, PutExtra extra, JSONObjectRet ret) {
        Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            try {
                String boundary = "qiniu" + System.nanoTime();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                part(body, boundary, "token", null, uptoken.getBytes(StandardCharsets.UTF_8));
                if (key != null) {
                    part(body, boundary, "key", null, key.getBytes(StandardCharsets.UTF_8));
                }
                for (Map.Entry<String, String> p : extra.params.entrySet()) {
                    if (p.getKey().startsWith("x:")) {
                        part(body, boundary, p.getKey(), null, p.getValue().getBytes(StandardCharsets.UTF_8));
                    }
                }
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    part(body, boundary, "file", uri.getLastPathSegment(), read(in));
                }
                body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                byte[] bytes = body.toByteArray();

                HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = conn.getOutputStream()) {
                    for (int done = 0; done < bytes.length; ) {
                        int n = Math.min(32 * 1024, bytes.length - done);
                        out.write(bytes, done, n);
                        long sent = done += n;
                        main.post(() -> ret.onProcess(sent, bytes.length));
                    }
                }
                int status = conn.getResponseCode();
                String answer;
                try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    answer = in == null ? "" : new String(read(in), StandardCharsets.UTF_8);
                }
                if (status == 200) {
                    JSONObject resp = new JSONObject(answer);
                    main.post(() -> ret.onSuccess(resp));
                } else {
                    Exception refused = new Exception(answer.isEmpty() ? "upload answered " + status : answer);
                    main.post(() -> ret.onFailure(refused));
                }
            } catch (Exception e) {
                main.post(() -> ret.onFailure(e));
            }
        });
    }

    private static void part(ByteArrayOutputStream body, String boundary, String name, String filename, byte[] content)
            throws IOException {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (filename == null ? "" : "; filename=\"" + filename + "\"\r\nContent-Type: application/octet-stream")
                + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
