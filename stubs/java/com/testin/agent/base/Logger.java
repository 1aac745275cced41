// Stand-in for the Testin agent's Logger: writes to android.util.Log.
package com.testin.agent.base;

import android.util.Log;

public class Logger {
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
