/*
 * Client proxy for the remote beep service; both methods read an int result through RemoteProxy's
 * call helper.
 */
package com.renletro.beep;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class BeepServiceProxy extends RemoteProxy implements IBeepService {

    BeepServiceProxy(IBinder remote) {
        super(remote, "cn.weipass.service.beep.IBeepService");
    }

    @Override
    public int beep() throws RemoteException {
        return call(FIRST_CALL_TRANSACTION, null, Parcel::readInt);
    }

    @Override
    public int beep(int onMs, int offMs) throws RemoteException {
        // The timed beep uses the next transaction code and writes the on time, then the off time.
        return call(FIRST_CALL_TRANSACTION + 1, data -> {
            data.writeInt(onMs);
            data.writeInt(offMs);
        }, Parcel::readInt);
    }
}
