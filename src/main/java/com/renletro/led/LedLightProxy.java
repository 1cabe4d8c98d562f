/*
 * Client proxy for the LED service. Both methods are two-way calls, so setLed returns only after
 * the remote side has handled it.
 */
package com.renletro.led;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.ipc.RemoteProxy;

class LedLightProxy extends RemoteProxy implements LedLightService {

    LedLightProxy(IBinder remote) {
        super(remote, "cn.weipass.service.leds.ILedlightService");
    }

    @Override
    public void setLed(int led, boolean on) throws RemoteException {
        call(1, data -> {
            data.writeInt(led);
            // The boolean goes as an int, 1 for on and 0 for off, and isLedOn reads its reply the
            // same way.
            data.writeInt(on ? 1 : 0);
        }, null);
    }

    @Override
    public boolean isLedOn(int led, int reserved1, int reserved2) throws RemoteException {
        return call(2, data -> {
            data.writeInt(led);
            data.writeInt(reserved1);
            data.writeInt(reserved2);
        }, reply -> reply.readInt() != 0);
    }
}
