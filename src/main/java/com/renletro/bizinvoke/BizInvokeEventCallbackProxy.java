/*
 * Sends business-invoke events to a remote callback through RemoteProxy's call helper, with no
 * reply value read.
 */
package com.renletro.bizinvoke;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class BizInvokeEventCallbackProxy extends RemoteProxy implements IBizInvokeEventCallback {

    BizInvokeEventCallbackProxy(IBinder remote) {
        super(remote, "cn.weipass.service.bizInvoke.IEventCallback");
    }

    @Override
    public void onEvent(String transId, String errInfo, byte[] payload) throws RemoteException {
        // The two onEvent overloads differ only by transaction code. The first carries transaction
        // id, error text and payload; the next carries a flag and a message.
        call(FIRST_CALL_TRANSACTION, data -> {
            data.writeString(transId);
            data.writeString(errInfo);
            data.writeByteArray(payload);
        }, null);
    }

    @Override
    public void onEvent(boolean ok, String message) throws RemoteException {
        call(FIRST_CALL_TRANSACTION + 1, data -> {
            // The boolean travels as an int: 1 for true, 0 for false.
            data.writeInt(ok ? 1 : 0);
            data.writeString(message);
        }, null);
    }
}
