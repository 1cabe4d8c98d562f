/*
 * Client proxy for the data-channel manager. The three calls that pass a receiver are one-way
 * sends, while isBizExistedBySid is a two-way call whose int reply is read as a boolean.
 */
package com.renletro.ipc;

import android.os.IBinder;
import android.os.RemoteException;

class BizManagerProxy extends RemoteProxy implements BizManager {

    BizManagerProxy(IBinder remote) {
        super(remote, "cn.weipass.service.IBizManager");
    }

    @Override
    public void invoke(String sid, byte[] payload, BizCallback callback) throws RemoteException {
        send(1, data -> {
            data.writeString(sid);
            data.writeByteArray(payload);
            // binderOf writes a null Binder when callback is null; otherwise the remote side gets
            // the callback's own Binder to call back on.
            data.writeStrongBinder(binderOf(callback));
        });
    }

    @Override
    public void registerListener(String sid, BizCallback listener) throws RemoteException {
        send(2, data -> {
            data.writeString(sid);
            data.writeStrongBinder(binderOf(listener));
        });
    }

    @Override
    public boolean isBizExistedBySid(String sid) throws RemoteException {
        return call(3, data -> data.writeString(sid), reply -> reply.readInt() != 0);
    }

    @Override
    public void register(String packageName, BizCallback callback) throws RemoteException {
        send(4, data -> {
            data.writeString(packageName);
            data.writeStrongBinder(binderOf(callback));
        });
    }
}
