package com.renletro.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * WangPOS data channel ({@code cn.weipass.service.IBizManager}, {@code service_biz}): receivers register under a
 * package name or a business id, and {@code invoke} delivers data to the receiver under an id.
 */
public interface BizManager extends IInterface {
    void invoke(String sid, byte[] data, BizCallback callback) throws RemoteException;

    void registerListener(String sid, BizCallback listener) throws RemoteException;

    boolean isBizExistedBySid(String sid) throws RemoteException;

    void register(String packageName, BizCallback callback) throws RemoteException;
}
