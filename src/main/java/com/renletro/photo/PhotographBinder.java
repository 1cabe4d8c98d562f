/*
 * Server-side Binder stub for a photograph service. asInterface returns the local
 * PhotographService or a PhotographProxy around the binder. onTransact dispatches codes 1 to 3 to
 * setPreview, setCallback and setAutoFocus, which a subclass implements. None of these calls
 * returns a value, so each reply carries only the no-exception header.
 */
package com.renletro.photo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PhotographBinder extends Binder implements PhotographService {

    public static PhotographService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("cn.weipass.service.photo.IPhotograph");
        if (iin == null || !(iin instanceof PhotographService)) {
            return new PhotographProxy(obj);
        }
        return (PhotographService) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("cn.weipass.service.photo.IPhotograph");
                // The flag is sent as an int, and any nonzero value turns preview on.
                setPreview(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("cn.weipass.service.photo.IPhotograph");
                // The callback arrives as a strong binder and is converted through
                // PhotographCallbackHelper.asInterface, so the implementation receives a typed
                // callback instead of a raw IBinder.
                setCallback(PhotographCallbackHelper.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("cn.weipass.service.photo.IPhotograph");
                // Same int-to-boolean rule as setPreview: nonzero enables auto focus.
                setAutoFocus(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                reply.writeString("cn.weipass.service.photo.IPhotograph");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
