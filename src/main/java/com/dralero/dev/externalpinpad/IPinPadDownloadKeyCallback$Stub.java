/*
 * Dispatches incoming binder transactions for a key-download callback to the subclass's onError
 * and onKeyDownloadSuccess methods. Constructing a subclass attaches it as the local
 * implementation under its descriptor. That lets asInterface return the same object in-process and
 * build a Proxy around any other binder, while a null binder gives a null callback. Each handled
 * call checks the interface token before reading anything and ends with writeNoException.
 */
package com.dralero.dev.externalpinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IPinPadDownloadKeyCallback$Stub extends Binder implements IPinPadDownloadKeyCallback
{
    private static final String DESCRIPTOR = "com.dralero.dev.externalpinpad.IPinPadDownloadKeyCallback";
    /**
     * Here onError has code 1 and onKeyDownloadSuccess has code 2, the reverse of where the error
     * sits in the display callback, so codes cannot be copied between these stubs.
     */
    static final int TRANSACTION_onError = 1;
    static final int TRANSACTION_onKeyDownloadSuccess = 2;
    
    public IPinPadDownloadKeyCallback$Stub() {
        this.attachInterface(this, "com.dralero.dev.externalpinpad.IPinPadDownloadKeyCallback");
    }
    
    public static IPinPadDownloadKeyCallback asInterface(final IBinder binder) {
        IPinPadDownloadKeyCallback pinPadDownloadKeyCallback;
        if (binder == null) {
            pinPadDownloadKeyCallback = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.dralero.dev.externalpinpad.IPinPadDownloadKeyCallback");
            // The instanceof test sends a local object registered under this descriptor without
            // implementing the interface down the proxy path instead of causing a failed cast.
            if (queryLocalInterface != null && queryLocalInterface instanceof IPinPadDownloadKeyCallback) {
                return (IPinPadDownloadKeyCallback)queryLocalInterface;
            }
            pinPadDownloadKeyCallback = new IPinPadDownloadKeyCallback$Stub$Proxy(binder);
        }
        return pinPadDownloadKeyCallback;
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
                onTransact = super.onTransact(code, data, reply, flags);
                break;
            // interface descriptor query
            case 1598968902:
                reply.writeString("com.dralero.dev.externalpinpad.IPinPadDownloadKeyCallback");
                break;
            case 1:
                // A descriptor mismatch makes enforceInterface throw before the error code and
                // message are read, so the callback is never invoked.
                data.enforceInterface("com.dralero.dev.externalpinpad.IPinPadDownloadKeyCallback");
                this.onError(data.readInt(), data.readString());
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.dralero.dev.externalpinpad.IPinPadDownloadKeyCallback");
                // Success carries no arguments; after the token the parcel holds nothing to read.
                this.onKeyDownloadSuccess();
                reply.writeNoException();
                break;
        }
        return onTransact;
    }
}
