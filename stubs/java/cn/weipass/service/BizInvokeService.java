package cn.weipass.service;

import android.os.RemoteException;

import com.renletro.bizinvoke.BizServiceStub;
import com.renletro.bizinvoke.IBizInvokeEventCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WangPOS business-invoke service: an app subscribes to its business events (and is told it is
 * subscribed); a business answering the app is {@link #respond}.
 */
public class BizInvokeService extends BizServiceStub {
    private final Map<String, IBizInvokeEventCallback> subscribers = new HashMap<>();

    @Override
    public void register(String packageName, IBizInvokeEventCallback callback) throws RemoteException {
        subscribers.put(packageName, callback);
        callback.onEvent(true, "subscribed " + packageName);
    }

    /** A business sends its response to {@code packageName}; false when that app is not subscribed. */
    public boolean respond(String packageName, String transId, String errInfo, byte[] data) throws RemoteException {
        IBizInvokeEventCallback callback = subscribers.get(packageName);
        if (callback == null)
            return false;
        callback.onEvent(transId, errInfo, data);
        return true;
    }

    void unregisterPackage(String packageName) {
        subscribers.remove(packageName);
    }
}
