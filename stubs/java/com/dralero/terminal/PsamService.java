package com.dralero.terminal;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.psamcard.IPSAMCard$Stub;

/** Stands in for a PSAM slot service of the terminal (IPSAMCard) over its {@link CardSlot}. */
public class PsamService extends IPSAMCard$Stub {
    public final CardSlot slot = new CardSlot();
    /** the ETU and clock settings the slot was sent */
    public byte etu;
    public byte clk;

    public BinderRet reset() {
        return slot.reset();
    }

    public BinderRet sendApdu(byte[] apdu) {
        return slot.sendApdu(apdu);
    }

    public int setETU(byte etu) {
        this.etu = etu;
        return 0;
    }

    public int setCLK(byte clk) {
        this.clk = clk;
        return 0;
    }
}
