/*
 * Server-side Binder stub for an LED service. asInterface turns an IBinder into either the
 * same-process LedLightService or a LedLightProxy. onTransact unpacks incoming parcels and calls
 * setLed and isLedOn, which a subclass implements.
 */
package com.renletro.led;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LedLightBinder extends Binder implements LedLightService {

    public static LedLightService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // A local object is used only when it was registered under this descriptor and implements
        // LedLightService; otherwise every call goes through the proxy.
        IInterface iin = obj.queryLocalInterface("cn.weipass.service.leds.ILedlightService");
        if (iin == null || !(iin instanceof LedLightService)) {
            return new LedLightProxy(obj);
        }
        return (LedLightService) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("cn.weipass.service.leds.ILedlightService");
                // Argument reads must stay in the order the caller wrote them; the boolean arrives
                // as an int, so any nonzero value means true.
                setLed(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("cn.weipass.service.leds.ILedlightService");
                boolean _result = isLedOn(data.readInt(), data.readInt(), data.readInt());
                reply.writeNoException();
                // The boolean result goes back as 1 or 0 after the no-exception header.
                reply.writeInt(_result ? 1 : 0);
                return true;
            case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                reply.writeString("cn.weipass.service.leds.ILedlightService");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
