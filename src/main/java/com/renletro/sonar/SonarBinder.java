/*
 * Server-side Binder stub for a sonar service. asInterface returns the local SonarService or a
 * SonarProxy. onTransact dispatches codes 1 to 6 to sendData, setCallback, setMode, start, stop
 * and reset, which a subclass implements. No case writes a return value, so each reply carries
 * only the no-exception header, or the descriptor string for an interface query.
 */
package com.renletro.sonar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SonarBinder extends Binder implements SonarService {

    public static SonarService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("cn.weipass.service.sonar.ISonarService");
        if (iin == null || !(iin instanceof SonarService)) {
            return new SonarProxy(obj);
        }
        return (SonarService) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                // The payload is a length-prefixed byte array read with createByteArray.
                sendData(data.createByteArray());
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                // The callback arrives as a strong binder and is wrapped by
                // SonarCallbackHelper.asInterface, so the service can call back into the client.
                setCallback(SonarCallbackHelper.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                // The mode is a plain int passed through as received.
                setMode(data.readInt());
                reply.writeNoException();
                return true;
            case 4:
                data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                // start, stop and reset take no arguments, so their parcels hold only the
                // interface descriptor.
                start();
                reply.writeNoException();
                return true;
            case 5:
                data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                stop();
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("cn.weipass.service.sonar.ISonarService");
                reset();
                reply.writeNoException();
                return true;
            case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                reply.writeString("cn.weipass.service.sonar.ISonarService");
                return true;
            default:
                // Unhandled codes go to Binder's default onTransact.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
