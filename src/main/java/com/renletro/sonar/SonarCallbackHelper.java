/*
 * Both ends of SonarListener over binder. A subclass receives transaction FIRST_CALL_TRANSACTION
 * in onTransact and gets the byte array through onReceive; asInterface wraps a remote binder in
 * the nested Proxy, which sends onReceive calls as that same transaction.
 */
package com.renletro.sonar;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;
import com.renletro.ipc.StubBase;

/** Binder stub of {@link SonarListener}. */
public abstract class SonarCallbackHelper extends StubBase implements SonarListener {
    static final String DESCRIPTOR = "cn.weipass.service.sonar.ISonarCallback";

    public SonarCallbackHelper() {
        super(DESCRIPTOR);
    }

    public static SonarListener asInterface(IBinder binder) {
        return RemoteProxy.asInterface(binder, DESCRIPTOR, SonarListener.class, Proxy::new);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other code goes to the base class.
        if (code != FIRST_CALL_TRANSACTION)
            return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        // createByteArray reads what writeByteArray wrote in the Proxy below.
        onReceive(data.createByteArray());
        // An empty reply with no exception lets the calling proxy return normally.
        reply.writeNoException();
        return true;
    }

    private static class Proxy extends RemoteProxy implements SonarListener {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public void onReceive(byte[] payload) throws RemoteException {
            call(FIRST_CALL_TRANSACTION, data -> data.writeByteArray(payload), null);
        }
    }
}
