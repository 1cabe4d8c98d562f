package com.renletro.bizinvoke;

import android.os.IInterface;
import android.os.RemoteException;

/** Events of the WangPOS business-invoke service to a registered app: a business response, or a subscription result. */
public interface IBizInvokeEventCallback extends IInterface {
    void onEvent(String transId, String errInfo, byte[] data) throws RemoteException;

    void onEvent(boolean ok, String message) throws RemoteException;
}
