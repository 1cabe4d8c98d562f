/*
 * Trace log written to logcat and also appended to sr_reader.log once init names a folder; record,
 * print and write are plain aliases of log.
 */
package com.renletro.reader;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The reader SDK's trace: logcat, and a file in the folder given to {@link #init(String)} (none when empty). */
public class DebugLog {
    private static File file;

    public static synchronized void init(String dir) {
        // A null or empty folder turns file logging off, and init can be called again to switch
        // it.
        file = dir == null || dir.isEmpty() ? null : new File(dir, "sr_reader.log");
    }

    public static synchronized void log(String msg) {
        Log.d("DebugLog", String.valueOf(msg));
        if (file == null)
            return;
        // The file is opened in append mode for each message and closed at once, so each line is
        // written out before log returns.
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()) + " " + msg + "\n");
        } catch (IOException e) {
            Log.w("DebugLog", e);
        }
    }

    public static void record(String msg) {
        log(msg);
    }

    public static void print(String msg) {
        log(msg);
    }

    public static void write(String msg) {
        log(msg);
    }
}
