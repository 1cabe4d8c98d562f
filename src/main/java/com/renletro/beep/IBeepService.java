package com.renletro.beep;

import android.os.IInterface;
import android.os.RemoteException;

/** Buzzer of the WangPOS terminal ({@code cn.weipass.service.beep.IBeepService}). Calls answer 0 or an error. */
public interface IBeepService extends IInterface {
    int beep() throws RemoteException;

    /**
     * Sound time and pause time are in milliseconds; the result is 0 or an error.
     */
    int beep(int onMs, int offMs) throws RemoteException;
}
