package com.dralero.dev.barcode;

import android.os.IInterface;
import android.os.RemoteException;
import com.dralero.dev.base.BinderRet;

/** Barcode scanner service of the terminal. AIDL {@code com.dralero.dev.barcode.IBarCode}. */
public interface IBarCode extends IInterface {
    BinderRet scanBarCode() throws RemoteException;

    void cancelScan() throws RemoteException;
}
