package com.renletro.settings;

import java.io.ByteArrayOutputStream;

/**
 * The ID-card session parameters sent to the decode server when a read starts: five flag bytes (switch, card
 * type, cipher mode, data format, organisation type) and three byte strings (reader id, device id, session data).
 * The callers use several names for each slot; {@code bw} and {@code config} give two names other slots.
 */
public class ReaderSettings {
    private static final byte[] flags = new byte[5];
    private static final byte[][] values = {new byte[0], new byte[0], new byte[0]};

    protected static synchronized void flag(int i, byte b) {
        flags[i] = b;
    }

    protected static synchronized void value(int i, byte[] b) {
        values[i] = b == null ? new byte[0] : b;
    }

    /** The slots as sent: the five flags, then each byte string after its length byte. */
    public static synchronized byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(flags, 0, flags.length);
        for (byte[] v : values) {
            out.write(v.length);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }

    public static void setFlag1(byte b) { flag(0, b); }
    public static void setSwitch(byte b) { flag(0, b); }
    public static void setAccessMode(byte b) { flag(0, b); }
    public static void setCardType(byte b) { flag(0, b); }
    public static void setFlag2(byte b) { flag(1, b); }
    public static void setSearchFlag(byte b) { flag(1, b); }
    public static void setChannelMode(byte b) { flag(1, b); }
    public static void setFlag3(byte b) { flag(2, b); }
    public static void setAntenna(byte b) { flag(2, b); }
    public static void setCipherMode(byte b) { flag(2, b); }
    public static void setAuthMode(byte b) { flag(2, b); }
    public static void setMode(byte b) { flag(3, b); }
    public static void setTxKey(byte b) { flag(3, b); }
    public static void setSlotMode(byte b) { flag(3, b); }
    public static void setFlag5(byte b) { flag(4, b); }
    public static void setDataFormat(byte b) { flag(4, b); }
    public static void setOrgType(byte b) { flag(4, b); }
    public static void setSerial(byte[] b) { value(0, b); }
    public static void setPublicKey(byte[] b) { value(0, b); }
    public static void setReaderId(byte[] b) { value(0, b); }
    public static void setReaderUid(byte[] b) { value(0, b); }
    public static void setAuthKey(byte[] b) { value(1, b); }
    public static void setDeviceId(byte[] b) { value(1, b); }
    public static void setSerialNumber(byte[] b) { value(1, b); }
    public static void setTimeTag(byte[] b) { value(2, b); }
    public static void setSessionId(byte[] b) { value(2, b); }
    public static void setSessionData(byte[] b) { value(2, b); }
    public static void setSessionSeed(byte[] b) { value(2, b); }
}
