package com.start.smartpos;

import android.os.IBinder;

import com.renletro.cardreader.CoreCallbackStub;

import device.IsoCard;

/** Stand-in for the Start terminal's IC-card slot: the inserted card answers APDUs once powered on. */
public class PosIcCard extends CoreCallbackStub {
    private IsoCard card;
    private boolean powered;

    public void insert(IsoCard card) {
        this.card = card;
        powered = false;
    }

    @Override
    public boolean powerOn() {
        if (card == null)
            return false;
        card.reset();
        return powered = true;
    }

    @Override
    public void powerOff() {
        powered = false;
    }

    @Override
    public byte[] transmit(byte[] apdu) {
        return card != null && powered ? card.process(apdu) : null;
    }
}
