/*
 * Base for the security service's binder stub under its descriptor; asInterface wraps a remote
 * binder in a lambda whose single abstract method returns that binder.
 */
package com.renletro.security;

import android.os.IBinder;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class SecurityServiceStub extends StubBase implements SecurityService {
    static final String DESCRIPTOR = "com.start.smartpos.aidl.security.SecurityProvider";

    public SecurityServiceStub() {
        super(DESCRIPTOR);
    }

    public static SecurityService asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, SecurityService.class, remote -> () -> remote);
    }
}
