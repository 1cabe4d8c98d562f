/*
 * Turns binder transactions for a PIN-entry callback into calls to the four outcomes the subclass
 * implements: an error, a cancel, a success carrying bytes, and a timeout. The constructor
 * registers the instance as its own local interface, and asInterface relies on that to return it
 * unwrapped within one process. For each call, onTransact checks the interface token, reads
 * arguments in the order the sender wrote them, calls the matching method and then writes an
 * exception-free reply header.
 */
package com.dralero.dev.externalpinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IPinPadInputPinCallback$Stub extends Binder implements IPinPadInputPinCallback
{
    private static final String DESCRIPTOR = "com.dralero.dev.externalpinpad.IPinPadInputPinCallback";
    /**
     * Codes run from 1 to 4 with the error at 1, not in the order the constants are listed; the
     * sending side must use the same number for each method.
     */
    static final int TRANSACTION_onReadPinCancel = 2;
    static final int TRANSACTION_onReadPinSuccess = 3;
    static final int TRANSACTION_onReadPinTimeout = 4;
    static final int TRANSACTION_onReadingPinError = 1;
    
    public IPinPadInputPinCallback$Stub() {
        this.attachInterface(this, "com.dralero.dev.externalpinpad.IPinPadInputPinCallback");
    }
    
    public static IPinPadInputPinCallback asInterface(final IBinder binder) {
        IPinPadInputPinCallback pinPadInputPinCallback;
        if (binder == null) {
            pinPadInputPinCallback = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.dralero.dev.externalpinpad.IPinPadInputPinCallback");
            if (queryLocalInterface != null && queryLocalInterface instanceof IPinPadInputPinCallback) {
                return (IPinPadInputPinCallback)queryLocalInterface;
            }
            pinPadInputPinCallback = new IPinPadInputPinCallback$Stub$Proxy(binder);
        }
        return pinPadInputPinCallback;
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        boolean onTransact = true;
        switch (code) {
            default:
                // Unknown codes are left to Binder, whose return value is passed back instead of
                // true.
                onTransact = super.onTransact(code, data, reply, flags);
                break;
            // interface descriptor query
            case 1598968902:
                reply.writeString("com.dralero.dev.externalpinpad.IPinPadInputPinCallback");
                break;
            case 1:
                data.enforceInterface("com.dralero.dev.externalpinpad.IPinPadInputPinCallback");
                // The error code is read with readByte, so only its low eight bits reach
                // onReadingPinError; for example, 300 sent as an int arrives as 44 (300 & 0xff).
                this.onReadingPinError(data.readByte(), data.readString());
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.dralero.dev.externalpinpad.IPinPadInputPinCallback");
                // Cancel and timeout carry no payload after the token.
                this.onReadPinCancel();
                reply.writeNoException();
                break;
            case 3:
                data.enforceInterface("com.dralero.dev.externalpinpad.IPinPadInputPinCallback");
                // The PIN result arrives as a length-prefixed byte array, and a length of -1 gives
                // null.
                this.onReadPinSuccess(data.createByteArray());
                reply.writeNoException();
                break;
            case 4:
                data.enforceInterface("com.dralero.dev.externalpinpad.IPinPadInputPinCallback");
                this.onReadPinTimeout();
                reply.writeNoException();
                break;
        }
        return onTransact;
    }
}
