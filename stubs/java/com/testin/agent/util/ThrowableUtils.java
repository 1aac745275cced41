// Stand-in for the Testin agent's ThrowableUtils: stack trace text, and readying the calling thread for report I/O.
package com.testin.agent.util;

import android.os.StrictMode;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {
    public static String stackTraceOf(Throwable t) {
        StringWriter text = new StringWriter();
        t.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /** Lets the calling thread do the report's disk and network I/O: applies the policy, or a permissive one for null. */
    public static void prepare(StrictMode.ThreadPolicy policy) {
        StrictMode.setThreadPolicy(policy != null ? policy : StrictMode.ThreadPolicy.LAX);
    }
}
