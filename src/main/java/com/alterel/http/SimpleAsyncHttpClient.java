/*
 * Wraps an Apache HttpClient whose thread-safe connection manager has only plain http on port 80
 * registered, and sends GET or form-encoded POST requests whose reply body is parsed as a JSON
 * object. Form arguments build up in one list through appendArgs until clearParams empties it, so
 * each POST sends every argument added since the last clear. The listener overloads store the
 * request and listener in fields, and getAsycResponse then runs getSyncResponse on a new thread
 * and reports to the listener from that thread.
 */
package com.alterel.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleAsyncHttpClient {

	private DefaultHttpClient httpClient;

	/**
	 * Used only for POST bodies; GET ignores these pairs, and they stay in the list across calls.
	 */
	private List<NameValuePair> httpParams = new ArrayList<NameValuePair>();

	private HttpUriRequest httpUriRequest;

	private OnResponseListener listener;

	public SimpleAsyncHttpClient() {
		HttpParams params = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
		httpClient = new DefaultHttpClient(ccm, params);
	}

	/**
	 * Returns this so calls can chain, and pairs keep their insertion order:
	 * appendArgs("a","1").appendArgs("b","2") followed by post sends a=1&b=2.
	 */
	public SimpleAsyncHttpClient appendArgs(String key, String value) {
		httpParams.add(new BasicNameValuePair(key, value));
		return this;
	}

	public void post(String url, OnResponseListener listener) throws UnsupportedEncodingException {
		this.listener = listener;
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(httpParams, "utf-8"));
		httpUriRequest = httpPost;
		getAsycResponse();
	}
	
	public JSONObject post(String url) throws IllegalStateException, IOException{
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(httpParams, "utf-8"));
		httpUriRequest = httpPost;
		return getSyncResponse(httpUriRequest);
	}
	
	public JSONObject get(String url) throws UnsupportedEncodingException, IllegalStateException, IOException{
		httpUriRequest = new HttpGet(url);
		return getSyncResponse(httpUriRequest);
	}
	
	public void get(String url, OnResponseListener listener) {
		this.listener = listener;
		httpUriRequest = new HttpGet(url);
		getAsycResponse();
	}

	private void getAsycResponse() {
		// Copies the current request and listener into locals before the thread starts, so a later
		// call that overwrites the fields does not change what this thread sends or whom it
		// notifies.
		final HttpUriRequest httpUriRequest = this.httpUriRequest;
		final OnResponseListener listener = this.listener;
		new Thread("SimpleAsyncHttpClient") {
			public void run() {
				try {
					JSONObject json = getSyncResponse(httpUriRequest);
					// A null result (a non-200 status, no entity, or a body that is not JSON)
					// triggers neither callback.
					if (json != null && listener != null) {
						listener.onResponse(json);
					}
				} catch (Exception e) {
					if (listener != null)
						listener.onError();
				}
			};
		}.start();
	}
	
	private JSONObject getSyncResponse(HttpUriRequest httpUriRequest) throws UnsupportedEncodingException, IllegalStateException, IOException{
		JSONObject resJson = null;
		HttpResponse response = httpClient.execute(httpUriRequest);
		String res = "";
		// Only status 200 is read. For any other status the entity is consumed so the connection
		// returns to the manager, and the method returns null.
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF-8"), 8192);
				String content = null;
				while ((content = bufferedReader.readLine()) != null) {
					// readLine strips line terminators, so the lines are joined with no separator.
					res += content;
				}

				// An invalid JSON body is only printed, and resJson stays null.
				try {
					resJson = new JSONObject(res);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bufferedReader.close();
			}
		} else if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
		return resJson;
	}

	public void clearParams() {
		httpParams.clear();
	}

	public interface OnResponseListener {
		void onResponse(JSONObject json);

		void onError();
	}
}
