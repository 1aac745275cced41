/*
 * Callback contract for one upload keyed by photoId: progress through onProcess, then success with
 * the JSON response, or failure.
 */
package com.alterel.fileupload;

import org.json.JSONObject;

public interface XMgerImageFileUploaderCallback {

    public void onSuccess(JSONObject resp, String photoId);
    
    public void onFailure(Exception ex, String photoId);
    
    public void onProcess(long current, long total, String photoId);

}
