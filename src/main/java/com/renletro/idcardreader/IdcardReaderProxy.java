/*
 * Client proxy for the ID-card reader service. Each method sends one two-way transaction, numbered
 * by IdcardReaderStub's constants, through RemoteProxy.call and decodes the reply. Int results are
 * read straight from the reply. Bundle results go through bundle, which expects AIDL's presence
 * flag before the Bundle.
 */
package com.renletro.idcardreader;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class IdcardReaderProxy extends RemoteProxy implements IdcardReaderProvider {

    IdcardReaderProxy(IBinder remote) {
        super(remote, "com.start.smartpos.aidl.device.idcardreader.IdcardReaderProvider");
    }

    @Override
    public int getStatus() throws RemoteException {
        return call(IdcardReaderStub.TRANSACTION_getStatus, null, Parcel::readInt);
    }

    @Override
    public int getVersionCode() throws RemoteException {
        return call(IdcardReaderStub.TRANSACTION_getVersionCode, null, Parcel::readInt);
    }

    @Override
    public Bundle getReaderInfo() throws RemoteException {
        return call(IdcardReaderStub.TRANSACTION_getReaderInfo, null, IdcardReaderProxy::bundle);
    }

    @Override
    public Bundle readBasicInfo() throws RemoteException {
        return call(IdcardReaderStub.TRANSACTION_readBasicInfo, null, IdcardReaderProxy::bundle);
    }

    @Override
    public Bundle readPhoto() throws RemoteException {
        return call(IdcardReaderStub.TRANSACTION_readPhoto, null, IdcardReaderProxy::bundle);
    }

    @Override
    public Bundle readIdCard(String keys) throws RemoteException {
        // The only call with an argument: keys is written as a string after the interface token.
        return call(IdcardReaderStub.TRANSACTION_readIdCard, data -> data.writeString(keys), IdcardReaderProxy::bundle);
    }

    /**
     * Answers null when the stub wrote a 0 flag, so callers of the Bundle methods must allow for
     * null.
     */
    private static Bundle bundle(Parcel reply) {
        return readParcelable(reply, Bundle.CREATOR);
    }
}
