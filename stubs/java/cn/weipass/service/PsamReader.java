package cn.weipass.service;

import android.os.IBinder;

import com.renletro.sam.PsamBinder;
import com.renletro.sam.PsamResponse;

import java.util.Arrays;

import device.IsoCard;

/**
 * Stand-in for the WangPOS PSAM slots: calls go to the card in the current slot; selecting an application or a
 * file sends the SELECT command to it. No card in the slot: {@code transmit} answers null.
 */
public class PsamReader extends PsamBinder {
    private final IsoCard[] cards = new IsoCard[2];
    private int slot;
    public String mode;
    public int lastSw;

    @Override
    public IBinder asBinder() {
        return this;
    }

    public void insert(int slot, IsoCard card) {
        cards[slot] = card;
    }

    @Override
    public void setSlot(byte slot) {
        if (slot >= 0 && slot < cards.length)
            this.slot = slot;
    }

    @Override
    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public void setApp(String aid) {
        select("0404", aid);
    }

    @Override
    public void selectFile(String fid) {
        select("0000", fid);
    }

    private void select(String p1p2, String id) {
        PsamResponse r = transmit(IsoCard.hex(String.format("00A4%s%02X%s", p1p2, id.length() / 2, id)));
        if (r != null)
            lastSw = r.sw;
    }

    @Override
    public PsamResponse transmit(byte[] apdu) {
        IsoCard card = cards[slot];
        if (card == null)
            return null;
        byte[] answer = card.process(apdu);
        int n = answer.length - 2;
        return new PsamResponse(Arrays.copyOf(answer, n), ((answer[n] & 0xFF) << 8) | (answer[n + 1] & 0xFF));
    }
}
