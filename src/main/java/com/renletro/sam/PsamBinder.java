/*
 * Server-side Binder stub for a PSAM service. asInterface returns the local PsamService or a
 * PsamProxy. onTransact dispatches codes 1 to 5 to setApp, selectFile, transmit, setMode and
 * setSlot, which a subclass implements. Only transmit sends data back.
 */
package com.renletro.sam;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PsamBinder extends Binder implements PsamService {

    public static PsamService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("cn.weipass.service.sam.IPsamService");
        if (iin == null || !(iin instanceof PsamService)) {
            return new PsamProxy(obj);
        }
        return (PsamService) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("cn.weipass.service.sam.IPsamService");
                setApp(data.readString());
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("cn.weipass.service.sam.IPsamService");
                selectFile(data.readString());
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("cn.weipass.service.sam.IPsamService");
                // createByteArray reads a length-prefixed array, which may come through as null
                // when the caller wrote a null array.
                PsamResponse _result = transmit(data.createByteArray());
                reply.writeNoException();
                // A presence flag goes before the response: 1 followed by the parcelled
                // PsamResponse, or 0 alone when the result is null. The proxy must read this flag
                // before it reads the object.
                if (_result != null) {
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object
                    // as a return value.
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case 4:
                data.enforceInterface("cn.weipass.service.sam.IPsamService");
                setMode(data.readString());
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("cn.weipass.service.sam.IPsamService");
                // The slot is read as a single byte, so the caller must write one byte here.
                setSlot(data.readByte());
                reply.writeNoException();
                return true;
            case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                reply.writeString("cn.weipass.service.sam.IPsamService");
                return true;
            default:
                // Other codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
