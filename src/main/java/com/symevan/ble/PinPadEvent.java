package com.symevan.ble;

/**
 * A frame from the reader's keypad: a key ({@code 23 <key> 23}), the clear key ({@code 23 fe 23}) or the
 * encrypted PIN block at the end of entry ({@code <block> ?PINK}).
 */
public class PinPadEvent {

    public static final int TYPE_KEY = 1;
    public static final int TYPE_CLEAR = 2;
    public static final int TYPE_PIN = 3;

    private static final String PIN_END = "3f50494e4b";

    private final String data;

    public PinPadEvent(String data) {
        this.data = data;
    }

    public int getType() {
        if (data.endsWith(PIN_END))
            return TYPE_PIN;
        return data.equals("23fe23") ? TYPE_CLEAR : TYPE_KEY;
    }

    /** The key code (hex) of a key, or the encrypted PIN block (hex) at the end of entry. */
    public String getValue() {
        if (getType() == TYPE_PIN)
            return data.substring(0, data.length() - PIN_END.length());
        return getType() == TYPE_KEY ? data.substring(2, 4) : "";
    }

    public String getData() {
        return data;
    }
}
