package com.renletro.bizprovider;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/** Events of the WangPOS business-provider service: the list of provided services (and its size), or an error. */
public interface IBizProviderEventCallback extends IInterface {
    void onEvent(List services, int count) throws RemoteException;

    void onEvent(String error) throws RemoteException;
}
