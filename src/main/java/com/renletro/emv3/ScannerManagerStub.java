/*
 * Binder stub for ScannerManager under its descriptor: subclasses implement the manager, and
 * asInterface wraps a received IBinder through RemoteProxy with a factory making a ScannerManager
 * that returns the remote binder.
 */
package com.renletro.emv3;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class ScannerManagerStub extends StubBase implements ScannerManager {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.emv3.ScannerManager";

    public ScannerManagerStub() {
        super(DESCRIPTOR);
    }

    public static ScannerManager asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, ScannerManager.class, remote -> () -> remote);
    }
}
