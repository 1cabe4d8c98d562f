package com.renletro.magnetic;

import android.os.IInterface;
import android.os.RemoteException;

/** Magnetic-stripe reader of the WangPOS terminal ({@code cn.weipass.service.magnetic.IMagneticService}). */
public interface MagneticService extends IInterface {
    void config(String config) throws RemoteException;

    void init(String mode) throws RemoteException;

    /** The tracks of the last card swiped, or null when none was swiped. */
    byte[] readData() throws RemoteException;

    /** One track (1 to 3) of the last card swiped, or null. */
    byte[] readBlock(byte track) throws RemoteException;
}
