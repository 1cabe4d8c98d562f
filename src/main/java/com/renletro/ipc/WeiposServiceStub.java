/*
 * Receiving side of the main service binder: asInterface gives a ServiceLookup for any binder, and
 * onTransact maps each of five transaction codes to a subclass method. Each handled code writes a
 * no-exception header to reply, followed by any result.
 */
package com.renletro.ipc;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class WeiposServiceStub extends Binder implements ServiceLookup {

    /**
     * Cast an IBinder object into an ServiceLookup interface, generating a
     * proxy if needed.
     */
    public static ServiceLookup asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A local ServiceLookup found for the descriptor is used directly; other binders get a
        // proxy, and null stays null.
        IInterface iInterface = iBinder.queryLocalInterface("cn.weipass.service.IWeiposService");
        if (iInterface != null && iInterface instanceof ServiceLookup) {
            return (ServiceLookup) iInterface;
        }
        return new WeiposServiceProxy(iBinder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("cn.weipass.service.IWeiposService");
                return true;
            case 2: {
                data.enforceInterface("cn.weipass.service.IWeiposService");
                String result = this.getVersion();
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 1: {
                data.enforceInterface("cn.weipass.service.IWeiposService");
                // Looks up a named sub-service binder, such as the one WaitThread checks, and
                // sends it back as a strong binder, which may be null.
                android.os.IBinder result = this.getService(data.readString());
                reply.writeNoException();
                reply.writeStrongBinder(result);
                return true;
            }
            case 3: {
                data.enforceInterface("cn.weipass.service.IWeiposService");
                // The notification is preceded by a presence flag: a nonzero flag means a
                // parcelled Notification follows, and zero passes null.
                this.setForegroundAndNotification(data.readInt(), 0 != data.readInt() ? android.app.Notification.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface("cn.weipass.service.IWeiposService");
                // Takes a package name and writes back only the exception header.
                this.unregisterByPackage(data.readString());
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface("cn.weipass.service.IWeiposService");
                List<String> result = this.listServiceNames();
                reply.writeNoException();
                reply.writeStringList(result);
                return true;
            }
        }
        // Other codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
