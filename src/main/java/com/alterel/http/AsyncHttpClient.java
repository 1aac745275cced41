package com.alterel.http;

/**
 * The app's asynchronous HTTP client: loopj android-async-http's.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
