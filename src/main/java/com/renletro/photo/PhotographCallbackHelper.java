/*
 * Carries photo results across Binder. The service side decodes transaction FIRST_CALL_TRANSACTION
 * into onResult, and Proxy writes the same int and string to make that call remotely, so both
 * sides must keep this field order.
 */
package com.renletro.photo;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

/** Binder stub of {@link PhotographListener}. */
public abstract class PhotographCallbackHelper extends StubBase implements PhotographListener {
    static final String DESCRIPTOR = "cn.weipass.service.photo.IPhotographCallback";

    public PhotographCallbackHelper() {
        super(DESCRIPTOR);
    }

    public static PhotographListener asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, PhotographListener.class, Proxy::new);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other code is left to the base class, since the listener has only this one call.
        if (code != FIRST_CALL_TRANSACTION)
            return super.onTransact(code, data, reply, flags);
        // Checks that the caller wrote the same descriptor before any argument is read.
        data.enforceInterface(DESCRIPTOR);
        // Reads the int, then the string, in the order Proxy.onResult writes them.
        onResult(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
    }

    private static class Proxy extends RemoteProxy implements PhotographListener {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public void onResult(int retCode, String extra) throws RemoteException {
            call(FIRST_CALL_TRANSACTION, data -> {
                data.writeInt(retCode);
                data.writeString(extra);
            }, null);
        }
    }
}
