package com.renletro.reader.pos;

import android.nfc.NfcAdapter;

import com.renletro.nfc.Transceiver;

/** A POS terminal's card reader: its contactless field (for ID cards) and its contact IC-card slot. */
public interface IPOSCardReader extends Transceiver {
    void init();

    /** Starts looking for an ID card in the field; {@code callback} hears of it (with no Tag). */
    boolean findIDCard(NfcAdapter.ReaderCallback callback);

    void stopFindIDCard();

    boolean icCardPowerOn();

    void icCardPowerOff();

    byte[] icCardTransmitApdu(byte[] apdu);
}
