/*
 * Binder glue for business-invoke registration. The stub side decodes a register transaction into
 * the abstract register method. asInterface wraps a remote binder in the private Proxy, which
 * encodes the same call. Both sides keep one field order: the package name string, then the
 * callback's binder.
 */
package com.renletro.bizinvoke;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

public abstract class BizServiceStub extends StubBase implements BizService {
    static final String DESCRIPTOR = "cn.weipass.service.bizInvoke.IBizInvokeService";

    public BizServiceStub() {
        super(DESCRIPTOR);
    }

    public static BizService asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, BizService.class, Proxy::new);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any code other than the first transaction goes to the base class handling.
        if (code != FIRST_CALL_TRANSACTION)
            return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        // The incoming binder is turned back into a callback interface before register runs, so
        // implementations receive a typed callback.
        register(data.readString(), BizInvokeEventCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
    }

    private static class Proxy extends RemoteProxy implements BizService {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public void register(String packageName, IBizInvokeEventCallback callback) throws RemoteException {
            call(FIRST_CALL_TRANSACTION, data -> {
                data.writeString(packageName);
                // The callback crosses as a strong binder, which the stub side decodes with
                // BizInvokeEventCallbackStub.asInterface.
                data.writeStrongBinder(binderOf(callback));
            }, null);
        }
    }
}
