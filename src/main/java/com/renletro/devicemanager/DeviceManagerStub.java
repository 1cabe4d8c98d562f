/*
 * Binder stub for CashService under the device-manager provider descriptor: subclasses implement
 * the service, and asInterface wraps a received IBinder through RemoteProxy with a factory making
 * a CashService that returns the remote binder.
 */
package com.renletro.devicemanager;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class DeviceManagerStub extends StubBase implements CashService {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.devicemanager.DeviceManagerProvider";

    public DeviceManagerStub() {
        super(DESCRIPTOR);
    }

    public static CashService asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, CashService.class, remote -> () -> remote);
    }
}
