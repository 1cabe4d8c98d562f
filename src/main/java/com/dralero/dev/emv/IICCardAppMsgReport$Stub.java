/*
 * Base for the app's report callback object. Attaching itself under the descriptor lets
 * asInterface hand back this same object within the process, and a proxy around a foreign binder
 * otherwise.
 */
package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** App side of {@code com.dralero.dev.emv.IICCardAppMsgReport}. */
public abstract class IICCardAppMsgReport$Stub extends Binder implements IICCardAppMsgReport {
    private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardAppMsgReport";

    public IICCardAppMsgReport$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IICCardAppMsgReport asInterface(IBinder binder) {
        // A null binder maps to null, not to a proxy around nothing.
        if (binder == null) {
            return null;
        }
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        return iin instanceof IICCardAppMsgReport ? (IICCardAppMsgReport) iin : new IICCardAppMsgReport$Stub$Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }
}
