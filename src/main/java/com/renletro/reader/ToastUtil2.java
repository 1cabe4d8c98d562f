package com.renletro.reader;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** A short toast in the reader manager's context, shown on the main thread. */
public class ToastUtil2 {
    public static void show(final String msg) {
        DebugLog2.info("ToastUtil2", msg);
        if (ReaderManagerService.appContext != null)
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(ReaderManagerService.appContext, msg, Toast.LENGTH_SHORT).show());
    }
}
