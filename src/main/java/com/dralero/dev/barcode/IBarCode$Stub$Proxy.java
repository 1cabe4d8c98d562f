/*
 * Forwards both scanner calls, argument-free, over the service binder via RemoteProxy.call, using
 * transaction codes imported statically from the Stub class.
 */
package com.dralero.dev.barcode;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.barcode.IBarCode$Stub.*;

/** Client side of {@code com.dralero.dev.barcode.IBarCode}: marshals each call to the remote service. */
class IBarCode$Stub$Proxy extends RemoteProxy implements IBarCode {
    IBarCode$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.barcode.IBarCode");
    }

    public BinderRet scanBarCode() throws RemoteException {
        return call(TRANSACTION_scanBarCode, null, RET);
    }

    public void cancelScan() throws RemoteException {
        // Passing no reply reader makes call return null after the exception check, and this void
        // method drops that null.
        call(TRANSACTION_cancelScan, null, null);
    }
}
