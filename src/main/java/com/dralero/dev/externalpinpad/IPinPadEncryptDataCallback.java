package com.dralero.dev.externalpinpad;

import android.os.IInterface;
import android.os.RemoteException;

/** Callback of a data encryption on the external PIN pad. AIDL {@code com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback}. */
public interface IPinPadEncryptDataCallback extends IInterface {
    void onError(int code, String message) throws RemoteException;

    void onSuccess(byte[] data) throws RemoteException;
}
