/*
 * Handles any uncaught exception by releasing audio, turning the throwable and each of its causes
 * into one stack-trace string, and uploading that string on a separate CrashReportUploader thread.
 * It then waits and ends the process.
 */
package com.symevan;

import android.os.Process;

import com.symevan.utils.AudioUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        // Audio is released before anything else, even when the throwable is null.
        AudioUtils.release(null);
        if (e != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            do
                e.printStackTrace(printWriter);
            while ((e = e.getCause()) != null);
            String save = stringWriter.toString();
            printWriter.close();
            new CrashReportUploader(this, save).start();
        }
        // give the report thread time to finish before the process dies
        try {
            Thread.sleep(25000);
        } catch (InterruptedException ignored) {
        }
        // System.exit(10) runs only if killProcess returns.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
