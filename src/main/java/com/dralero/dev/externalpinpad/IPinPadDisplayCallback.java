package com.dralero.dev.externalpinpad;

import android.os.IInterface;
import android.os.RemoteException;

/** Callback of the external PIN pad's display. AIDL {@code com.dralero.dev.externalpinpad.IPinPadDisplayCallback}. */
public interface IPinPadDisplayCallback extends IInterface {
    void execute(String line1, String line2) throws RemoteException;

    void onError(int code, String message) throws RemoteException;
}
