/*
 * Singleton uncaught-exception handler that turns a crash into a report and sends it over HTTP
 * with any previously stored report, falling back to local storage. uncaughtException calls
 * reportCrashSync, which starts a ReportThread and spins until the shared crashReported flag is
 * set, by sendReport or by the thread itself. Then the earlier default handler runs. A later
 * uncaught exception after a report kills the process directly. reportException posts failures of
 * the reporting path itself.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.data.CrashInfo;
import com.testin.agent.data.ReportStore;
import com.testin.agent.model.ReportBuilder;
import com.testin.agent.util.DeviceInfo;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportUtils;
import com.testin.agent.util.ThrowableUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set once a crash has been sent, stored or skipped; reportCrashSync waits on it and
     * uncaughtException uses it to kill the process on a later crash.
     */
    boolean crashReported = false;
    /**
     * Checked by reportCrashAsync; when true no exception report thread is started.
     */
    boolean exceptionReported = false;
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    Context context;
    private HttpReporter reporter;

    private CrashHandler(Context context) {
        this.context = context;
        this.init();
    }

    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    private void init() {
        if (reporter == null) {
            reporter = new HttpReporter();
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Type 10 builds a submit report and 11 an exception report; the new report goes first in the
     * JSON array, followed by the stored one if present.
     */
    void sendReport(CrashInfo crashInfo) {
        ReportBuilder reportBuilder = new ReportBuilder();
        ReportStore reportStore = new ReportStore(context);
        ReportBuilder oldReportBuilder = reportStore.loadReport();
        // Without a network the crash is only stored, but crashReported must still be set or
        // reportCrashSync would wait forever.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ReportUtils.saveCrashInfo(context, crashInfo);
            Logger.info("TesetinCrashHandler", "Current network is disconnected or disabled");
            this.crashReported = true;
            return;
        }
        switch (crashInfo.getType()) {
            case 10:
                reportBuilder.setType("submit");
                reportBuilder.setContent(ReportUtils.buildSubmitContent(crashInfo));
                break;
            case 11:
                reportBuilder.setType("exception");
                reportBuilder.setContent(ReportUtils.buildExceptionContent(crashInfo));
                break;
        }
        JSONArray array = new JSONArray();
        array.put(reportBuilder.toJson());
        if (oldReportBuilder != null) {
            array.put(oldReportBuilder.toJson());
        }
        try {
            ThrowableUtils.prepare(null);
            int version = DeviceInfo.getAppVersionCode(context);
            String response = this.reporter.post(
                    NetworkUtils.buildUrl("/cpi/crash"),
                    array.toString(), "submore",
                    version);
            // An empty response counts as failure, so the crash is saved for a later attempt.
            if (TextUtils.isEmpty(response))
                ReportUtils.saveCrashInfo(context, crashInfo);
            else {
                JSONObject responseJson = new JSONObject(response);
                // An en of 0 marks the stored report, sent alongside, as sent; any other value
                // saves the new crash and marks the stored one failed.
                switch (responseJson.getInt("en")) {
                    case 0:
                        if (oldReportBuilder != null) {
                            reportStore.markSent(-1);
                        }
                        break;
                    default:
                        ReportUtils.saveCrashInfo(context, crashInfo);
                        if (oldReportBuilder != null)
                            reportStore.markFailed(-1);
                        break;
                }
            }
        } catch (Exception e) {
            ReportUtils.saveCrashInfo(context, crashInfo);
            reportException(e);
        } finally {
            // Runs on every path through the try so the waiting thread is released.
            this.crashReported = true;
        }
    }

    /**
     * Posts the stack trace under the et key with the sdkcatch tag; its own failures are only
     * logged, so it does not throw.
     */
    public static void reportException(Exception e) {
        try {
            JSONObject content = new JSONObject();
            content.put("et", ThrowableUtils.stackTraceOf(e));
            String contentStr = content.toString();
            HttpReporter reporter = new HttpReporter();
            reporter.post(
                    NetworkUtils.buildUrl("/cpi/crash"),
                    contentStr, "sdkcatch", 30000);
        } catch (Exception ze) {
            Logger.error("TesetinCrashHandler", "Exception: " + ze.toString());
        }
    }

    public void reportCrashSync(int type, String error, String extraString) {
        // With no context no report thread is started and the method returns without waiting.
        if (context == null) {
            reportException(new Exception("mContext is null"));
        } else {
            ThrowableUtils.prepare(null);
            ReportThread reportTrd = new ReportThread(this, type, error, extraString);
            reportTrd.start();
            // Block until the report thread has finished
            while (!crashReported)
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    reportException(e);
                }
        }
    }

    public void reportCrashAsync(int type, String error, String extraString) {
        if (context != null) {
            if (exceptionReported) {
                Logger.error("TesetinCrashHandler", "Exception info is reported");
            } else {
                ThrowableUtils.prepare(null);
                ExceptionReportThread reportTrd = new ExceptionReportThread(this, type, error, extraString);
                reportTrd.start();
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A crash arriving after one was reported skips reporting and ends the process
        // immediately.
        if (crashReported) {
            Logger.error("TesetinCrashHandler", "Crash info is reported");
            Process.killProcess(Process.myPid());
        } else {
            // Type 0 is passed as the error type; the default handler runs only after
            // crashReported has been set.
            reportCrashSync(0,
                    ThrowableUtils.stackTraceOf(ex), "");
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
