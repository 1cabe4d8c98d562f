package com.dralero.dev.oled;

import android.os.IInterface;
import android.os.RemoteException;

/** OLED customer display service of the terminal. AIDL {@code com.dralero.dev.oled.IOled}. */
public interface IOled extends IInterface {
    int show(byte[] line1, byte[] line2) throws RemoteException;

    int clear() throws RemoteException;
}
