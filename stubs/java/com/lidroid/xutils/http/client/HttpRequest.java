// Stand-in for xUtils 2's HttpRequest: holds the request method type.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        /**
         * Only POST; xUtils also lists GET, PUT, DELETE and other methods.
         */
        POST
    }
}
