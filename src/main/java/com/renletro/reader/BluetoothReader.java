package com.renletro.reader;

import android.content.Context;

import com.renletro.emv2.HexUtil;
import com.renletro.protocol.ApduCommand;

import java.io.IOException;

/** A Bluetooth reader's contact slot (a SIM-card writer): power and hex APDUs. */
public class BluetoothReader {
    private final ReaderLink link = new ReaderLink(null);

    public BluetoothReader(Context context) {
    }

    public boolean connect(String mac) {
        return link.connect(mac) == 0;
    }

    public boolean powerOn() {
        ApduCommand r = command(0x11, null);
        return r != null && r.getStatus() == 0;
    }

    public void powerOff() {
        command(0x13, null);
    }

    /** @return the card's answer (data and SW) in hex, "" when there is none */
    public String transmit(String apdu) {
        ApduCommand r = command(0x12, HexUtil.hexToBytes(apdu));
        return r == null || r.getStatus() != 0 ? "" : HexUtil.bytesToHex(r.getData(), 0, r.getData().length);
    }

    public void close() {
        link.close();
    }

    private ApduCommand command(int cmd, byte[] data) {
        try {
            return link.transmit(new ApduCommand().setCommand((byte) cmd).setData(data));
        } catch (IOException e) {
            DebugLog2.warn("BluetoothReader", "command " + cmd + ": " + e);
            return null;
        }
    }
}
