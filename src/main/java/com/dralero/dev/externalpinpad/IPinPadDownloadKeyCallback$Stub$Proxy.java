/*
 * Client side of the key-download callback of the external PIN pad. onError writes the int code
 * before the message, and the service must read them in that order; onKeyDownloadSuccess passes
 * null instead of a writer because it carries no arguments.
 */
package com.dralero.dev.externalpinpad;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.externalpinpad.IPinPadDownloadKeyCallback$Stub.*;

/** Client side of {@code com.dralero.dev.externalpinpad.IPinPadDownloadKeyCallback}: marshals each call to the remote service. */
class IPinPadDownloadKeyCallback$Stub$Proxy extends RemoteProxy implements IPinPadDownloadKeyCallback {
    IPinPadDownloadKeyCallback$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.externalpinpad.IPinPadDownloadKeyCallback");
    }

    public void onError(int code, String message) throws RemoteException {
        call(TRANSACTION_onError, p -> {
            p.writeInt(code);
            p.writeString(message);
        }, null);
    }

    public void onKeyDownloadSuccess() throws RemoteException {
        call(TRANSACTION_onKeyDownloadSuccess, null, null);
    }
}
