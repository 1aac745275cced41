package com.alterel.http;

/**
 * Form parameters for {@link AsyncHttpClient}: loopj's.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
