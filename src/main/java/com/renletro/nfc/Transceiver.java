package com.renletro.nfc;

/** Something an ID card answers through: a command out, the card's answer (data and SW) back, null when it gave none. */
public interface Transceiver {
    byte[] transceive(byte[] command);
}
