package com.dralero.terminal;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stands in for the binder driver between the app's process and the terminal's service process: a
 * binder with no local interface, so {@code asInterface} gives the AIDL proxy, and every call is
 * parcelled and handed to the service's {@code onTransact}, as across two processes.
 */
public class RemoteBinder extends Binder {
    private final IBinder mService;

    public RemoteBinder(IBinder service) {
        mService = service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // This runs on the caller's thread, so a oneway call blocks until it is done, unlike a
        // call across real processes.
        return mService.transact(code, data, reply, flags);
    }
}
