package com.dralero.dev.emv;

import android.os.IBinder;

import com.dralero.dev.base.RemoteProxy;

/** Service side handle of the app's {@code com.dralero.dev.emv.IICCardKernelMsgReport} binder. */
class IICCardKernelMsgReport$Stub$Proxy extends RemoteProxy implements IICCardKernelMsgReport {
    IICCardKernelMsgReport$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.emv.IICCardKernelMsgReport");
    }
}
