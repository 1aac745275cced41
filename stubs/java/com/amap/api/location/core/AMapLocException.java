// Stand-in for the AMap location SDK's AMapLocException: error code (0 = success) and message of a location or weather answer.
package com.amap.api.location.core;

import org.json.JSONObject;

public class AMapLocException {
    private final int errorCode;
    private final String errorMessage;

    public AMapLocException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** The outcome of an AMapServer answer: 0 when it holds data, the network error when missing, 1 when it names an error. */
    public static AMapLocException of(JSONObject answer) {
        return answer == null ? new AMapLocException(AMapServer.NETWORK_ERROR, "网络异常")
                : answer.has("error") ? new AMapLocException(1, answer.optString("error"))
                : new AMapLocException(0, "success");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
