/*
 * Client side of the ID card reader's listener: onFindIDCard sends the card info through
 * writeParcelable, onError sends an int code, and onTimeout sends only its transaction code. None
 * of them reads a result.
 */
package com.dralero.dev.idcard;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.idcard.IOnIDCardReadListener$Stub.*;

/** Client side of {@code com.dralero.dev.idcard.IOnIDCardReadListener}: marshals each call to the remote service. */
class IOnIDCardReadListener$Stub$Proxy extends RemoteProxy implements IOnIDCardReadListener {
    IOnIDCardReadListener$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.idcard.IOnIDCardReadListener");
    }

    public void onFindIDCard(IDCardInfo info) throws RemoteException {
        call(TRANSACTION_onFindIDCard, p -> writeParcelable(p, info), null);
    }

    public void onTimeout() throws RemoteException {
        call(TRANSACTION_onTimeout, null, null);
    }

    public void onError(int code) throws RemoteException {
        call(TRANSACTION_onError, p -> p.writeInt(code), null);
    }
}
