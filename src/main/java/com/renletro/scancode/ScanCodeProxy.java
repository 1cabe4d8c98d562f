/*
 * Client side of the scan-code binder service: startScan sends the listener and a timeout and
 * returns the int the service replies with; getScanState sends no arguments and returns the
 * reply's int.
 */
package com.renletro.scancode;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class ScanCodeProxy extends RemoteProxy implements ScanCodeProvider {

    ScanCodeProxy(IBinder remote) {
        super(remote, "com.start.smartpos.aidl.device.scancode.ScanCodeProvider");
    }

    @Override
    public int startScan(ScanListener listener, int timeoutMs) throws RemoteException {
        return call(ScanCodeStub.TRANSACTION_startScan, data -> {
            // The listener goes as a binder so the service can call it back through
            // ScanListenerStub when the scan ends.
            data.writeStrongBinder(binderOf(listener));
            data.writeInt(timeoutMs);
        }, Parcel::readInt);
    }

    @Override
    public int getScanState() throws RemoteException {
        return call(ScanCodeStub.TRANSACTION_getScanState, null, Parcel::readInt);
    }
}
