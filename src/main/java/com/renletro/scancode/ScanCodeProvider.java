package com.renletro.scancode;

import android.os.IInterface;
import android.os.RemoteException;

/** Barcode/QR scanner of the Start smart-POS ({@code ScanCodeProvider}, ServiceProvider slot 12). */
public interface ScanCodeProvider extends IInterface {
    /** Starts one scan; the code (or a failure) goes to {@code listener}. Answers 0, or an error when busy. */
    int startScan(ScanListener listener, int timeoutMs) throws RemoteException;

    /** 1 while a scan is running, else 0. */
    int getScanState() throws RemoteException;
}
