package com.pos.sdk.utils;

/** Stand-in for the POS terminal SDK's output buffer: the device fills {@code buffer} and sets {@code len}. */
public class PosByteArray {
    public byte[] buffer;
    public int len;

    public PosByteArray() {
    }

    public PosByteArray(int size) {
        buffer = new byte[size];
    }

    /** Stand-in helper: what the device writes into the buffer. */
    public void set(byte[] data, int off, int n) {
        buffer = new byte[n];
        System.arraycopy(data, off, buffer, 0, n);
        len = n;
    }
}
