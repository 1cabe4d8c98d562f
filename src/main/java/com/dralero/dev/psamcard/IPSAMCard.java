package com.dralero.dev.psamcard;

import android.os.IInterface;
import android.os.RemoteException;
import com.dralero.dev.base.BinderRet;

/** PSAM card slot service of the terminal. AIDL {@code com.dralero.dev.psamcard.IPSAMCard}. */
public interface IPSAMCard extends IInterface {
    BinderRet reset() throws RemoteException;

    BinderRet sendApdu(byte[] apdu) throws RemoteException;

    int setETU(byte etu) throws RemoteException;

    int setCLK(byte clk) throws RemoteException;
}
