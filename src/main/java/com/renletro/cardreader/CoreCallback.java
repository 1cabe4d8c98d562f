package com.renletro.cardreader;

import android.os.IInterface;
import android.os.RemoteException;

/** IC-card service of the Start smart-POS (ServiceProvider slot 13): power and APDU exchange with the inserted card. */
public interface CoreCallback extends IInterface {
    boolean powerOn() throws RemoteException;

    void powerOff() throws RemoteException;

    byte[] transmit(byte[] apdu) throws RemoteException;
}
