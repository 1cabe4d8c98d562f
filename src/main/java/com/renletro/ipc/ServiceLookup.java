/*
 * Finds the terminal's services by name over Binder; WeiposServiceProxy is its client side.
 */
package com.renletro.ipc;

import android.app.Notification;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/** The WangPOS "WUI" service ({@code cn.weipass.service.IWeiposService}): finds the terminal's services by name. */
public interface ServiceLookup extends IInterface {
    /**
     * Answers the named service's raw Binder, which an asInterface such as LatticePrinterStub's
     * turns into a typed interface.
     */
    IBinder getService(String name) throws RemoteException;

    String getVersion() throws RemoteException;

    void setForegroundAndNotification(int id, Notification notification) throws RemoteException;

    void unregisterByPackage(String packageName) throws RemoteException;

    List<String> listServiceNames() throws RemoteException;
}
