package com.dralero.dev.externalpinpad;

import android.os.IInterface;
import android.os.RemoteException;

/** Callback of a key download to the external PIN pad. AIDL {@code com.dralero.dev.externalpinpad.IPinPadDownloadKeyCallback}. */
public interface IPinPadDownloadKeyCallback extends IInterface {
    void onError(int code, String message) throws RemoteException;

    void onKeyDownloadSuccess() throws RemoteException;
}
