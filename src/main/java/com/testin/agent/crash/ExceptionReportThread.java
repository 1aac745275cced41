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

    final CrashHandler outer;

    ExceptionReportThread(CrashHandler outer, int errorType, String message, String detail) {
        this.outer = outer;
        this.errorType = errorType;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public void run() {
        CrashInfo crashInfo = ReportUtils.createCrashInfo(outer.context, errorType,
                11, "", message, detail);
        switch (DeviceInfo.getReportMode(outer.context)) {
            case 0:
                outer.sendReport(crashInfo);
                break;
            case 1:
                try {
                    ReportUtils.saveCrashInfo(outer.context, crashInfo);
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                }
                break;
            default:
                break;
        }
        outer.exceptionReported = true;
    }
}
