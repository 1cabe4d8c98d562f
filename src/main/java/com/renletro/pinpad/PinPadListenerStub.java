/*
 * Receives pin pad callbacks over Binder and dispatches them to onKey or onData, which a listener
 * subclass implements, while asInterface yields the in-process listener or a PinPadListenerProxy.
 * Both callbacks end at the shared writeNoException below, and neither writes a result.
 */
package com.renletro.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PinPadListenerStub extends Binder implements PinPadListener {
    private static final String DESCRIPTOR = "com.start.smartpos.aidl.device.pinpad.PinPadListener";
    static final int TRANSACTION_onData = 2;
    static final int TRANSACTION_onKey = 1;

    public static PinPadListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (queryLocalInterface == null || !(queryLocalInterface instanceof PinPadListener)) {
            return new PinPadListenerProxy(iBinder);
        }
        return (PinPadListener) queryLocalInterface;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            if (code == TRANSACTION_onData) {
                data.enforceInterface(DESCRIPTOR);
                // A leading 0 marks a null PinPadData; otherwise the object is rebuilt from the
                // remaining bytes through its CREATOR.
                onData(data.readInt() != 0 ? PinPadData.CREATOR.createFromParcel(data) : null);
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        } else {
            data.enforceInterface(DESCRIPTOR);
            // The single int argument is passed unchanged to onKey.
            onKey(data.readInt());
        }
        reply.writeNoException();
        return true;
    }
}
