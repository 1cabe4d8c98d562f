package com.renletro.bluetooth;

/**
 * The ID-card protocol engine of the reader drivers. Readers in raw mode get their channel key from the decode
 * server; it is kept here and sent with each read ({@link #getKey()}).
 */
public class Reader extends com.renletro.nfc.Reader {
    private static byte[] key;

    public static synchronized void setKey(byte[] k) {
        key = k;
    }

    public static synchronized byte[] getKey() {
        return key;
    }
}
