/*
 * Declares the Binder calls of the Start smart-POS ID-card reader; each call can throw
 * RemoteException if the remote service fails, and the info and read calls return their data as
 * Bundles.
 */
package com.renletro.idcardreader;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** ID-card reader of the Start smart-POS ({@code IdcardReaderProvider}, ServiceProvider slot 16). */
public interface IdcardReaderProvider extends IInterface {
    int getStatus() throws RemoteException;

    int getVersionCode() throws RemoteException;

    Bundle getReaderInfo() throws RemoteException;

    Bundle readBasicInfo() throws RemoteException;

    Bundle readPhoto() throws RemoteException;

    Bundle readIdCard(String keys) throws RemoteException;
}
