/*
 * Gives every proxy one shared round trip: subclasses pass a transaction code, an optional Args
 * writer and an optional Reply reader to call, which owns both parcels for the length of the call.
 * The static INT, BINDER and RET readers cover the reply shapes the proxies use. binder and
 * writeParcelable prepare callback and object arguments.
 */
package com.dralero.dev.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Base of the AIDL proxies ({@code IFoo$Stub$Proxy}): a call writes the interface token and its
 * arguments, transacts with the remote binder, reads the remote exception and then the result.
 */
public abstract class RemoteProxy implements IInterface {
    public interface Args {
        void write(Parcel data);
    }

    public interface Reply<T> {
        T read(Parcel reply);
    }

    protected static final Reply<Integer> INT = Parcel::readInt;
    protected static final Reply<IBinder> BINDER = Parcel::readStrongBinder;
    /**
     * Reads a presence flag first: 0 yields null, and any other value is followed by a BinderRet
     * in CREATOR's layout, the same flag format writeParcelable writes.
     */
    protected static final Reply<BinderRet> RET = reply -> reply.readInt() != 0 ? BinderRet.CREATOR.createFromParcel(reply) : null;

    private final IBinder mRemote;
    private final String mDescriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        mRemote = remote;
        mDescriptor = descriptor;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return mDescriptor;
    }

    protected <T> T call(int code, Args args, Reply<T> result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token lets the receiving side check which interface the caller means before it
            // reads any arguments.
            data.writeInterfaceToken(mDescriptor);
            if (args != null) {
                args.write(data);
            }
            // Flags 0 makes this a blocking two-way call, so reply is filled when transact
            // returns.
            mRemote.transact(code, data, reply, 0);
            // Must come before the result read, because it consumes the exception header the
            // service writes first and rethrows a reported exception here.
            reply.readException();
            return result == null ? null : result.read(reply);
        } finally {
            // Runs even when transact or readException throws, so both pooled parcels are returned
            // on every path.
            reply.recycle();
            data.recycle();
        }
    }

    protected static IBinder binder(IInterface callback) {
        return callback == null ? null : callback.asBinder();
    }

    protected static void writeParcelable(Parcel data, Parcelable value) {
        if (value == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        }
    }
}
