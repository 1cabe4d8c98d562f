/*
 * Decodes Binder calls for the scanner interface. startScan receives a callback binder and an int,
 * and getScanState polls the current state. asInterface returns the in-process provider or a
 * ScanCodeProxy, and both calls reply with one int.
 */
package com.renletro.scancode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ScanCodeStub extends Binder implements ScanCodeProvider {
    private static final String DESCRIPTOR = "com.start.smartpos.aidl.device.scancode.ScanCodeProvider";
    static final int TRANSACTION_getScanState = 2;
    static final int TRANSACTION_startScan = 1;

    public static ScanCodeProvider asInterface(IBinder iBinder) {
        if (iBinder != null) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof ScanCodeProvider)) {
                return (ScanCodeProvider) queryLocalInterface;
            }
            return new ScanCodeProxy(iBinder);
        }
        return null;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // One variable holds the int reply for both cases.
        int startScan_result;
        if (code != IBinder.INTERFACE_TRANSACTION) {
            switch (code) {
                case TRANSACTION_startScan /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The caller's listener arrives as a binder and is converted by
                    // ScanListenerStub.asInterface before startScan runs; the int is read after
                    // it, matching the order in which the caller writes them.
                    startScan_result = startScan(ScanListenerStub.asInterface(data.readStrongBinder()), data.readInt());

                    reply.writeNoException();
                    reply.writeInt(startScan_result);
                    return true;
                case TRANSACTION_getScanState /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    startScan_result = getScanState();
                    reply.writeNoException();
                    reply.writeInt(startScan_result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
        // Descriptor query, answered without an exception header.
        reply.writeString(DESCRIPTOR);
        return true;
    }
}
