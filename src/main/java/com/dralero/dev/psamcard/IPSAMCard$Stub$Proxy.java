/*
 * Implements IPSAMCard by turning each method into a RemoteProxy.call on the given binder. Each
 * call passes the transaction code from IPSAMCard$Stub, a writer for its arguments and a reader
 * that matches the method's return type.
 */
package com.dralero.dev.psamcard;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.psamcard.IPSAMCard$Stub.*;

/** Client side of {@code com.dralero.dev.psamcard.IPSAMCard}: marshals each call to the remote service. */
class IPSAMCard$Stub$Proxy extends RemoteProxy implements IPSAMCard {
    IPSAMCard$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.psamcard.IPSAMCard");
    }

    public BinderRet reset() throws RemoteException {
        // reset has no arguments, so it passes null as the writer.
        return call(TRANSACTION_reset, null, RET);
    }

    public BinderRet sendApdu(byte[] apdu) throws RemoteException {
        return call(TRANSACTION_sendApdu, p -> p.writeByteArray(apdu), RET);
    }

    public int setETU(byte etu) throws RemoteException {
        // setETU and setCLK each write one byte and read an int reply.
        return call(TRANSACTION_setETU, p -> p.writeByte(etu), INT);
    }

    public int setCLK(byte clk) throws RemoteException {
        return call(TRANSACTION_setCLK, p -> p.writeByte(clk), INT);
    }
}
