// Stand-in for the Testin agent's CrashInfo: one crash record (kind 10 crash, 11 caught exception) and its stored JSON form.
package com.testin.agent.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashInfo {
    public final int errorType;
    private final int type;
    public final String tag;
    public final String message;
    public final String detail;
    public final long time;
    public final String packageName;
    public final int appVersionCode;

    public CrashInfo(int errorType, int type, String tag, String message, String detail, long time,
            String packageName, int appVersionCode) {
        this.errorType = errorType;
        this.type = type;
        this.tag = tag;
        this.message = message;
        this.detail = detail;
        this.time = time;
        this.packageName = packageName;
        this.appVersionCode = appVersionCode;
    }

    public int getType() {
        return type;
    }

    JSONObject toJson() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("errorType", errorType);
        m.put("type", type);
        m.put("tag", tag);
        m.put("message", message);
        m.put("detail", detail);
        m.put("time", time);
        m.put("packageName", packageName);
        m.put("appVersionCode", appVersionCode);
        return new JSONObject(m);
    }

    static CrashInfo fromJson(String text) throws JSONException {
        JSONObject j = new JSONObject(text);
        return new CrashInfo(j.getInt("errorType"), j.getInt("type"), j.optString("tag"), j.optString("message"),
                j.optString("detail"), j.getLong("time"), j.optString("packageName"), j.getInt("appVersionCode"));
    }
}
