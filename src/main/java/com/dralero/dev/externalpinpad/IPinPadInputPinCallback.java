package com.dralero.dev.externalpinpad;

import android.os.IInterface;
import android.os.RemoteException;

/** Callback of a PIN entry on the external PIN pad. AIDL {@code com.dralero.dev.externalpinpad.IPinPadInputPinCallback}. */
public interface IPinPadInputPinCallback extends IInterface {
    void onReadingPinError(byte code, String message) throws RemoteException;

    void onReadPinCancel() throws RemoteException;

    void onReadPinSuccess(byte[] pinBlock) throws RemoteException;

    void onReadPinTimeout() throws RemoteException;
}
