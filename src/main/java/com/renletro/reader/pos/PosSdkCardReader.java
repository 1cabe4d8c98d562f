/*
 * Wraps the terminal's PosCardManager, which init must fetch before any other method runs, because
 * each of them uses it. findIDCard opens the manager in mode 3, registers this object for its
 * events and starts detection; each tap reaches the caller's callback through onTap, and the
 * caller then exchanges commands with transceive until stopFindIDCard unregisters and closes. The
 * contact-slot methods open mode 2 and work on slot 0.
 */
package com.renletro.reader.pos;

import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;

/** {@link IPOSCardReader} on the terminal's {@code com.pos.sdk} card service; ID-card commands go by SidCardTransmitCmd. */
class PosSdkCardReader implements IPOSCardReader, PosCardManager.EventListener {
    private PosCardManager manager;
    private NfcAdapter.ReaderCallback callback;

    @Override
    public void init() {
        manager = PosCardManager.getDefault();
    }

    @Override
    public boolean findIDCard(NfcAdapter.ReaderCallback callback) {
        this.callback = callback;
        // When opening fails, nothing is registered and false is returned.
        if (manager.open(3, null) != 0)
            return false;
        manager.registerListener(this);
        Bundle b = new Bundle();
        b.putInt("picccard-mode", 1);
        // The bundle selects contactless detection, and 60000 is passed as the detection timeout;
        // true only when the manager accepts the request.
        return manager.detectCard(b, 60000) == 0;
    }

    @Override
    public void onTap() {
        if (callback != null)
            callback.onTagDiscovered(null);
    }

    @Override
    public void stopFindIDCard() {
        manager.unregisterListener(this);
        manager.close();
    }

    /** The ID card's answer; empty when the terminal gave none. */
    @Override
    public byte[] transceive(byte[] command) {
        PosByteArray out = new PosByteArray();
        // Only the first out.len bytes of the buffer are returned, so a 2-byte answer gives a
        // 2-byte array whatever the buffer's size.
        return manager.SidCardTransmitCmd(command, out) == 0 ? java.util.Arrays.copyOf(out.buffer, out.len) : new byte[0];
    }

    @Override
    public boolean icCardPowerOn() {
        manager.open(2, null);
        // The result of open is not checked; the power-up result alone decides the return value.
        return manager.powerUpICCard(0, new PosByteArray()) == 0;
    }

    @Override
    public void icCardPowerOff() {
        manager.powerDownICCard(0);
    }

    @Override
    public byte[] icCardTransmitApdu(byte[] apdu) {
        PosByteArray data = new PosByteArray(), sw = new PosByteArray();
        // Unlike transceive, a failed exchange here gives null rather than an empty array.
        if (manager.transmitApduToCard(apdu, apdu.length, data, sw) != 0)
            return null;
        // The response data come first, then the status word, so 2 data bytes and a 2-byte status
        // word give a 4-byte answer.
        byte[] r = new byte[data.len + sw.len];
        System.arraycopy(data.buffer, 0, r, 0, data.len);
        System.arraycopy(sw.buffer, 0, r, data.len, sw.len);
        return r;
    }
}
