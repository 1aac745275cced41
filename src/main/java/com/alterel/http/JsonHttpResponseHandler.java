package com.alterel.http;

/**
 * Response handler that parses the body as JSON: loopj's, callbacks on the caller's looper.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
