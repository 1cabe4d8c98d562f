/*
 * Sends callback events to a remote receiver as one-way transactions, so the caller never waits
 * for the receiver: code 1 carries a byte array and code 2 a string.
 */
package com.renletro.ipc;

import android.os.IBinder;
import android.os.RemoteException;

class BizCallbackProxy extends RemoteProxy implements BizCallback {

    BizCallbackProxy(IBinder remote) {
        super(remote, "cn.weipass.service.IBizCallback");
    }

    @Override
    public void onData(byte[] payload) throws RemoteException {
        send(1, data -> data.writeByteArray(payload));
    }

    @Override
    public void onMessage(String message) throws RemoteException {
        send(2, data -> data.writeString(message));
    }
}
