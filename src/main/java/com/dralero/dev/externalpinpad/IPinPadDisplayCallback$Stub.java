/*
 * Receives incoming binder calls for a display callback and turns each one into a call on the
 * subclass's execute or onError implementation. The constructor registers the instance as its own
 * local interface, so asInterface hands back that same object when the binder lives in this
 * process, and wraps any other binder in the Proxy class. onTransact reads arguments from the
 * incoming parcel in a fixed order that the sender must match, calls the method, then writes an
 * empty exception header into the reply.
 */
package com.dralero.dev.externalpinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IPinPadDisplayCallback$Stub extends Binder implements IPinPadDisplayCallback
{
    /**
     * Interface token that enforceInterface checks in onTransact. The same text appears as a
     * literal in every check below, so a rename must change all of them together.
     */
    private static final String DESCRIPTOR = "com.dralero.dev.externalpinpad.IPinPadDisplayCallback";
    /**
     * These codes must equal the ones the sending side uses. Code 1 reads two strings and code 2
     * reads an int, then a string.
     */
    static final int TRANSACTION_execute = 1;
    static final int TRANSACTION_onError = 2;
    
    public IPinPadDisplayCallback$Stub() {
        this.attachInterface(this, "com.dralero.dev.externalpinpad.IPinPadDisplayCallback");
    }
    
    public static IPinPadDisplayCallback asInterface(final IBinder binder) {
        IPinPadDisplayCallback pinPadDisplayCallback;
        if (binder == null) {
            pinPadDisplayCallback = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.dralero.dev.externalpinpad.IPinPadDisplayCallback");
            if (queryLocalInterface != null && queryLocalInterface instanceof IPinPadDisplayCallback) {
                return (IPinPadDisplayCallback)queryLocalInterface;
            }
            pinPadDisplayCallback = new IPinPadDisplayCallback$Stub$Proxy(binder);
        }
        return pinPadDisplayCallback;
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
                // Codes not listed here go to Binder.onTransact, and its result becomes the return
                // value; every case handled below returns true.
                onTransact = super.onTransact(code, data, reply, flags);
                break;
            // interface descriptor query
            case 1598968902:
                reply.writeString("com.dralero.dev.externalpinpad.IPinPadDisplayCallback");
                break;
            case 1:
                data.enforceInterface("com.dralero.dev.externalpinpad.IPinPadDisplayCallback");
                // Both strings are read before execute runs, in the order they were written; a
                // null string sent by the caller arrives as null.
                this.execute(data.readString(), data.readString());
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.dralero.dev.externalpinpad.IPinPadDisplayCallback");
                this.onError(data.readInt(), data.readString());
                reply.writeNoException();
                break;
        }
        return onTransact;
    }
}
