/*
 * Client side of the PIN-entry callback of the external PIN pad, covering success, error, cancel
 * and timeout. Each method sends its transaction code and, when it has arguments, a lambda that
 * writes them; cancel and timeout send nothing but the code.
 */
package com.dralero.dev.externalpinpad;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.externalpinpad.IPinPadInputPinCallback$Stub.*;

/** Client side of {@code com.dralero.dev.externalpinpad.IPinPadInputPinCallback}: marshals each call to the remote service. */
class IPinPadInputPinCallback$Stub$Proxy extends RemoteProxy implements IPinPadInputPinCallback {
    IPinPadInputPinCallback$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.externalpinpad.IPinPadInputPinCallback");
    }

    /**
     * The error code travels as one byte here, not as an int like the other pad callbacks'
     * onError.
     */
    public void onReadingPinError(byte code, String message) throws RemoteException {
        call(TRANSACTION_onReadingPinError, p -> {
            p.writeByte(code);
            p.writeString(message);
        }, null);
    }

    public void onReadPinCancel() throws RemoteException {
        call(TRANSACTION_onReadPinCancel, null, null);
    }

    public void onReadPinSuccess(byte[] pinBlock) throws RemoteException {
        call(TRANSACTION_onReadPinSuccess, p -> p.writeByteArray(pinBlock), null);
    }

    public void onReadPinTimeout() throws RemoteException {
        call(TRANSACTION_onReadPinTimeout, null, null);
    }
}
