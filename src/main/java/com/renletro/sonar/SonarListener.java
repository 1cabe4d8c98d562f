package com.renletro.sonar;

import android.os.IInterface;
import android.os.RemoteException;

/** Data received over the acoustic link. */
public interface SonarListener extends IInterface {
    void onReceive(byte[] data) throws RemoteException;
}
