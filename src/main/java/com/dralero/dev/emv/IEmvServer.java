package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** EMV service of the terminal: hands out the binders of its three command sets. AIDL {@code com.dralero.dev.emv.IEmvServer}. */
public interface IEmvServer extends IInterface {
    IBinder getICCardFinancialAppCmd() throws RemoteException;

    IBinder getICCardFinancialKernelCmd() throws RemoteException;

    IBinder getICCardLoadToKernelRequstCmd() throws RemoteException;
}
