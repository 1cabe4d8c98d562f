package com.renletro.scancode;

import android.os.IInterface;
import android.os.RemoteException;

/** Result of one scan: {@code result} 0 with the code read, or a negative error with {@code code} null. */
public interface ScanListener extends IInterface {
    void onScanResult(int result, String code) throws RemoteException;
}
