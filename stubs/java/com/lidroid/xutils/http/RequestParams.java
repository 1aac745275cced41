// Stand-in for xUtils 2's RequestParams: headers, content type and file body parts of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private String contentType;

    /**
     * A repeated name replaces the earlier value here; xUtils' addHeader adds another header, and
     * its setHeader replaces.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    /** Sets the headers and writes the body (multipart/form-data when files were added); returns the body size. */
    public long writeTo(HttpURLConnection conn) throws IOException {
        for (Map.Entry<String, String> h : headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        if (files.isEmpty()) {
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            return 0;
        }
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        String boundary = at < 0 ? "xutils" + System.nanoTime() : contentType.substring(at + 9);
        conn.setRequestProperty("Content-Type", at < 0 ? "multipart/form-data; boundary=" + boundary : contentType);
        List<byte[]> heads = new ArrayList<byte[]>();
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        long length = tail.length;
        for (Map.Entry<String, File> part : files.entrySet()) {
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                    + "\"; filename=\"" + part.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            heads.add(head);
            length += head.length + part.getValue().length() + 2;
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(length);
        try (OutputStream out = conn.getOutputStream()) {
            int i = 0;
            for (File file : files.values()) {
                out.write(heads.get(i++));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                out.write(new byte[] { '\r', '\n' });
            }
            out.write(tail);
        }
        return length;
    }
}
