/*
 * Opens one connection per report, writes the body as UTF-8 and returns the whole reply decoded as
 * UTF-8.
 */
package com.testin.agent.crash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a crash report (JSON text) to the report server.
 */
class HttpReporter {

    /**
     * @param kind "submore" (crash reports) or "sdkcatch" (the agent's own errors), sent as the
     *             query parameter type
     * @param version sent as the query parameter version
     * @return the reply text
     */
    String post(String url, String body, String kind, int version) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url + "?type=" + kind + "&version=" + version).openConnection();
        // Output must be enabled before getOutputStream is called, or the request cannot carry a
        // body.
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = con.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // For an error status getInputStream throws IOException, which reaches the caller, so only
        // successful replies are read.
        InputStream in = con.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        // Reads in 1024-byte chunks until the stream ends, then decodes all the bytes at once, so
        // a multi-byte character split across two chunks stays intact.
        while ((length = in.read(buffer)) != -1) {
            reply.write(buffer, 0, length);
        }
        in.close();
        return reply.toString("UTF-8");
    }
}
