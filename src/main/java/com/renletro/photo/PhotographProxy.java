/*
 * Client side of the terminal camera service: each method sends one transaction, with a code from
 * 1 to 3, carrying a single argument and passing no reply reader.
 */
package com.renletro.photo;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class PhotographProxy extends RemoteProxy implements PhotographService {

    PhotographProxy(IBinder remote) {
        super(remote, "cn.weipass.service.photo.IPhotograph");
    }

    @Override
    public void setPreview(boolean on) throws RemoteException {
        // Booleans go over the wire as int 1 or 0.
        call(1, data -> data.writeInt(on ? 1 : 0), null);
    }

    @Override
    public void setCallback(PhotographListener callback) throws RemoteException {
        call(2, data -> data.writeStrongBinder(binderOf(callback)), null);
    }

    @Override
    public void setAutoFocus(boolean on) throws RemoteException {
        call(3, data -> data.writeInt(on ? 1 : 0), null);
    }
}
