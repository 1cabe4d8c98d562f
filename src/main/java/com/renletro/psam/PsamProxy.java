/*
 * Client side of the PSAM card service: each call names a slot. Power calls turn the reply int
 * into a boolean, while transmit and getAtr return the reply's byte array.
 */
package com.renletro.psam;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class PsamProxy extends RemoteProxy implements PSAMProvider {

    PsamProxy(IBinder remote) {
        super(remote, "com.start.smartpos.aidl.device.psam.PSAMProvider");
    }

    @Override
    public boolean powerOn(int slot) throws RemoteException {
        // Any nonzero reply int counts as success.
        return call(PsamStub.TRANSACTION_powerOn, data -> data.writeInt(slot), reply -> reply.readInt() != 0);
    }

    @Override
    public boolean powerOff(int slot) throws RemoteException {
        return call(PsamStub.TRANSACTION_powerOff, data -> data.writeInt(slot), reply -> reply.readInt() != 0);
    }

    @Override
    public byte[] transmit(int slot, byte[] apdu) throws RemoteException {
        return call(PsamStub.TRANSACTION_transmit, data -> {
            data.writeInt(slot);
            // The slot goes first and then the APDU bytes, so the service must read them in that
            // order.
            data.writeByteArray(apdu);
        }, Parcel::createByteArray);
    }

    @Override
    public byte[] getAtr(int slot) throws RemoteException {
        return call(PsamStub.TRANSACTION_getAtr, data -> data.writeInt(slot), Parcel::createByteArray);
    }
}
