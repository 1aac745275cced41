// Stand-in for the Testin agent's ReportUtils: builds crash records and their report contents, and stores records.
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.data.ReportStore;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReportUtils {
    public static CrashInfo createCrashInfo(Context context, int errorType, int type, String tag, String message,
            String detail) {
        return new CrashInfo(errorType, type, tag, message, detail, System.currentTimeMillis(),
                context.getPackageName(), DeviceInfo.getAppVersionCode(context));
    }

    /** The error itself: type, tag, message, stack and time. */
    public static JSONObject buildExceptionContent(CrashInfo info) {
        return new JSONObject(exception(info));
    }

    /** The error plus the app and device it happened on. */
    public static JSONObject buildSubmitContent(CrashInfo info) {
        Map<String, Object> m = exception(info);
        m.put("pkg", info.packageName);
        m.put("av", info.appVersionCode);
        m.put("os", Build.VERSION.RELEASE);
        m.put("model", Build.MANUFACTURER + " " + Build.MODEL);
        return new JSONObject(m);
    }

    public static void saveCrashInfo(Context context, CrashInfo info) {
        new ReportStore(context).save(info);
    }

    private static Map<String, Object> exception(CrashInfo info) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("et", info.errorType);
        m.put("tag", info.tag);
        m.put("msg", info.message);
        m.put("st", info.detail);
        m.put("time", info.time);
        return m;
    }
}
