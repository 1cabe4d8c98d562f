/*
 * Client side of the PSAM binder service: each method writes its one argument under the service
 * descriptor and sends transaction codes 1 to 5 in turn. Only transmit reads a reply.
 */
package com.renletro.sam;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class PsamProxy extends RemoteProxy implements PsamService {

    PsamProxy(IBinder remote) {
        super(remote, "cn.weipass.service.sam.IPsamService");
    }

    @Override
    public void setApp(String aid) throws RemoteException {
        call(1, data -> data.writeString(aid), null);
    }

    @Override
    public void selectFile(String fid) throws RemoteException {
        call(2, data -> data.writeString(fid), null);
    }

    @Override
    public PsamResponse transmit(byte[] apdu) throws RemoteException {
        // The reply is rebuilt as a PsamResponse through its CREATOR.
        return call(3, data -> data.writeByteArray(apdu), reply -> readParcelable(reply, PsamResponse.CREATOR));
    }

    @Override
    public void setMode(String mode) throws RemoteException {
        call(4, data -> data.writeString(mode), null);
    }

    @Override
    public void setSlot(byte slot) throws RemoteException {
        call(5, data -> data.writeByte(slot), null);
    }
}
