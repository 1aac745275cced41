/*
 * Runs one report off the calling thread. The record is built from the handler's context, then
 * sent, saved or dropped according to the device's report mode. Afterwards the handler's
 * exceptionReported flag is raised.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.DeviceInfo;
import com.testin.agent.util.ReportUtils;

/**
 * Worker that builds a record of kind 11 (a caught exception) and sends or stores it like
 * ReportThread, then marks the exception reported.
 */
class ExceptionReportThread extends Thread {
    private final int errorType;
    private final String message;
    private final String detail;

    final CrashHandler handler;

    ExceptionReportThread(CrashHandler handler, int errorType, String message, String detail) {
        this.handler = handler;
        this.errorType = errorType;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public void run() {
        CrashInfo crashInfo = ReportUtils.createCrashInfo(handler.context, errorType,
                11, "", message, detail);
        // Mode 0 sends the record at once. Mode 1 stores it, and a failed save is passed to
        // CrashHandler.reportException. Any other mode does neither.
        switch (DeviceInfo.getReportMode(handler.context)) {
            case 0:
                handler.sendReport(crashInfo);
                break;
            case 1:
                try {
                    ReportUtils.saveCrashInfo(handler.context, crashInfo);
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                }
                break;
            default:
                break;
        }
        // Set whatever the mode, even after a failed save, so it marks that the attempt has ended
        // rather than that it succeeded.
        handler.exceptionReported = true;
    }
}
