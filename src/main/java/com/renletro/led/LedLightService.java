package com.renletro.led;

import android.os.IInterface;
import android.os.RemoteException;

/** Indicator LEDs of the WangPOS terminal ({@code cn.weipass.service.leds.ILedlightService}). */
public interface LedLightService extends IInterface {
    void setLed(int led, boolean on) throws RemoteException;

    /** Whether {@code led} is lit; the two other arguments are reserved and ignored. */
    boolean isLedOn(int led, int reserved1, int reserved2) throws RemoteException;
}
