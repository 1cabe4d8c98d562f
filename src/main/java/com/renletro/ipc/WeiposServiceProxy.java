/*
 * Client proxy for the service lookup. Every method is a two-way call, numbered 1 to 5 in
 * declaration order, so even the calls without a result wait for the remote side and see its
 * exceptions.
 */
package com.renletro.ipc;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class WeiposServiceProxy extends RemoteProxy implements ServiceLookup {

    WeiposServiceProxy(IBinder remote) {
        super(remote, "cn.weipass.service.IWeiposService");
    }

    @Override
    public IBinder getService(String name) throws RemoteException {
        return call(1, data -> data.writeString(name), Parcel::readStrongBinder);
    }

    @Override
    public String getVersion() throws RemoteException {
        return call(2, null, Parcel::readString);
    }

    @Override
    public void setForegroundAndNotification(int id, Notification notification) throws RemoteException {
        call(3, data -> {
            data.writeInt(id);
            // writeParcelable puts a presence flag first, so a null notification travels as a
            // single 0.
            writeParcelable(data, notification);
        }, null);
    }

    @Override
    public void unregisterByPackage(String packageName) throws RemoteException {
        call(4, data -> data.writeString(packageName), null);
    }

    @Override
    public List<String> listServiceNames() throws RemoteException {
        // createStringArrayList gives null when the remote side wrote a null list.
        return call(5, null, Parcel::createStringArrayList);
    }
}
