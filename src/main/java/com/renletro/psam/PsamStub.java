/*
 * Decodes Binder calls for the PSAM card interface and dispatches them to four abstract methods a
 * service subclass implements, with asInterface choosing between the in-process provider and a
 * PsamProxy. Every call takes an int as its first argument. The power calls reply with a boolean
 * encoded as int 1 or 0, and the data calls reply with a byte array.
 */
package com.renletro.psam;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PsamStub extends Binder implements PSAMProvider {
    private static final String DESCRIPTOR = "com.start.smartpos.aidl.device.psam.PSAMProvider";
    static final int TRANSACTION_getAtr = 4;
    static final int TRANSACTION_powerOff = 2;
    static final int TRANSACTION_powerOn = 1;
    static final int TRANSACTION_transmit = 3;

    public static PSAMProvider asInterface(IBinder iBinder) {
        if (iBinder != null) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof PSAMProvider)) {
                return (PSAMProvider) queryLocalInterface;
            }
            return new PsamProxy(iBinder);
        }
        return null;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The descriptor query is handled before the switch, so it needs no interface token.
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        boolean _result;
        switch (code) {
            case TRANSACTION_powerOn /*1*/:
                data.enforceInterface(DESCRIPTOR);
                _result = powerOn(data.readInt());

                reply.writeNoException();
                // Booleans travel as ints: true becomes 1 and false becomes 0.
                reply.writeInt(_result ? 1 : 0);
                return true;
            case TRANSACTION_powerOff /*2*/:
                data.enforceInterface(DESCRIPTOR);
                _result = powerOff(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            case TRANSACTION_transmit /*3*/:
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in call order, the int before the byte array; createByteArray
                // yields null when the caller sent a null array.
                byte[] _response = transmit(data.readInt(), data.createByteArray());

                reply.writeNoException();
                // writeByteArray writes a length and then the bytes; a null array is sent as
                // length -1, so the caller reads it back as null.
                reply.writeByteArray(_response);
                return true;
            case TRANSACTION_getAtr /*4*/:
                data.enforceInterface(DESCRIPTOR);
                byte[] _atr = getAtr(data.readInt());

                reply.writeNoException();
                reply.writeByteArray(_atr);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
