/*
 * Server-side base of a binder interface: a subclass supplies the methods, the constructor
 * registers it under the descriptor, and asInterface turns any binder into a usable
 * IICCardKernelMsgReport.
 */
package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** App side of {@code com.dralero.dev.emv.IICCardKernelMsgReport}. */
public abstract class IICCardKernelMsgReport$Stub extends Binder implements IICCardKernelMsgReport {
    private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardKernelMsgReport";

    public IICCardKernelMsgReport$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IICCardKernelMsgReport asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // In the same process the local object comes back directly; otherwise the binder is
        // wrapped in the proxy class.
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        return iin instanceof IICCardKernelMsgReport ? (IICCardKernelMsgReport) iin : new IICCardKernelMsgReport$Stub$Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }
}
