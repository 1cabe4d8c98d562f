/*
 * Client side of the OLED customer display service. show writes the first line's bytes before the
 * second, and clear sends only its code; both read the service's int reply as their result.
 */
package com.dralero.dev.oled;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.oled.IOled$Stub.*;

/** Client side of {@code com.dralero.dev.oled.IOled}: marshals each call to the remote service. */
class IOled$Stub$Proxy extends RemoteProxy implements IOled {
    IOled$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.oled.IOled");
    }

    public int show(byte[] line1, byte[] line2) throws RemoteException {
        return call(TRANSACTION_show, p -> {
            p.writeByteArray(line1);
            p.writeByteArray(line2);
        }, INT);
    }

    public int clear() throws RemoteException {
        return call(TRANSACTION_clear, null, INT);
    }
}
