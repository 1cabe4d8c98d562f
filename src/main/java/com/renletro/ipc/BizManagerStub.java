/*
 * Receiving side of the business manager binder: each transaction code is unpacked into one of
 * four subclass calls. Any callback binder in the parcel is converted through
 * BizCallbackStub.asInterface.
 */
package com.renletro.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

 public abstract class BizManagerStub extends Binder implements BizManager {


    /**
     * Cast an IBinder object into an BizManager interface, generating a
     * proxy if needed.
     */
    public static BizManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterface = iBinder.queryLocalInterface("cn.weipass.service.IBizManager");
        if (iInterface != null && iInterface instanceof BizManager) {
            return (BizManager) iInterface;
        }
        return new BizManagerProxy(iBinder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        // Arguments are read in the order the sender wrote them, so changing the order on either
        // side breaks the exchange.
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("cn.weipass.service.IBizManager");
                return true;
            case 3:
                data.enforceInterface("cn.weipass.service.IBizManager");
                // Only this code sends a reply: a no-exception header, then the boolean as an int,
                // 1 for true and 0 for false.
                boolean existed = this.isBizExistedBySid(data.readString());
                reply.writeNoException();
                reply.writeInt(existed ? 1 : 0);
                return true;
            case 1: {
                data.enforceInterface("cn.weipass.service.IBizManager");
                // A null callback binder arrives as a null callback; codes 1, 2 and 4 write
                // nothing to reply.
                this.invoke(data.readString(), data.createByteArray(), BizCallbackStub.asInterface(data.readStrongBinder()));
                return true;
            }
            case 2: {
                data.enforceInterface("cn.weipass.service.IBizManager");
                this.registerListener(data.readString(), BizCallbackStub.asInterface(data.readStrongBinder()));
                return true;
            }
            case 4: {
                data.enforceInterface("cn.weipass.service.IBizManager");
                this.register(data.readString(), BizCallbackStub.asInterface(data.readStrongBinder()));
                return true;
            }
        }
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
