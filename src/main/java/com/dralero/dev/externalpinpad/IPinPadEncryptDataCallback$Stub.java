/*
 * Unpacks binder calls for an encrypt-data callback and delivers them to the subclass as
 * onError(int, String) or onSuccess(byte[]). asInterface looks for a local implementation
 * registered under the same descriptor by the constructor. Only when none is found does it wrap
 * the binder in a Proxy, so callers in the same process call the object directly without
 * parceling. Each handled call ends with writeNoException, which a reply reader expects before any
 * result.
 */
package com.dralero.dev.externalpinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IPinPadEncryptDataCallback$Stub extends Binder implements IPinPadEncryptDataCallback
{
    private static final String DESCRIPTOR = "com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback";
    static final int TRANSACTION_onError = 1;
    static final int TRANSACTION_onSuccess = 2;
    
    public IPinPadEncryptDataCallback$Stub() {
        this.attachInterface(this, "com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback");
    }
    
    public static IPinPadEncryptDataCallback asInterface(final IBinder binder) {
        IPinPadEncryptDataCallback pinPadEncryptDataCallback;
        if (binder == null) {
            pinPadEncryptDataCallback = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback");
            // A local object that does not implement this interface falls through to the proxy
            // instead of being cast.
            if (queryLocalInterface != null && queryLocalInterface instanceof IPinPadEncryptDataCallback) {
                return (IPinPadEncryptDataCallback)queryLocalInterface;
            }
            pinPadEncryptDataCallback = new IPinPadEncryptDataCallback$Stub$Proxy(binder);
        }
        return pinPadEncryptDataCallback;
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // Starts true so every case handled here reports success; only the default branch can
        // change it.
        boolean onTransact = true;
        switch (code) {
            default:
                onTransact = super.onTransact(code, data, reply, flags);
                break;
            // interface descriptor query
            case 1598968902:
                reply.writeString("com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback");
                break;
            case 1:
                data.enforceInterface("com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback");
                // The int code is read before the message, matching the order the sender wrote
                // them.
                this.onError(data.readInt(), data.readString());
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback");
                // createByteArray reads a length, then that many bytes, and a length of -1 yields
                // null, so onSuccess must accept a null array. For example, a length of 3 followed
                // by three bytes gives a three-element array.
                this.onSuccess(data.createByteArray());
                reply.writeNoException();
                break;
        }
        return onTransact;
    }
}
