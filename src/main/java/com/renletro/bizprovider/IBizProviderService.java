package com.renletro.bizprovider;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * WangPOS business-provider service ({@code cn.weipass.service.bizProvider.IBizProviderService}): apps publish
 * business services and subscribe to the list of what is provided.
 */
public interface IBizProviderService extends IInterface {
    void register(String packageName, IBizProviderEventCallback callback) throws RemoteException;

    /** Asks for one page of the provided services, sent to {@code packageName}'s callback. */
    void call(String packageName, int page) throws RemoteException;

    /** Publishes a business service of {@code packageName}. */
    void invoke(int version, String service, HashMap attributes, String packageName, String description)
            throws RemoteException;

    void unregister(String packageName) throws RemoteException;
}
