/*
 * Binds the network provider's descriptor. A remote Binder gets no proxy with calls, only an
 * object whose one method answers that Binder back.
 */
package com.renletro.network;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class NetworkServiceStub extends StubBase implements NetworkService {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.network.NetworkProvider";

    public NetworkServiceStub() {
        super(DESCRIPTOR);
    }

    public static NetworkService asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, NetworkService.class, remote -> () -> remote);
    }
}
