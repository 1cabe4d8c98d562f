/*
 * Server side of a Binder interface whose three calls each hand back a binder. onTransact checks
 * the caller's interface token, asks the subclass for the corresponding IBinder and writes it into
 * the reply. asInterface turns a raw binder into a local instance or a proxy. None of the calls
 * read arguments beyond the token, so each reply carries only the exception header and the binder
 * reference.
 */
package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IEmvServer$Stub extends Binder implements IEmvServer
{
    private static final String DESCRIPTOR = "com.dralero.dev.emv.IEmvServer";
    static final int TRANSACTION_getICCardFinancialAppCmd = 1;
    static final int TRANSACTION_getICCardFinancialKernelCmd = 2;
    static final int TRANSACTION_getICCardLoadToKernelRequstCmd = 3;
    
    public IEmvServer$Stub() {
        this.attachInterface(this, "com.dralero.dev.emv.IEmvServer");
    }
    
    /**
     * Null input gives null. A binder in the same process returns itself through
     * queryLocalInterface, and any other binder gets a proxy.
     */
    public static IEmvServer asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.dralero.dev.emv.IEmvServer");
        if (queryLocalInterface != null && queryLocalInterface instanceof IEmvServer) {
            return (IEmvServer)queryLocalInterface;
        }
        return new IEmvServer$Stub$Proxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        switch (code) {
            default:
                return super.onTransact(code, data, reply, flags);
            // IBinder.INTERFACE_TRANSACTION lets a client ask the binder which descriptor it
            // serves.
            case 1598968902: {
                reply.writeString("com.dralero.dev.emv.IEmvServer");
                return true;
            }
            case 1: {
                data.enforceInterface("com.dralero.dev.emv.IEmvServer");
                final IBinder iCCardFinancialAppCmd = this.getICCardFinancialAppCmd();
                reply.writeNoException();
                // A null binder from the subclass is written as a null reference, which the
                // reading side gets back from readStrongBinder as null.
                reply.writeStrongBinder(iCCardFinancialAppCmd);
                return true;
            }
            case 2: {
                data.enforceInterface("com.dralero.dev.emv.IEmvServer");
                final IBinder iCCardFinancialKernelCmd = this.getICCardFinancialKernelCmd();
                reply.writeNoException();
                reply.writeStrongBinder(iCCardFinancialKernelCmd);
                return true;
            }
            case 3: {
                data.enforceInterface("com.dralero.dev.emv.IEmvServer");
                final IBinder iCCardLoadToKernelRequstCmd = this.getICCardLoadToKernelRequstCmd();
                reply.writeNoException();
                reply.writeStrongBinder(iCCardLoadToKernelRequstCmd);
                return true;
            }
        }
    }
}
