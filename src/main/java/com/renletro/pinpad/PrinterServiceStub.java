/*
 * Binder stub base serving a PrinterService under the descriptor string below; asInterface wraps a
 * binder into that interface.
 */
package com.renletro.pinpad;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class PrinterServiceStub extends StubBase implements PrinterService {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.device.pinpad.PinPadProvider";

    public PrinterServiceStub() {
        super(DESCRIPTOR);
    }

    public static PrinterService asInterface(IBinder binder) {
        // The factory's lambda has a single method, which returns the remote binder.
        return RemoteProxy.asInterface(binder, DESCRIPTOR, PrinterService.class, remote -> () -> remote);
    }
}
