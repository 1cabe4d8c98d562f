/*
 * Client side of a binder service that returns a device auth code. asInterface uses the binder's
 * same-process implementation when it has one. Otherwise it wraps the binder in an anonymous proxy
 * that makes the one call as a transaction.
 */
package com.renletro.authcode;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The auth-code service of the companion app com.esaleb.sunrise.startserviceapp_1: it hands out the device's auth code. */
public interface AuthCodeService extends IInterface {
    String DESCRIPTOR = "com.esaleb.sunrise.startserviceapp_1.IAuthCodeService";

    String getAuthCode() throws RemoteException;

    static AuthCodeService asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy.
        if (binder == null)
            return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof AuthCodeService)
            return (AuthCodeService) local;
        return new AuthCodeService() {
            @Override
            public String getAuthCode() throws RemoteException {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The call uses the first transaction code with no flags; readException
                    // rethrows any exception the remote side wrote before the string is read.
                    binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
