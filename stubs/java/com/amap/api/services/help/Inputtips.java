// Stand-in for the AMap search SDK's Inputtips: input suggestions from /inputtips, answered on the main looper.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.location.core.AMapServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsListener listener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    public Inputtips(Context context, InputtipsListener listener) {
        this.listener = listener;
    }

    /** An empty city searches the whole country. */
    public void requestInputtips(String keyword, String city) {
        // Unlike the AMap SDK's method, which declares AMapException, this one declares none.
        AMapServer.get("/inputtips", answer -> {
            List<Tip> tips = new ArrayList<Tip>();
            JSONArray array = answer == null ? null : answer.optJSONArray("tips");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject tip = array.optJSONObject(i);
                tips.add(new Tip(tip.optString("name"), tip.optString("adcode")));
            }
            listener.onGetInputtips(tips, AMapLocException.of(answer).getErrorCode());
        }, "keywords", keyword, "city", city);
    }
}
