package com.renletro.photo;

import android.os.IInterface;
import android.os.RemoteException;

/** Camera of the WangPOS terminal ({@code cn.weipass.service.photo.IPhotograph}); photos go to the callback set. */
public interface PhotographService extends IInterface {
    void setPreview(boolean on) throws RemoteException;

    void setCallback(PhotographListener callback) throws RemoteException;

    void setAutoFocus(boolean on) throws RemoteException;
}
