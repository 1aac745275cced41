/*
 * Worker thread started by CrashHandler.reportCrashSync that turns an error message and detail
 * into crash info. Depending on the device report mode, it sends the info, stores it or drops it,
 * and sets crashReported so the waiting caller can continue.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.DeviceInfo;
import com.testin.agent.util.ReportUtils;

class ReportThread extends Thread {
    private final int errorType;
    private final String message;
    private final String detail;

    /**
     * Shared handler whose crashReported flag releases the caller waiting in reportCrashSync.
     */
    final CrashHandler handler;

    ReportThread(CrashHandler handler, int errorType, String message, String detail) {
        super();
        this.handler = handler;
        this.errorType = errorType;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public void run() {
        CrashInfo crashInfo = ReportUtils.createCrashInfo(handler.context, errorType,
                10, "", message, detail);

        // In mode 0, sendReport sets crashReported itself. Mode 1 only stores the crash and sets
        // crashReported here. Other modes only set crashReported.
        switch (DeviceInfo.getReportMode(handler.context)) {
            case 0:
                handler.sendReport(crashInfo);
                break;
            case 1:
                try {
                    ReportUtils.saveCrashInfo(handler.context, crashInfo);
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                } finally {
                    handler.crashReported = true;
                }
                break;
            default:
                handler.crashReported = true;
                break;
        }
        // Thread.run does nothing here, since no Runnable was given to the constructor.
        super.run();
    }

}
