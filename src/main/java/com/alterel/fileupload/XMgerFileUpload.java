/*
 * Sends one local file to a URL as a hand-built multipart/form-data POST over HttpURLConnection
 * and returns the server's reply as text. The caller's XMgerFormFile supplies the headers,
 * boundary, part names, content type and local path. The body is written straight to the
 * connection's output stream, and reading the input stream afterwards completes the request and
 * waits for the answer. Each call blocks for up to the two 30-second timeouts, so on Android it
 * must run off the main thread.
 */
package com.alterel.fileupload;

import android.util.Log;

import com.alterel.bean.XMgerFormFile;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads a file as multipart/form-data, as a browser's file upload form does.
 */
public class XMgerFileUpload {
    private final static String TAG = "XMgerFileUpload";

    /**
     * Posts formFile.filePath in the form the iLight's upload.cgi takes: an empty part
     * formFile.fileName (file name formFile.serverFileName, type formFile.contentType), then the
     * file's bytes in the part UploadFirmwareSubmit; formFile.requestProperty are request headers.
     * @return the reply text, or "" if the upload failed
     */
    public static String post(String actionUrl, XMgerFormFile formFile) {
        String end = "\r\n";
        String twoHyphens = "--";
        StringBuffer b = new StringBuffer();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(actionUrl).openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            for (Map.Entry<String, String> header : formFile.requestProperty.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
            // This is set after the caller's headers, so it replaces any Content-Type they
            // carried. Every delimiter written below must use this same boundary.
            con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + formFile.boundary);
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            // writeBytes keeps only the low 8 bits of each char, so the boundary, names and
            // content type must be ASCII or Latin-1 text.
            ds.writeBytes(twoHyphens + formFile.boundary + end);
            ds.writeBytes("Content-Disposition: form-data;name=\"" + formFile.fileName + "\";filename=\""
                    + formFile.serverFileName + "\"" + end);
            ds.writeBytes("Content-Type: " + formFile.contentType + end);
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + formFile.boundary + end);
            ds.writeBytes("Content-Disposition: form-data;name=\"UploadFirmwareSubmit\"" + end);
            FileInputStream fStream = new FileInputStream(formFile.filePath);
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            fStream.close();
            ds.writeBytes(end);
            // The closing delimiter has two hyphens on both sides, e.g. --B-- for boundary B.
            ds.writeBytes(twoHyphens + formFile.boundary + twoHyphens + end);
            ds.flush();
            InputStream is = con.getInputStream();
            int ch;
            // Each byte becomes one char, so the reply is read as Latin-1, and a multi-byte UTF-8
            // character comes back as several chars.
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            is.close();
        } catch (Exception e) {
            Log.i(TAG, "upload file" + e.toString());
            // Drops any part of the reply already read, so a failure partway through never returns
            // a truncated body.
            b.setLength(0);
        }
        return b.toString();
    }
}
