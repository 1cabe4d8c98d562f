package com.pos.sdk.emvcore;

/** Stand-in for the EMV kernel's per-transaction terminal settings. */
public class PosTermInfo {
    public byte bTransType, bExceptionFile, bForcedOnline, bTermEcSpt, bSurportPSESel = 1, bBypassPIN, bHolderConfirm;

    @Override
    public String toString() {
        return "PosTermInfo{transType=" + bTransType + ", forcedOnline=" + bForcedOnline + ", ecSupport=" + bTermEcSpt
                + ", pse=" + bSurportPSESel + ", exceptionFile=" + bExceptionFile + "}";
    }
}
