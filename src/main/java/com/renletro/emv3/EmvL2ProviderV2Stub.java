/*
 * Binder stub for EmvProvider under the EMV L2 provider descriptor: subclasses implement it, and
 * asInterface wraps a received IBinder through RemoteProxy into an EmvProvider that returns the
 * remote binder.
 */
package com.renletro.emv3;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class EmvL2ProviderV2Stub extends StubBase implements EmvProvider {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.emv3.EmvL2ProviderV2";

    public EmvL2ProviderV2Stub() {
        super(DESCRIPTOR);
    }

    public static EmvProvider asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, EmvProvider.class, remote -> () -> remote);
    }
}
