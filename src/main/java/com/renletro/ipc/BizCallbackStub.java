/*
 * Receiving side of a callback binder: it unpacks incoming transactions and forwards them to the
 * subclass's onMessage or onData, while asInterface turns any callback binder into a BizCallback.
 */
package com.renletro.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BizCallbackStub extends Binder implements BizCallback {


    /**
     * Cast an IBinder object into an BizCallback interface, generating a proxy
     * if needed.
     */
    public static BizCallback asInterface(IBinder iBinder) {
        // A null binder yields null. A local BizCallback found for the descriptor is returned as
        // is, and anything else is wrapped in a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface iInterface = iBinder.queryLocalInterface("cn.weipass.service.IBizCallback");
        if (iInterface != null && iInterface instanceof BizCallback) {
            return (BizCallback) iInterface;
        }
        return new BizCallbackProxy(iBinder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("cn.weipass.service.IBizCallback");
                return true;
            case 2: {
                // enforceInterface rejects a parcel whose header lacks this descriptor; neither
                // callback code writes anything to reply.
                data.enforceInterface("cn.weipass.service.IBizCallback");
                this.onMessage(data.readString());
                return true;
            }
            case 1: {
                data.enforceInterface("cn.weipass.service.IBizCallback");
                this.onData(data.createByteArray());
                return true;
            }
        }
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
