package com.renletro.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/** Receiver on the WangPOS data channel ({@code cn.weipass.service.IBizCallback}): data delivered to it, or a status message. */
public interface BizCallback extends IInterface {
    void onData(byte[] data) throws RemoteException;

    void onMessage(String message) throws RemoteException;
}
