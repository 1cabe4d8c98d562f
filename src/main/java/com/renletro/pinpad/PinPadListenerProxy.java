/*
 * Sends PIN pad events to a remote listener. onKey writes the key code and onData the parcelable
 * PIN data, using transaction codes from PinPadListenerStub so both sides agree.
 */
package com.renletro.pinpad;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class PinPadListenerProxy extends RemoteProxy implements PinPadListener {

    PinPadListenerProxy(IBinder remote) {
        super(remote, "com.start.smartpos.aidl.device.pinpad.PinPadListener");
    }

    @Override
    public void onKey(int key) throws RemoteException {
        call(PinPadListenerStub.TRANSACTION_onKey, data -> data.writeInt(key), null);
    }

    @Override
    public void onData(PinPadData pinData) throws RemoteException {
        call(PinPadListenerStub.TRANSACTION_onData, data -> writeParcelable(data, pinData), null);
    }
}
