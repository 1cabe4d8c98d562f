/*
 * Client side of the acoustic-link binder service: each method sends one transaction, codes 1 to 6
 * in turn, with at most one argument. None of the calls reads a reply value.
 */
package com.renletro.sonar;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class SonarProxy extends RemoteProxy implements SonarService {

    SonarProxy(IBinder remote) {
        super(remote, "cn.weipass.service.sonar.ISonarService");
    }

    @Override
    public void sendData(byte[] payload) throws RemoteException {
        call(1, data -> data.writeByteArray(payload), null);
    }

    @Override
    public void setCallback(SonarListener callback) throws RemoteException {
        // The callback goes as a binder so the service can deliver received data back through
        // SonarCallbackHelper.
        call(2, data -> data.writeStrongBinder(binderOf(callback)), null);
    }

    @Override
    public void setMode(int mode) throws RemoteException {
        call(3, data -> data.writeInt(mode), null);
    }

    @Override
    public void start() throws RemoteException {
        call(4, null, null);
    }

    @Override
    public void stop() throws RemoteException {
        call(5, null, null);
    }

    @Override
    public void reset() throws RemoteException {
        call(6, null, null);
    }
}
