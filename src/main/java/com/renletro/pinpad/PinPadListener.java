package com.renletro.pinpad;

import android.os.IInterface;
import android.os.RemoteException;

/** Listener of the Start smart-POS PIN pad: each key pressed, then the entered PIN data. */
public interface PinPadListener extends IInterface {
    void onKey(int key) throws RemoteException;

    void onData(PinPadData data) throws RemoteException;
}
