package com.dralero.terminal;

import com.dralero.dev.base.BinderRet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a card slot of the terminal (the contact IC card slot, a PSAM slot): holds the card
 * put in it, powers it on (its ATR) and off, passes APDUs to it and keeps the APDUs it was sent.
 * Result codes: 0 done, {@link #NO_CARD}, {@link #NOT_POWERED}.
 */
public class CardSlot {
    public static final int NO_CARD = 1;
    public static final int NOT_POWERED = 2;

    private final List<byte[]> mSent = new ArrayList<>();
    private TestCard mCard;
    private boolean mPowered;

    public synchronized void insert(TestCard card) {
        mCard = card;
        mPowered = false;
    }

    public synchronized List<byte[]> sent() {
        return new ArrayList<>(mSent);
    }

    /** @return 0 no card, 1 card in the slot, 2 card powered */
    synchronized int state() {
        return mCard == null ? 0 : mPowered ? 2 : 1;
    }

    synchronized BinderRet reset() {
        mPowered = mCard != null;
        return mCard == null ? new BinderRet(NO_CARD, new byte[0]) : new BinderRet(0, mCard.getAtr());
    }

    synchronized BinderRet sendApdu(byte[] apdu) {
        mSent.add(apdu);
        if (!mPowered) {
            return new BinderRet(mCard == null ? NO_CARD : NOT_POWERED, new byte[0]);
        }
        return new BinderRet(0, mCard.transmit(apdu));
    }

    synchronized int halt() {
        mPowered = false;
        return mCard == null ? NO_CARD : 0;
    }
}
