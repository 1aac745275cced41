/*
 * One blocking form POST with Apache HttpClient: the parameters are URL-encoded as GBK and the
 * reply entity is read into a string.
 */
package com.alterel.utils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;

/**
 * Form POST to a Chinese web page.
 */
public class HttpUtils {

    /**
     * Sends params GBK-encoded and returns the page, read in the charset it declares (GBK if none).
     */
    public static String postUrl(List<NameValuePair> params, String url) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, "GBK"));
        // A new client is made for each call. Network errors reach the caller as IOException, and
        // on Android this must not run on the main thread.
        HttpResponse response = new DefaultHttpClient().execute(post);
        return EntityUtils.toString(response.getEntity(), "GBK");
    }
}
