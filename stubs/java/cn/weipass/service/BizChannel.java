package cn.weipass.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.ipc.BizCallback;
import com.renletro.ipc.BizManagerStub;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WangPOS data channel ({@code service_biz}): receivers register under their package name or a
 * business id; data sent to an id is delivered to its receiver, and the sender is told whether it was.
 */
public class BizChannel extends BizManagerStub {
    private final Map<String, BizCallback> receivers = new HashMap<>();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void invoke(String sid, byte[] data, BizCallback callback) throws RemoteException {
        BizCallback receiver = receivers.get(sid);
        if (receiver != null)
            receiver.onData(data);
        if (callback != null)
            callback.onMessage(receiver != null ? "delivered to " + sid : "no receiver " + sid);
    }

    @Override
    public void registerListener(String sid, BizCallback listener) {
        receivers.put(sid, listener);
    }

    @Override
    public boolean isBizExistedBySid(String sid) {
        return receivers.containsKey(sid);
    }

    @Override
    public void register(String packageName, BizCallback callback) {
        receivers.put(packageName, callback);
    }

    void unregisterPackage(String packageName) {
        receivers.remove(packageName);
    }
}
