/*
 * Binder interface to a remote acoustic data link: outgoing data, a callback, a mode and link
 * control, each call able to throw RemoteException.
 */
package com.renletro.sonar;

import android.os.IInterface;
import android.os.RemoteException;

/** Acoustic ("sonar") data link of the WangPOS terminal ({@code cn.weipass.service.sonar.ISonarService}). */
public interface SonarService extends IInterface {
    void sendData(byte[] data) throws RemoteException;

    void setCallback(SonarListener callback) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;

    void reset() throws RemoteException;
}
