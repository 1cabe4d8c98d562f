/*
 * Server side of a Binder interface with two calls. onTransact decodes each incoming transaction
 * code, runs the matching abstract scan or cancel method that a subclass supplies, and writes the
 * outcome to the reply parcel. asInterface gives clients either the local object or a proxy around
 * a remote binder.
 */
package com.dralero.dev.barcode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public abstract class IBarCode$Stub extends Binder implements IBarCode
{
    private static final String DESCRIPTOR = "com.dralero.dev.barcode.IBarCode";
    static final int TRANSACTION_cancelScan = 2;
    static final int TRANSACTION_scanBarCode = 1;
    
    public IBarCode$Stub() {
        // Registering the descriptor lets queryLocalInterface in asInterface find this object when
        // caller and service share a process.
        this.attachInterface(this, "com.dralero.dev.barcode.IBarCode");
    }
    
    public static IBarCode asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder living in this process returns the stub itself, so calls skip parceling; a
        // remote one yields null here and gets wrapped in a proxy.
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.dralero.dev.barcode.IBarCode");
        if (queryLocalInterface != null && queryLocalInterface instanceof IBarCode) {
            return (IBarCode)queryLocalInterface;
        }
        return new IBarCode$Stub$Proxy(binder);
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
            // IBinder.INTERFACE_TRANSACTION, answered with the descriptor string.
            case 1598968902: {
                reply.writeString("com.dralero.dev.barcode.IBarCode");
                return true;
            }
            case 1: {
                data.enforceInterface("com.dralero.dev.barcode.IBarCode");
                final BinderRet scanBarCode = this.scanBarCode();
                reply.writeNoException();
                // The reply is the exception header, then 1 and the BinderRet, or 0 for null.
                if (scanBarCode != null) {
                    reply.writeInt(1);
                    scanBarCode.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            }
            case 2: {
                data.enforceInterface("com.dralero.dev.barcode.IBarCode");
                this.cancelScan();
                reply.writeNoException();
                return true;
            }
        }
    }
}
