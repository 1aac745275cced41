// Stand-in for the data SDK's DataCallBack: main-thread result of a request (success for 2xx, failure otherwise), then onFinish.
package com.normetor.sdk.android;

public interface DataCallBack {
    void onSuccess(int statusCode, String responseString);

    void onFailure(int statusCode, String responseString, Throwable throwable);

    void onFinish();
}
