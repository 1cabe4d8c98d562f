package com.renletro.nfc;

import android.nfc.tech.NfcB;

import java.io.IOException;
import java.util.Arrays;

/**
 * The phone's NFC-B link to an ID card. Some NFC stacks pass APDUs (an empty frame gets a 2-byte status back:
 * flag -1); others pass ISO 14443-4 blocks, so each APDU goes in an I-block whose block number alternates and
 * the answer's block byte is taken off (flag 0).
 */
public class NormalNfcReadaer implements Transceiver {
    private final NfcB nfcB;
    private int flag = -1;
    private int block;

    public NormalNfcReadaer(NfcB nfcB) {
        this.nfcB = nfcB;
    }

    public void changeFlagByTest(int flag) {
        this.flag = flag;
        block = 0;
    }

    @Override
    public byte[] transceive(byte[] command) {
        try {
            if (flag == -1)
                return nfcB.transceive(command);
            byte[] frame = new byte[command.length + 1];
            frame[0] = (byte) (0x02 | block);
            System.arraycopy(command, 0, frame, 1, command.length);
            block ^= 1;
            byte[] r = nfcB.transceive(frame);
            return r == null || r.length < 1 ? null : Arrays.copyOfRange(r, 1, r.length);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
