package com.renletro.as;

/** What a card answered: the ATR after power-on, or the response APDU (data and status word). */
public class CardResponse {
    private byte[] data;

    /**
     * Returns the stored array itself, not a copy, so changes to it show through.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
