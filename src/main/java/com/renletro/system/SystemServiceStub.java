/*
 * Binder base for the system provider service, registered under its descriptor string; asInterface
 * turns a client's IBinder into a SystemService through RemoteProxy.
 */
package com.renletro.system;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class SystemServiceStub extends StubBase implements SystemService {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.system.SystemProvider";

    public SystemServiceStub() {
        super(DESCRIPTOR);
    }

    public static SystemService asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, SystemService.class, remote -> () -> remote);
    }
}
