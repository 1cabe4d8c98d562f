package com.renletro.bizinvoke;

import android.os.IInterface;
import android.os.RemoteException;

/** WangPOS business-invoke service ({@code service_biz_invoke}): an app registers to receive its business events. */
public interface BizService extends IInterface {
    void register(String packageName, IBizInvokeEventCallback callback) throws RemoteException;
}
