package com.start.smartpos;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.renletro.scancode.ScanCodeStub;
import com.renletro.scancode.ScanListener;

/**
 * Stand-in for the Start terminal's barcode scanner. A scan reads the code held in front of it
 * ({@link #present}); with none, it waits for one until its timeout, then reports -2. A second scan while one
 * runs is refused with -1.
 */
public class PosScanner extends ScanCodeStub {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanListener pending;
    private String code;
    private final Runnable timeout = () -> finish(-2, null);

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** A code is held in front of the scanner. */
    public void present(String code) {
        this.code = code;
        if (pending != null)
            finish(0, code);
    }

    @Override
    public int startScan(ScanListener listener, int timeoutMs) {
        if (pending != null)
            return -1;
        pending = listener;
        if (code != null)
            finish(0, code);
        else
            handler.postDelayed(timeout, timeoutMs);
        return 0;
    }

    @Override
    public int getScanState() {
        return pending != null ? 1 : 0;
    }

    private void finish(int result, String read) {
        handler.removeCallbacks(timeout);
        ScanListener listener = pending;
        pending = null;
        code = null;
        try {
            listener.onScanResult(result, read);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
