package com.renletro.nfc;

/**
 * The ID-card side of a read: opening the card (its serial number, command 00 36 00 00 08), and passing the decode
 * server's authentication and read commands to it. The fail code of the last step: -4 the card gave no answer
 * (taken away), -8 it is not an ID card, -6 it answered a command with nothing.
 */
public class Reader {
    static final byte[] OPEN = {0x00, 0x36, 0x00, 0x00, 0x08};
    private int failCode;

    public byte[] openId(Transceiver card) {
        byte[] r = card.transceive(OPEN);
        if (r == null) {
            failCode = -4;
            return null;
        }
        if (r.length < 2 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) {
            failCode = -8;
            return null;
        }
        failCode = 0;
        return r;
    }

    public byte[] authId(Transceiver card, byte[] command) {
        return pass(card, command);
    }

    public byte[] readInfo(Transceiver card, byte[] command) {
        return pass(card, command);
    }

    private byte[] pass(Transceiver card, byte[] command) {
        byte[] r = card.transceive(command);
        failCode = r == null || r.length < 2 ? -6 : 0;
        return failCode == 0 ? r : null;
    }

    public int getFailCode() {
        return failCode;
    }
}
