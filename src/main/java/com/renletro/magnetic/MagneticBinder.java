/*
 * Server-side Binder stub for a magnetic-card service. asInterface returns the same-process
 * implementation or wraps the binder in MagneticProxy. onTransact maps codes 1 to 4 onto config,
 * init, readData and readBlock, which a subclass implements. Each case calls enforceInterface
 * before reading any argument, so a parcel written for another interface is rejected before it is
 * parsed.
 */
package com.renletro.magnetic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MagneticBinder extends Binder implements MagneticService {

    public static MagneticService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // The cast below is reached only when the local interface is a MagneticService; any other
        // result falls back to the proxy.
        IInterface iin = obj.queryLocalInterface("cn.weipass.service.magnetic.IMagneticService");
        if (iin == null || !(iin instanceof MagneticService)) {
            return new MagneticProxy(obj);
        }
        return (MagneticService) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("cn.weipass.service.magnetic.IMagneticService");
                config(data.readString());
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("cn.weipass.service.magnetic.IMagneticService");
                init(data.readString());
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("cn.weipass.service.magnetic.IMagneticService");
                byte[] _result2 = readData();
                reply.writeNoException();
                // The byte array follows the no-exception header, so the client reads the status
                // first and then the data.
                reply.writeByteArray(_result2);
                return true;
            case 4:
                data.enforceInterface("cn.weipass.service.magnetic.IMagneticService");
                // readBlock gets a single byte as its argument, so the caller must write exactly
                // one byte after the descriptor.
                byte[] _result = readBlock(data.readByte());
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                reply.writeString("cn.weipass.service.magnetic.IMagneticService");
                return true;
            default:
                // Codes not handled here, including unknown ones, go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
