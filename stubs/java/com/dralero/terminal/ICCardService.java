package com.dralero.terminal;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.iccard.IICCard$Stub;

/** Stands in for the terminal's contact IC card service (IICCard) over its one {@link CardSlot}. */
public class ICCardService extends IICCard$Stub {
    public final CardSlot slot = new CardSlot();
    private byte[] mInfo;

    public int state() {
        return slot.state();
    }

    public BinderRet reset() {
        return slot.reset();
    }

    public BinderRet sendApdu(byte[] apdu) {
        return slot.sendApdu(apdu);
    }

    /** card settings (type, voltage) as the service is sent them */
    public int setInfo(byte[] info) {
        mInfo = info;
        return 0;
    }

    public byte[] getInfo() {
        return mInfo;
    }

    public int halt() {
        return slot.halt();
    }
}
