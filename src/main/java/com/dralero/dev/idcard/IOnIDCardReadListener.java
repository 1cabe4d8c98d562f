package com.dralero.dev.idcard;

import android.os.IInterface;
import android.os.RemoteException;

/** Callback of the terminal's ID card reader. AIDL {@code com.dralero.dev.idcard.IOnIDCardReadListener}. */
public interface IOnIDCardReadListener extends IInterface {
    void onFindIDCard(IDCardInfo info) throws RemoteException;

    void onTimeout() throws RemoteException;

    void onError(int code) throws RemoteException;
}
