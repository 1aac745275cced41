/*
 * Sends GET or form-encoded POST requests over plain http through a thread-safe Apache HttpClient
 * and returns the reply body as text, decoded with a charset the caller picks, or writes a GET
 * body to a file. Form arguments build up in a list through appendArgs and stay until clearParams,
 * so each post includes all of them. getResponse is the shared reader: for a 200 with an entity it
 * returns the joined text lines, or the file path when one is given, and otherwise it returns an
 * empty string.
 */
package com.alterel.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class SimpleSyncHttpClient {

	private DefaultHttpClient httpClient;

	private List<NameValuePair> httpParams;

	public SimpleSyncHttpClient() {
		HttpParams params = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

		httpClient = new DefaultHttpClient(ccm, params);
		httpParams = new ArrayList<NameValuePair>();
	}

	public SimpleSyncHttpClient appendArgs(String key, String value) {
		httpParams.add(new BasicNameValuePair(key, value));
		return this;
	}

	/**
	 * charsetName both encodes the form arguments and decodes the reply.
	 */
	public String post(String url, String charsetName) throws IllegalStateException, ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(url);

		httpPost.setEntity(new UrlEncodedFormEntity(httpParams, charsetName));

		return getResponse(httpClient.execute(httpPost), null, charsetName);
	}

	public String get(String url, String charsetName) throws ClientProtocolException, IOException {
		return getResponse(httpClient.execute(new HttpGet(url)), null, charsetName);
	}

	/**
	 * With a path, a 200 reply's body is written raw to filePath and the path is returned instead
	 * of the text.
	 */
	public String get(String url, String filePath, String charsetName) throws ClientProtocolException, IOException {
	return	getResponse(httpClient.execute(new HttpGet(url)), filePath, charsetName);
	}

	private String getResponse(HttpResponse response, String filePath, String charsetName) throws UnsupportedEncodingException, IllegalStateException, IOException {
		File file = null;
		// Any existing file at the path is deleted before the status is checked, so a failed
		// request removes the old file and leaves none in its place.
		if (filePath != null) {
			file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
		String ret = "";
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				if (filePath != null) {
					FileOutputStream out = new FileOutputStream(file);
					// Copies in 1024-byte chunks and writes only the count read each time, so the
					// last partial chunk adds no extra bytes. A 2500-byte body is written as 1024,
					// 1024 and 452.
					byte[] buf = new byte[1024];
					InputStream in = httpEntity.getContent();
					int ch = -1;
					while ((ch = in.read(buf)) != -1) {
						out.write(buf, 0, ch);
					}
					out.flush();
					out.close();
					in.close();
					return filePath;
				}
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent(), charsetName), 8192);
				String content = null;
				while ((content = bufferedReader.readLine()) != null) {
					// readLine drops line terminators, so a multi-line body comes back as one
					// line.
					ret += content;
				}
				bufferedReader.close();
			}
		} else if (response.getEntity() != null) {
			// Consuming a non-200 entity releases the connection, and the caller gets the empty
			// initial value of ret.
			response.getEntity().consumeContent();
		}
		return ret;
	}

	public void clearParams() {
		httpParams.clear();
	}

}
