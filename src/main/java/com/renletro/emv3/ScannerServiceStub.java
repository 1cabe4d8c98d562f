/*
 * Binder stub for ScannerService under its descriptor: subclasses implement the service, and
 * asInterface wraps a received IBinder through RemoteProxy with a factory making a ScannerService
 * that returns the remote binder.
 */
package com.renletro.emv3;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class ScannerServiceStub extends StubBase implements ScannerService {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.emv3.ScannerService";

    public ScannerServiceStub() {
        super(DESCRIPTOR);
    }

    public static ScannerService asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, ScannerService.class, remote -> () -> remote);
    }
}
