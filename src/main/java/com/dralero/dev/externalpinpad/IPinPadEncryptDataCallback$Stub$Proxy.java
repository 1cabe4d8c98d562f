/*
 * Client side of the encryption callback of the external PIN pad. onError sends an int code then a
 * message string; onSuccess sends the result bytes as one array, which Parcel.writeByteArray also
 * accepts as null. Neither method reads a result.
 */
package com.dralero.dev.externalpinpad;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback$Stub.*;

/** Client side of {@code com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback}: marshals each call to the remote service. */
class IPinPadEncryptDataCallback$Stub$Proxy extends RemoteProxy implements IPinPadEncryptDataCallback {
    IPinPadEncryptDataCallback$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.externalpinpad.IPinPadEncryptDataCallback");
    }

    public void onError(int code, String message) throws RemoteException {
        call(TRANSACTION_onError, p -> {
            p.writeInt(code);
            p.writeString(message);
        }, null);
    }

    public void onSuccess(byte[] data) throws RemoteException {
        call(TRANSACTION_onSuccess, p -> p.writeByteArray(data), null);
    }
}
