// Stand-in for Umeng update's UpdateResponse: the server's answer about the newest version.
package com.umeng.update;

import org.json.JSONObject;

public class UpdateResponse {
    final boolean hasUpdate;
    final String version;
    final String updateLog;
    final String path;

    UpdateResponse(JSONObject json) {
        hasUpdate = json.optBoolean("update");
        version = json.optString("version");
        updateLog = json.optString("update_log");
        path = json.optString("path");
    }
}
