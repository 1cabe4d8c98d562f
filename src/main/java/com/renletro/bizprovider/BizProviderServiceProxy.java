/*
 * Client proxy for the business-provider service. Each of its four methods writes its arguments
 * through RemoteProxy's send helper. They use consecutive transaction codes from the first one:
 * register, call, invoke, unregister.
 */
package com.renletro.bizprovider;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

import java.util.HashMap;

class BizProviderServiceProxy extends RemoteProxy implements IBizProviderService {

    BizProviderServiceProxy(IBinder remote) {
        super(remote, "cn.weipass.service.bizProvider.IBizProviderService");
    }

    @Override
    public void register(String packageName, IBizProviderEventCallback callback) throws RemoteException {
        send(FIRST_CALL_TRANSACTION, data -> {
            data.writeString(packageName);
            // The callback is sent as a strong binder so the service can later send events to it.
            data.writeStrongBinder(binderOf(callback));
        });
    }

    @Override
    public void call(String packageName, int page) throws RemoteException {
        send(FIRST_CALL_TRANSACTION + 1, data -> {
            data.writeString(packageName);
            data.writeInt(page);
        });
    }

    @Override
    public void invoke(int version, String service, HashMap attributes, String packageName, String description)
            throws RemoteException {
        send(FIRST_CALL_TRANSACTION + 2, data -> {
            data.writeInt(version);
            data.writeString(service);
            // The attributes map sits between the service name and the package name; the write
            // order here is the order on the wire.
            data.writeMap(attributes);
            data.writeString(packageName);
            data.writeString(description);
        });
    }

    @Override
    public void unregister(String packageName) throws RemoteException {
        // unregister carries only the package name, the same key that register sent.
        send(FIRST_CALL_TRANSACTION + 3, data -> data.writeString(packageName));
    }
}
