/*
 * Client proxy for the magnetic-stripe reader. config and init are two-way calls that send a
 * string, and the two read calls return the byte array the remote side writes back.
 */
package com.renletro.magnetic;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class MagneticProxy extends RemoteProxy implements MagneticService {

    MagneticProxy(IBinder remote) {
        super(remote, "cn.weipass.service.magnetic.IMagneticService");
    }

    @Override
    public void config(String config) throws RemoteException {
        call(1, data -> data.writeString(config), null);
    }

    @Override
    public void init(String mode) throws RemoteException {
        call(2, data -> data.writeString(mode), null);
    }

    @Override
    public byte[] readData() throws RemoteException {
        return call(3, null, Parcel::createByteArray);
    }

    @Override
    public byte[] readBlock(byte track) throws RemoteException {
        // The track number goes as a single byte; createByteArray yields null when the remote side
        // wrote a null array.
        return call(4, data -> data.writeByte(track), Parcel::createByteArray);
    }
}
