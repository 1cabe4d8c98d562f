/*
 * Both ends of ScanListener over binder. A subclass receives transaction 1 in onTransact, which
 * reads the result and then the code and calls onScanResult; asInterface wraps a remote binder in
 * the nested Proxy, which writes the same two values in the same order.
 */
package com.renletro.scancode;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class ScanListenerStub extends StubBase implements ScanListener {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.device.scancode.ScanListener";
    static final int TRANSACTION_onScanResult = 1;

    public ScanListenerStub() {
        super(DESCRIPTOR);
    }

    public static ScanListener asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, ScanListener.class, Proxy::new);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes other than onScanResult go to the base class.
        if (code != TRANSACTION_onScanResult)
            return super.onTransact(code, data, reply, flags);
        // Checks the caller's interface descriptor before any argument is read.
        data.enforceInterface(DESCRIPTOR);
        onScanResult(data.readInt(), data.readString());
        // An empty reply with no exception lets the calling proxy return normally.
        reply.writeNoException();
        return true;
    }

    private static class Proxy extends RemoteProxy implements ScanListener {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public void onScanResult(int result, String code) throws RemoteException {
            call(TRANSACTION_onScanResult, data -> {
                // The int goes before the string, matching the order onTransact reads them.
                data.writeInt(result);
                data.writeString(code);
            }, null);
        }
    }
}
