package com.renletro.psam;

import android.os.IInterface;
import android.os.RemoteException;

/** PSAM slots of the Start smart-POS ({@code PSAMProvider}, ServiceProvider slot 8). */
public interface PSAMProvider extends IInterface {
    boolean powerOn(int slot) throws RemoteException;

    boolean powerOff(int slot) throws RemoteException;

    byte[] transmit(int slot, byte[] apdu) throws RemoteException;

    byte[] getAtr(int slot) throws RemoteException;
}
