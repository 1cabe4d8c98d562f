/*
 * Dispatches incoming Binder calls to the two beep methods of IBeepService, which a subclass
 * implements, and turns a raw IBinder into that interface for callers. asInterface returns the
 * in-process object when the binder reports one under the descriptor, and otherwise wraps the
 * binder in BeepServiceProxy. onTransact checks the descriptor, reads any arguments, runs the
 * method, then writes a no-exception marker followed by the int result.
 */
package com.renletro.beep;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BeepServiceStub extends Binder implements IBeepService {

    public static IBeepService asInterface(IBinder obj){
        if(obj == null){
            return null;
        }
        IInterface iin = obj.queryLocalInterface("cn.weipass.service.beep.IBeepService");
        // A local match means caller and service share a process, so calls skip marshalling
        // entirely.
        if (iin != null && iin instanceof IBeepService){
            return (IBeepService)iin;
        }
        return new BeepServiceProxy(obj);
    }

    @Override
    public boolean onTransact(int i, Parcel data, Parcel reply, int i1) throws RemoteException {
        int result ;
        switch (i){
            case INTERFACE_TRANSACTION:{
                reply.writeString("cn.weipass.service.beep.IBeepService");
                return true;
            }
            case FIRST_CALL_TRANSACTION:{
                data.enforceInterface("cn.weipass.service.beep.IBeepService");
                result = beep();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case FIRST_CALL_TRANSACTION + 1:{
                data.enforceInterface("cn.weipass.service.beep.IBeepService");
                // The two ints are taken in the order they were written: the first goes to the
                // first parameter, the second to the second.
                int onMs = data.readInt();
                int offMs = data.readInt();
                result = beep(onMs,offMs);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
        }
        // Codes not matched above go to Binder's default handling.
        return super.onTransact(i, data, reply, i1);
    }


}
