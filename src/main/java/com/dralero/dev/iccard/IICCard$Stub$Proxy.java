/*
 * Client side of the contact IC card reader service. state, setInfo and halt take their result as
 * INT, while reset and sendApdu ask for RET and return a BinderRet; sendApdu and setInfo write
 * their byte array first, and the others send only the transaction code.
 */
package com.dralero.dev.iccard;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.iccard.IICCard$Stub.*;

/** Client side of {@code com.dralero.dev.iccard.IICCard}: marshals each call to the remote service. */
class IICCard$Stub$Proxy extends RemoteProxy implements IICCard {
    IICCard$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.iccard.IICCard");
    }

    public int state() throws RemoteException {
        return call(TRANSACTION_state, null, INT);
    }

    public BinderRet reset() throws RemoteException {
        return call(TRANSACTION_reset, null, RET);
    }

    /**
     * The APDU is written as given, with no length check on this side.
     */
    public BinderRet sendApdu(byte[] apdu) throws RemoteException {
        return call(TRANSACTION_sendApdu, p -> p.writeByteArray(apdu), RET);
    }

    public int setInfo(byte[] info) throws RemoteException {
        return call(TRANSACTION_setInfo, p -> p.writeByteArray(info), INT);
    }

    public int halt() throws RemoteException {
        return call(TRANSACTION_halt, null, INT);
    }
}
