/*
 * Binder stub and proxy for the IC-card service, where power on, power off and APDU transmit map
 * to transaction codes 1, 2 and 3. The stub decodes each code into the abstract method and writes
 * the result after writeNoException. The private Proxy encodes the same calls, so both sides
 * depend on these codes and field orders matching.
 */
package com.renletro.cardreader;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class CoreCallbackStub extends StubBase implements CoreCallback {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.device.iccard.ICCardProvider";
    /**
     * Codes outside 1 to 3 are passed to the base class handling.
     */
    static final int TRANSACTION_powerOn = 1;
    static final int TRANSACTION_powerOff = 2;
    static final int TRANSACTION_transmit = 3;

    public CoreCallbackStub() {
        super(DESCRIPTOR);
    }

    public static CoreCallback asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, CoreCallback.class, Proxy::new);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_powerOn:
                // Each case checks the interface token before anything else, so a call with the
                // wrong descriptor is rejected by enforceInterface before the card is touched.
                data.enforceInterface(DESCRIPTOR);
                boolean on = powerOn();
                reply.writeNoException();
                // The boolean goes back as an int, 1 for true; the proxy turns any nonzero int
                // back into true.
                reply.writeInt(on ? 1 : 0);
                return true;
            case TRANSACTION_powerOff:
                data.enforceInterface(DESCRIPTOR);
                powerOff();
                reply.writeNoException();
                return true;
            case TRANSACTION_transmit:
                data.enforceInterface(DESCRIPTOR);
                // The APDU is read as a byte array, and the card's answer is written back as
                // another byte array after the no-exception marker.
                byte[] response = transmit(data.createByteArray());
                reply.writeNoException();
                reply.writeByteArray(response);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static class Proxy extends RemoteProxy implements CoreCallback {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public boolean powerOn() throws RemoteException {
            // A reply of 0 means power-on failed; 1, or any other nonzero value, means success.
            return call(TRANSACTION_powerOn, null, reply -> reply.readInt() != 0);
        }

        @Override
        public void powerOff() throws RemoteException {
            call(TRANSACTION_powerOff, null, null);
        }

        @Override
        public byte[] transmit(byte[] apdu) throws RemoteException {
            return call(TRANSACTION_transmit, data -> data.writeByteArray(apdu), Parcel::createByteArray);
        }
    }
}
