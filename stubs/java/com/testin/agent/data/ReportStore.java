// Stand-in for the Testin agent's ReportStore: crash records kept in shared preferences until they are sent, oldest first.
package com.testin.agent.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.model.ReportBuilder;
import com.testin.agent.util.ReportUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportStore {
    private final SharedPreferences prefs;
    private String loadedKey;

    public ReportStore(Context context) {
        prefs = context.getSharedPreferences("testin_reports", Context.MODE_PRIVATE);
    }

    public void save(CrashInfo info) {
        prefs.edit().putString(newKey(), info.toJson().toString()).commit();
    }

    /** The oldest stored report, or null when none is stored. */
    public ReportBuilder loadReport() {
        for (String key : keys()) {
            try {
                CrashInfo info = CrashInfo.fromJson(prefs.getString(key, ""));
                ReportBuilder report = new ReportBuilder();
                report.setType(info.getType() == 11 ? "exception" : "submit");
                report.setContent(info.getType() == 11 ? ReportUtils.buildExceptionContent(info)
                        : ReportUtils.buildSubmitContent(info));
                loadedKey = key;
                return report;
            } catch (JSONException e) {
                prefs.edit().remove(key).commit();
            }
        }
        return null;
    }

    /** Drops a sent report: index -1 is the one loadReport returned, others count from the oldest. */
    public void markSent(int index) {
        String key = key(index);
        if (key != null) {
            prefs.edit().remove(key).commit();
        }
    }

    /** Moves a report that could not be sent behind the others (index as in markSent). */
    public void markFailed(int index) {
        String key = key(index);
        if (key != null) {
            prefs.edit().putString(newKey(), prefs.getString(key, "")).remove(key).commit();
        }
    }

    private String key(int index) {
        List<String> keys = keys();
        String key = index < 0 ? loadedKey : index < keys.size() ? keys.get(index) : null;
        return keys.contains(key) ? key : null;
    }

    private List<String> keys() {
        List<String> keys = new ArrayList<String>(prefs.getAll().keySet());
        Collections.sort(keys);
        return keys;
    }

    private String newKey() {
        return String.format("%019d_%019d", System.currentTimeMillis(), System.nanoTime());
    }
}
