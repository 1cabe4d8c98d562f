package com.renletro.sam;

import android.os.IInterface;
import android.os.RemoteException;

/** PSAM slots of the WangPOS terminal ({@code cn.weipass.service.sam.IPsamService}). */
public interface PsamService extends IInterface {
    /** Selects the application {@code aid} (hex) on the card of the current slot. */
    void setApp(String aid) throws RemoteException;

    /** Selects the file {@code fid} (hex) on the card of the current slot. */
    void selectFile(String fid) throws RemoteException;

    PsamResponse transmit(byte[] apdu) throws RemoteException;

    void setMode(String mode) throws RemoteException;

    void setSlot(byte slot) throws RemoteException;
}
