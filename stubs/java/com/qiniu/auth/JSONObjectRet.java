// Stand-in for Qiniu 6.x's JSONObjectRet: main-thread callbacks of an upload (progress, JSON answer, failure).
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {
    public void onProcess(long current, long total) {
    }

    public abstract void onSuccess(JSONObject resp);

    /** For a refused upload the message is the server's JSON answer. */
    public abstract void onFailure(Exception ex);
}
