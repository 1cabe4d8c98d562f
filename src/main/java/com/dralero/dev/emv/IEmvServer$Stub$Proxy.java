/*
 * Fetches the raw binders of the EMV service's three command sets over its binder. Each call sends
 * only the interface token and reads one strong binder back, which is null if the service wrote
 * none.
 */
package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;
import com.dralero.dev.base.RemoteProxy;

import static com.dralero.dev.emv.IEmvServer$Stub.*;

/** Client side of {@code com.dralero.dev.emv.IEmvServer}: marshals each call to the remote service. */
class IEmvServer$Stub$Proxy extends RemoteProxy implements IEmvServer {
    IEmvServer$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.emv.IEmvServer");
    }

    public IBinder getICCardFinancialAppCmd() throws RemoteException {
        return call(TRANSACTION_getICCardFinancialAppCmd, null, BINDER);
    }

    public IBinder getICCardFinancialKernelCmd() throws RemoteException {
        return call(TRANSACTION_getICCardFinancialKernelCmd, null, BINDER);
    }

    public IBinder getICCardLoadToKernelRequstCmd() throws RemoteException {
        return call(TRANSACTION_getICCardLoadToKernelRequstCmd, null, BINDER);
    }
}
