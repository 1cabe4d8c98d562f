package com.dralero.terminal;

import com.dralero.dev.barcode.IBarCode$Stub;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.BarCodeException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Stands in for the terminal's barcode scanner service (IBarCode): a scan waits for a code to be put
 * before the scanner ({@link #present}) and answers its text; it ends with
 * {@link BarCodeException#EXP_BARCODE_CANCELED} when cancelled and {@link BarCodeException#EXP_BARCODE_FAILED}
 * when no code came within the scan time.
 */
public class BarCodeService extends IBarCode$Stub {
    private final ArrayDeque<String> mCodes = new ArrayDeque<>();
    private final long mScanMillis;
    private boolean mCancelled;

    public BarCodeService(long scanMillis) {
        mScanMillis = scanMillis;
    }

    public synchronized void present(String code) {
        mCodes.add(code);
        notifyAll();
    }

    public synchronized BinderRet scanBarCode() {
        mCancelled = false;
        long end = System.currentTimeMillis() + mScanMillis;
        try {
            for (long left = mScanMillis; mCodes.isEmpty() && !mCancelled && left > 0; left = end - System.currentTimeMillis()) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!mCodes.isEmpty()) {
            return new BinderRet(0, mCodes.poll().getBytes(StandardCharsets.UTF_8));
        }
        return new BinderRet(mCancelled ? BarCodeException.EXP_BARCODE_CANCELED : BarCodeException.EXP_BARCODE_FAILED, null);
    }

    public synchronized void cancelScan() {
        mCancelled = true;
        notifyAll();
    }
}
