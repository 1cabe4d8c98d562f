package com.dralero.dev.emv;

import android.os.IBinder;

import com.dralero.dev.base.RemoteProxy;

/** Service side handle of the app's {@code com.dralero.dev.emv.IICCardAppMsgReport} binder. */
class IICCardAppMsgReport$Stub$Proxy extends RemoteProxy implements IICCardAppMsgReport {
    IICCardAppMsgReport$Stub$Proxy(IBinder remote) {
        super(remote, "com.dralero.dev.emv.IICCardAppMsgReport");
    }
}
