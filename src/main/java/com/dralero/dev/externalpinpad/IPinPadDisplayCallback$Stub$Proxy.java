/*
 * Client side of the external PIN pad's display callback: each method sends its transaction code
 * with a lambda that writes its arguments, and passes null for the reply part since neither method
 * returns a value. The service's Stub must read the values in the same order they are written.
 */
package com.dralero.dev.externalpinpad;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.externalpinpad.IPinPadDisplayCallback$Stub.*;

/** Client side of {@code com.dralero.dev.externalpinpad.IPinPadDisplayCallback}: marshals each call to the remote service. */
class IPinPadDisplayCallback$Stub$Proxy extends RemoteProxy implements IPinPadDisplayCallback {
    IPinPadDisplayCallback$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.externalpinpad.IPinPadDisplayCallback");
    }

    public void execute(String line1, String line2) throws RemoteException {
        call(TRANSACTION_execute, p -> {
            p.writeString(line1);
            p.writeString(line2);
        }, null);
    }

    public void onError(int code, String message) throws RemoteException {
        call(TRANSACTION_onError, p -> {
            p.writeInt(code);
            p.writeString(message);
        }, null);
    }
}
