package com.renletro.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.function.Function;

/**
 * Client side of an AIDL interface, shared by the proxies of the POS services: writes a call into a Parcel
 * under the interface token, transacts it on the remote Binder and reads the answer.
 */
public class RemoteProxy implements IInterface {

    public interface In {
        void write(Parcel data);
    }

    public interface Out<T> {
        T read(Parcel reply);
    }

    protected static final int FIRST_CALL_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;

    private final IBinder remote;
    private final String descriptor;

    public RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Two-way call: the stub writes its exception status, then the result that {@code out} reads. */
    protected <T> T call(int code, In in, Out<T> out) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            if (in != null)
                in.write(data);
            remote.transact(code, data, reply, 0);
            reply.readException();
            return out == null ? null : out.read(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** One-way call, for the stubs that write no reply. */
    protected void send(int code, In in) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            in.write(data);
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    /** The object itself when the Binder lives in this process under {@code descriptor}, else a proxy to it. */
    public static <T extends IInterface> T asInterface(IBinder binder, String descriptor, Class<T> type,
                                                       Function<IBinder, T> proxy) {
        if (binder == null)
            return null;
        IInterface local = binder.queryLocalInterface(descriptor);
        return type.isInstance(local) ? type.cast(local) : proxy.apply(binder);
    }

    public static IBinder binderOf(IInterface object) {
        return object != null ? object.asBinder() : null;
    }

    /** A Parcelable argument or result as AIDL writes it: a presence flag, then the object. */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
}
