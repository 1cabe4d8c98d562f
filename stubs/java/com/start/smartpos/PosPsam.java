package com.start.smartpos;

import android.os.IBinder;

import com.renletro.psam.PsamStub;

import device.IsoCard;

/** Stand-in for the Start terminal's two PSAM slots: the cards put in answer the APDUs once powered on. */
public class PosPsam extends PsamStub {
    private final IsoCard[] cards = new IsoCard[2];
    private final boolean[] powered = new boolean[2];

    @Override
    public IBinder asBinder() {
        return this;
    }

    public void insert(int slot, IsoCard card) {
        cards[slot] = card;
        powered[slot] = false;
    }

    private boolean valid(int slot) {
        return slot >= 0 && slot < cards.length && cards[slot] != null;
    }

    @Override
    public boolean powerOn(int slot) {
        if (!valid(slot))
            return false;
        cards[slot].reset();
        return powered[slot] = true;
    }

    @Override
    public boolean powerOff(int slot) {
        if (!valid(slot))
            return false;
        powered[slot] = false;
        return true;
    }

    @Override
    public byte[] transmit(int slot, byte[] apdu) {
        return valid(slot) && powered[slot] ? cards[slot].process(apdu) : null;
    }

    @Override
    public byte[] getAtr(int slot) {
        return valid(slot) && powered[slot] ? cards[slot].getAtr() : null;
    }
}
