package com.symevan;

import android.util.Log;

/**
 * Hands a crash report on from its own thread. The SDK names no server for crash reports, so the report goes
 * to the system log, tagged {@code CrashHandler}, where the device's log collection picks it up.
 */
public class CrashReportUploader extends Thread {

    private final String report;

    public CrashReportUploader(CrashHandler handler, String report) {
        super("CrashReportUploader");
        this.report = report;
    }

    @Override
    public void run() {
        Log.e("CrashHandler", report);
    }
}
