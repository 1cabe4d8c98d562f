package com.renletro.connect;

/** A smart-card slot that SIM scripts ({@link SimCardManager}) run on: APDUs in, responses (data and SW) out. */
public interface CardChannel {
    byte[] transmitCard(byte[] apdu);

    void cardPowerOff();
}
