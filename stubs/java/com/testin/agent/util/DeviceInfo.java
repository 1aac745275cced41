// Stand-in for the Testin agent's DeviceInfo: the app's version code and the report mode.
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DeviceInfo {
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** 0 = send reports at once, 1 = only store them; set by the manifest meta-data TESTIN_REPORT_MODE (default 0). */
    public static int getReportMode(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt("TESTIN_REPORT_MODE", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
