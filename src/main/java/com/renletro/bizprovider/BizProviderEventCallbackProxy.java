/*
 * Forwards business-provider events to a remote callback through RemoteProxy's send helper; the
 * two onEvent overloads use consecutive transaction codes.
 */
package com.renletro.bizprovider;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

import java.util.List;

class BizProviderEventCallbackProxy extends RemoteProxy implements IBizProviderEventCallback {

    BizProviderEventCallbackProxy(IBinder remote) {
        super(remote, "cn.weipass.service.bizProvider.IEventCallback");
    }

    @Override
    public void onEvent(List services, int count) throws RemoteException {
        send(FIRST_CALL_TRANSACTION, data -> {
            // The list is written first and the count after it, so a receiver has to read them in
            // that order.
            data.writeList(services);
            data.writeInt(count);
        });
    }

    @Override
    public void onEvent(String error) throws RemoteException {
        send(FIRST_CALL_TRANSACTION + 1, data -> data.writeString(error));
    }
}
